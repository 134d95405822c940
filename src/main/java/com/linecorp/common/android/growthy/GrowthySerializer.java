/*
 * Turns one offline index into a single encrypted record, keyed by the string given at
 * construction; the manager passes the app id.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.game.commons.android.Log;

class GrowthySerializer {
  private static final String TAG = GrowthySerializer.class.getName();

  private String mKey;

  GrowthySerializer(String key) {
    mKey = key;
  }

  public String serialize(GrowthyOfflineIndex index) {
    Log.d(TAG, "serialize");
    StringBuilder payload = new StringBuilder();
    // Before encryption, the plain record is the event name, the timestamp and the JSON body,
    // separated by tabs.
    payload.append(index.eventName).append('\t').append(index.timestamp).append('\t').append(index.body.toString());
    Log.d(TAG, "payload:\n" + payload.toString());
    return Encrypt.getEncrypt(mKey, payload.toString());
  }

}
