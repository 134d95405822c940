/*
 * Hands each install-referrer broadcast, with the same context and intent, to the game SDK's
 * receiver of the same name.
 */
package com.linecorp.pion.promotion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
  private static final String TAG = "PION_INSTALL_REFERRER";

  @Override
  public void onReceive(Context context, Intent intent) {
    // A new delegate is created for every broadcast, and all handling happens inside this
    // onReceive call.
    com.linecorp.games.MarketingTrackingSDK.receiver.InstallReferrerReceiver gameSDKIRReceiver =
        new com.linecorp.games.MarketingTrackingSDK.receiver.InstallReferrerReceiver();
    gameSDKIRReceiver.onReceive(context, intent);
  }
}
