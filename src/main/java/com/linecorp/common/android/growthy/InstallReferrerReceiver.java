/*
 * Receives the install broadcast and keeps its referrer extra in private shared preferences under
 * SCC_PrefName, key InstallReferrer. A missing or empty referrer leaves any stored value as it
 * was.
 */
package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

  private static final String TAG = InstallReferrerReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "is called.");

    String installReferrer = intent.getStringExtra("referrer");
    Log.d(TAG, "Install referrer : " + installReferrer);

    if(TextUtils.isEmpty(installReferrer) == false){
      SharedPreferences settings = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString("InstallReferrer", installReferrer);
      // commit writes synchronously, so the value is on disk before onReceive returns.
      editor.commit();
      Log.d(TAG, "Save install referrer in SharedPreferences");
    }

    Log.d(TAG, "is finished.");
  }
}
