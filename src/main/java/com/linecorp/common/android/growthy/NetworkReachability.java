package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

public class NetworkReachability {
    private final static String TAG = NetworkReachability.class.getSimpleName();

    private static Context  sContext;

    // 등록된 nwChange 리스너별 브로드캐스트 리시버를 보관하는 map. unregist때 체크용.
    private static HashMap<ConnectionListener, BroadcastReceiver>  sMapBdRecievers = new HashMap<ConnectionListener, BroadcastReceiver>();

    /**
     * network 변화 수신받는 인터페이스<br>
     * Interface that receives network changes.
     */
    public interface ConnectionListener {
        void onChangeCurNwStat(boolean isConenct);
    }


    private NetworkReachability() {

    }

    static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    private static ConnectivityManager getConnectivityManager() {
        if( null == sContext) {
            return null;
        }

        return (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo getNetworkInfo() {
        if (getConnectivityManager() == null) {
            return null;
        }
        return getConnectivityManager().getActiveNetworkInfo();
    }

    /**
     * 네트워크가 연결되어 있는지를 판단 하는 메소드 <br>
     * Checks whether the network is connected. <br>
     *
     * @return true if connected, or available and connecting
     */
    public static boolean isNetworkConnected() {
        final NetworkInfo info = getNetworkInfo();
        //NULL 처리
        //	if there is no active network, getActiveNetworkInfo will return null
        if( null == info ) {
            GLog.d(TAG, "NetworkInfo is null. Then return false");
            return false;
        }

        boolean result= info.isConnected();

        if( false == result && info.isAvailable() && info.isConnectedOrConnecting() ) {
            result = true;
        }

        return result;
    }

    private static final int	NW_TYPE_NOT_GET = -1;
    private static final int	NW_TYPE_OTHER = 0;
    private static final int	NW_TYPE_MOBILE = 1;
    private static final int	NW_TYPE_WIFI = 2;

    static int getCurrentNetworkType() {
        final NetworkInfo info = getNetworkInfo();
        if( null == info ) {
            //NPE 예외 처리
            //	if there is no active network, getActiveNetworkInfo will return null
            GLog.d(TAG, "NetworkInfo is null. Then return NW_TYPE_NOT_GET");
            return NW_TYPE_NOT_GET;
        }

        switch(info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NW_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NW_TYPE_MOBILE;
            default:
                return NW_TYPE_OTHER;
        }
    }


    /**
     * 네트워크 변화를 수신받는 리스너를 해제한다.<br>
     * Unregister listener on network change.
     *
     * @param listener
     * @see #registNwChangeListener(ConnectionListener)
     */
    static void unregistNwChangeListener(ConnectionListener listener) {
        BroadcastReceiver connectivityActionReceiver  = sMapBdRecievers.remove(listener);
        if( null == connectivityActionReceiver ) {
            GLog.e(TAG, "listener not regist.");
            return;
        }

        // unregist reciver
        try {
            sContext.unregisterReceiver(connectivityActionReceiver);
            GLog.d(TAG, "Unregist listener");
        } catch(Exception e) {
            GLog.d(TAG, "Not exist listener");
        }
    }

    /**
     * 네트워크 변화를 수신받는 리스너를 등록한다.<br>
     *
     * Register listener to receive network changes.<br>
     *
     * @param listener
     */
    static void registNwChangeListener(final ConnectionListener listener) {
        if( sMapBdRecievers.containsKey(listener) ) {
            unregistNwChangeListener(listener);
        }
        final BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onChangeCurNwStat( NetworkReachability.isNetworkConnected() );
            }
        };

        GLog.d(TAG, "registNwChange: listener regist. connectivityActionReceiver : " + connectivityActionReceiver);

        sContext.registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        sMapBdRecievers.put(listener, connectivityActionReceiver);
    }
}
