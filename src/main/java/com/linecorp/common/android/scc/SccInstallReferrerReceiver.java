/*
 * Handles an install-referrer broadcast by reading the "referrer" string extra. When the extra is
 * neither null nor empty, it is stored under InstallReferrer in the private SharedPreferences file
 * SCC_PrefName, replacing any earlier value.
 */
package com.linecorp.common.android.scc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.common.android.scc.util.Log;

public class SccInstallReferrerReceiver extends BroadcastReceiver {
	
	private static final String TAG = SccInstallReferrerReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG,"is called.");
		
		String referrer = intent.getStringExtra("referrer");
		
		Log.d(TAG, "Install referrer : "+referrer);
		
		// A missing or empty referrer leaves any stored value untouched.
		if (!TextUtils.isEmpty(referrer)) {
			
			SharedPreferences prefs = context.getSharedPreferences("SCC_PrefName",0);
	        SharedPreferences.Editor editor = prefs.edit();
	        
	        editor.putString("InstallReferrer", referrer);
	        // commit writes synchronously and returns only after the value is saved.
	        editor.commit();
	        
	        Log.d(TAG,"Save install referrer in SharedPreferences");
	        
		}
		Log.d(TAG,"is finished.");
	}
}
