/*
 * Saves the launch URI in private shared preferences when its query carries both the trtype and
 * trid markers, and clears it on request. save checks the query and writes the full URI string
 * under LaunchURI in the SCC_PrefName file, and reset blanks that same key; both commit
 * synchronously.
 */
package com.linecorp.common.android.scc.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.linecorp.common.android.scc.util.Log;

public class SCCLaunchUriManager {
    private static final String TAG = SCCLaunchUriManager.class.getName();
    
    /**
     * Only static methods are offered, so no instances are made.
     */
    private SCCLaunchUriManager() {
    }
    
    public static void save(Context context, Uri uri) {
        Log.d(TAG, "is called.");
        if (uri == null) {
            Log.d(TAG, "Uri is null.");
            return;
        }
        String query = uri.getQuery();
        // The checks are plain substring matches, so a query such as a=1&trtype=x&trid=y passes,
        // and so does any query where those words appear anywhere, even inside a value.
        if (query != null && query.contains("trtype") && query.contains("trid")) {
            SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("LaunchURI", uri.toString());
            // commit writes to disk synchronously and blocks the caller until it finishes.
            edit.commit();
            Log.d(TAG, "Save launch uri in SharedPreferences");
            Log.d(TAG, "is finished.");
        } else {
            Log.d(TAG, "Skips saving the launch uri:"+query);
        }
    }
    
    public static void reset(Context context) {
        Log.d(TAG, "is called.");
        SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Putting null for a key removes it from the preferences, so later reads get their
        // default.
        edit.putString("LaunchURI", null);
        edit.commit();
        Log.d(TAG, "is finished.");
    }

}
