/*
 * Tracks network connectivity through a ConnectivityManager stored by initialize, which must run
 * before any other method reads it. Callers can ask for the current network type or whether the
 * active network counts as connected. They can also register a ConnectionListener that is told, on
 * each connectivity broadcast, whether the network is usable. Each listener maps to one receiver
 * in a static map, so registering again replaces and unregisters the old receiver. Both unregister
 * methods remove entries from that map.
 */
package com.linecorp.common.android.scc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

public class SCCReachability {
	private static final String TAG = SCCReachability.class.getName();

	
	/**
	 * Set only by initialize; every query and each receiver's onReceive reads it.
	 */
	private static ConnectivityManager connectivityMng = null;
	/**
	 * One receiver per listener. Receivers are registered on the context the caller passes, so
	 * unregistering should use that same context.
	 */
	private static HashMap<ConnectionListener, BroadcastReceiver> mapBdRecievers = new HashMap<ConnectionListener, BroadcastReceiver>();
	
	/**
	 * Codes returned by getCurrentNetworkType; -1 stands apart from these and means there is no
	 * active network.
	 */
	private static final int NW_TYPE_OTHER = 0;
	private static final int NW_TYPE_MOBILE = 1;
	private static final int NW_TYPE_WIFI = 2;
	
	/**
	 * Looks the service up on the application context rather than on the activity passed in.
	 */
	public static void initialize(Context activityContext) {
		connectivityMng = (ConnectivityManager) activityContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityMng == null) {
			Log.d(TAG, "connectivityMng is null");
			return;
		}
		
		Log.d(TAG, "connectivityMng is not null -- call!!! ");
		Log.d(TAG, "check network -- call!!!+" + isNetworkConnected());
	}
	
	public static int getCurrentNetworkType() {
		android.net.NetworkInfo activeNetworkInfo = connectivityMng.getActiveNetworkInfo();
		if (null == activeNetworkInfo) {
			Log.d(TAG, "getCurrentNetworkType> getActiveNetworkInfo is null");
			return -1;
			
		}
		switch (activeNetworkInfo.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
			return NW_TYPE_MOBILE;

		case ConnectivityManager.TYPE_WIFI:
			return NW_TYPE_WIFI;

		default:
			return NW_TYPE_OTHER;
		}
	}
	
	/**
	 * Unregisters every stored receiver from the given context, logging and skipping any that
	 * throw. It then empties the map, failed entries included.
	 */
	public static void unregistAllNwChange(Context activityContext) {
		for (BroadcastReceiver conChgBroadcastReceiver : mapBdRecievers.values()) {
			try {
				activityContext.unregisterReceiver(conChgBroadcastReceiver);
			}
			catch(Exception e) {
				Log.e(TAG, "unregisterAll().");
			}
		}
		mapBdRecievers.clear();
	}
	
	/**
	 * The entry is removed from the map before unregistering, so a failed unregister still drops
	 * the listener.
	 */
	public static void unregistNwChange(Context activityContext, ConnectionListener listener){
		BroadcastReceiver receiver = mapBdRecievers.remove(listener);
		Log.d(TAG, "unregistNwChange. receiver:" + receiver);
		
		if (receiver != null) {
			try {
				activityContext.unregisterReceiver(receiver);
				Log.d(TAG,"unregistNwChange: listener unregist.");				
			}
			catch (Exception e) {
				Log.e(TAG, "unregistNwChange().");
			}
		}
        else {
    		Log.e(TAG,"unregistNwChange: listener not regist.");
    	}		
	}
	
	/**
	 * The new receiver is registered first and then stored. If the listener already had one, the
	 * old receiver is unregistered, so each listener keeps a single broadcast callback.
	 */
	public static void registNwChange(Context activityContext, final ConnectionListener listener) {
        Log.d(TAG,"registNwChange: listener regist. start!");
        
		BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				android.net.NetworkInfo activeNetworkInfo = connectivityMng.getActiveNetworkInfo();
				if (activeNetworkInfo == null) {
					listener.onChangeCurNwStat(false);
				} else {
					// Counts the network as usable when it is connected, or when it is available
					// and still connecting; this is the same rule isNetworkConnected uses.
					boolean isNetOK = activeNetworkInfo.isConnected();
					if (isNetOK == false && activeNetworkInfo.isAvailable()
							&& activeNetworkInfo.isConnectedOrConnecting()) {
						isNetOK = 
							true;
						Log.d(TAG, "registNwChange> isConnected(false) is changed to " + isNetOK );
						
					}
					listener.onChangeCurNwStat(isNetOK);
				}
			}
		};
		Log.d(TAG,"registNwChange: listener regist. connectivityActionReceiver:" + connectivityActionReceiver);
		
		activityContext.registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		BroadcastReceiver previousReceiver = mapBdRecievers.put(listener, connectivityActionReceiver);
		if (previousReceiver != null) {
			try {
				activityContext.unregisterReceiver(previousReceiver);
			}
			catch (Exception e) {
				Log.e(TAG, "registNwChange().");
			}
		}
        Log.d(TAG,"registNwChange: listener regist. end");
	}
	
	/**
	 * With isConnected false, isAvailable true and isConnectedOrConnecting true, the result is
	 * true; having no active network gives false.
	 */
	public static boolean isNetworkConnected() {
		android.net.NetworkInfo activeNetworkInfo = connectivityMng.getActiveNetworkInfo();
		if (null == activeNetworkInfo) {
			Log.d(TAG, "isNetworkConnected> getActiveNetworkInfo is null");
			return false;
		}
		
		Log.d(TAG, "isNetworkConnected> check. c:" + activeNetworkInfo.isConnected()
				+ ", a:" + activeNetworkInfo.isAvailable() + ", coc:" + activeNetworkInfo.isConnectedOrConnecting());
		
		boolean isNetOK = activeNetworkInfo.isConnected();
		if (isNetOK == false && activeNetworkInfo.isAvailable()
				&& activeNetworkInfo.isConnectedOrConnecting()) {
			isNetOK =true;
			Log.d(TAG, "isNetworkConnected> isConnected(false) is changed to " + isNetOK );			
		}		
		Log.d(TAG, "isNetworkConnected> isConnected is " + isNetOK );
		return (isNetOK);
	}
	
	/**
	 * Callback for registNwChange; the boolean is the usable state worked out at each broadcast.
	 */
	public interface ConnectionListener {
		abstract public void onChangeCurNwStat(boolean isNetworkUse);
	}
}
