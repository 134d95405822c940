/*
 * Broadcast receiver that turns the install referrer extra into a query string and stores it, with
 * a flag to send the install log, in the shared MKTCache preferences.
 */
package com.linecorp.games.MarketingTrackingSDK.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.linecorp.games.MarketingTrackingSDK.internal.data.Constants;
import com.linecorp.games.MarketingTrackingSDK.internal.util.MKTCache;

import java.net.URLDecoder;

/**
 * Keeps the install referrer (com.android.vending.INSTALL_REFERRER) as the deferred deep link; the next
 * MarketingTrackingManager.initialize acknowledges it once.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "MKT_INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a missing or empty referrer extra ends the call without touching the
        // cache.
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer == null || referrer.isEmpty()) {
            return;
        }
        try {
            String decoded = URLDecoder.decode(referrer, "UTF-8");
            // The decoded referrer forms the query, and the raw referrer is appended once more,
            // fully encoded, under the Constants.INSTALL_REFERRER key. For example, a=1&b=2 gives
            // ?a=1&b=2&<key>=a%3D1%26b%3D2.
            String deeplink = "?" + decoded + "&" + Constants.INSTALL_REFERRER + "=" + Uri.encode(referrer);
            Log.d(TAG, "install referrer: " + deeplink);
            MKTCache cache = MKTCache.getInstance();
            cache.setDeferredDeeplink(context, deeplink);
            // Set only after the deep link is stored, so the flag is never raised for a referrer
            // that was not kept.
            cache.setShouldSendInstallLog(context, true);
        } catch (Exception e) {
            // A malformed % escape makes URLDecoder.decode throw before anything is written, so
            // the cache stays unchanged.
            Log.e(TAG, "install referrer not kept", e);
        }
    }
}
