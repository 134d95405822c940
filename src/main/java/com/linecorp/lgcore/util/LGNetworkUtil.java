/*
 * Reports carrier names and network connectivity from Android system services, using the
 * application context held by LGResourceUtil, and lets callers subscribe to connectivity
 * broadcasts. Operator strings and the ConnectivityManager are looked up once and cached in static
 * fields for the rest of the process. Each subscription is kept in a static map from listener to
 * its BroadcastReceiver, so it can be removed alone or with all others. Registering a listener
 * again replaces its previous receiver. Both the connectivity check and the receiver count a
 * network that is available and connecting as connected.
 */
package com.linecorp.lgcore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.linecorp.game.commons.android.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

public class LGNetworkUtil {
    private static final String TAG = "LGNetworkUtil";
    /**
     * Cached after the first lookup and never refreshed. Later carrier changes are not seen.
     */
    private static String sNetworkOperatorName;
    private static String sSimOperator;
    private static ConnectivityManager connectivityMng;
    /**
     * Maps each listener to the receiver registered for it, so a listener can be unregistered
     * later. Register, unregister and unregister-all all use this map.
     */
    private static HashMap<ConnectionListener, BroadcastReceiver> mapBdReceivers = new HashMap<ConnectionListener, BroadcastReceiver>();

    private LGNetworkUtil() {
    }

    public static String getNetworkOperatorName() {
        if (sNetworkOperatorName == null) {
            // Requires LGResourceUtil.initialize to have run, since getContext is null before
            // that.
            final TelephonyManager tm = (TelephonyManager) LGResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                sNetworkOperatorName = tm.getNetworkOperatorName();
                Log.d(TAG, "sNetworkOperatorName:" + sNetworkOperatorName);

                // Only null becomes a placeholder. An empty operator name is cached as it is.
                if (sNetworkOperatorName == null) {
                    sNetworkOperatorName = "NoNetworkOp";
                }
            } else {
                sNetworkOperatorName = "NoTelephony";
            }
        }

        return sNetworkOperatorName;
    }

    public static String getSimOperator() {
        if (sSimOperator == null) {
            final TelephonyManager tm = (TelephonyManager) LGResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                sSimOperator = tm.getSimOperator();
                // Logs both the operator code and its name, but only the code is cached and
                // returned.
                Log.d(TAG, "SimOperatorName(" + tm.getSimOperator() + "):" + tm.getSimOperatorName());

                if (sSimOperator == null) {
                    sSimOperator = "NoSimOp";
                }
            } else {
                sSimOperator = "NoTelephony";
            }
        }

        return sSimOperator;
    }

    public static boolean isNetworkConnected() {
        // Created once and shared with isWifiConnected and the broadcast receiver.
        if (connectivityMng == null) {
            Log.d(TAG, "isNetworkConnected> connectivityMng is null. Create!!");
            connectivityMng = (ConnectivityManager) LGResourceUtil
                    .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (connectivityMng == null) {
            Log.d(TAG, "isNetworkConnected> ConnectivityManager is null");
            return false;
        }

        NetworkInfo activeNetwork = connectivityMng.getActiveNetworkInfo();
        if (activeNetwork == null) {
            Log.d(TAG, "isNetworkConnected> getActiveNetworkInfo is null");
            return false;
        }

        boolean isConnected = activeNetwork.isConnected();
        Log.d(TAG, "isNetworkConnected> ActiveNetworkInfo: " + activeNetwork.toString());
        Log.d(TAG, "isNetworkConnected> ActiveNetworkInfo: connected=" + isConnected);

        // The mobile and Wi-Fi branches only log. They leave the result unchanged.
        if (isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            Log.d(TAG, activeNetwork.getTypeName() + " - " + activeNetwork.getSubtypeName());
        } else if (isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            Log.d(TAG, activeNetwork.getTypeName());
        }
        // isConnected 가 false 라도 사용 가능하고 연결 중이면 연결된 것으로 간주
        else if (activeNetwork.isAvailable() && activeNetwork.isConnectedOrConnecting()) {
            isConnected = true;
            Log.d(TAG, "isNetworkConnected> isConnected(false) is changed to " + isConnected);
        }

        return isConnected;
    }

    /**
     * Checks the Wi-Fi network itself, not the active network, and has no allowance for a
     * connecting network. So it can differ from isNetworkConnected.
     */
    public static boolean isWifiConnected() {
        if (connectivityMng == null) {
            Log.d(TAG, "isNetworkConnected> connectivityMng is null. Create!!");
            connectivityMng = (ConnectivityManager) LGResourceUtil
                    .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (connectivityMng == null) {
            return false;
        }

        NetworkInfo wifiNetwork = connectivityMng
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork == null) {
            return false;
        }

        return wifiNetwork.isConnected();
    }


    /**
     * Walks every interface and address, and each non-loopback address overwrites ip. The result
     * is therefore the last one in enumeration order, IPv4 or IPv6. It stays "N/A" when none is
     * found or a SocketException occurs.
     */
    public static String getLocalIpAddress() {

        String ip = "N/A";

        try {
            for (final Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                final NetworkInterface networkInt = en.nextElement();
                for (final Enumeration<InetAddress> enInetaddr = networkInt
                        .getInetAddresses(); enInetaddr.hasMoreElements(); ) {
                    final InetAddress addr = enInetaddr.nextElement();
                    if (!addr.isLoopbackAddress()) {
                        ip = addr.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "getLocalIpAddress Exception:" + ex.toString());
        }

        Log.i(TAG, "getLocalIp :: " + ip);

        return ip;
    }


    /**
     * Same walk as getLocalIpAddress but limited to Inet4Address, so the last non-loopback IPv4
     * address wins.
     */
    public static String getLocal4IpAddress() {

        String ip = "N/A";

        try {
            for (final Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                final NetworkInterface networkInt = en.nextElement();
                for (final Enumeration<InetAddress> enInetaddr = networkInt
                        .getInetAddresses(); enInetaddr.hasMoreElements(); ) {
                    final InetAddress addr = enInetaddr.nextElement();
                    if (!addr.isLoopbackAddress()) {
                        if (addr instanceof Inet4Address) {
                            ip = addr.getHostAddress().toString();
                            Log.i(TAG, "selected ip :: " + addr.toString());
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "getLocalIpAddress Exception:" + ex.toString());
        }

        Log.i(TAG, "getLocalIp :: " + ip);

        return ip;
    }

    /**
     * Each receiver is unregistered against the given context, and a failure is logged and
     * skipped. The map is then cleared whether or not every unregister succeeded.
     */
    public static void unregistAllNwChange(Context context) {
        Collection<BroadcastReceiver> receivers = mapBdReceivers.values();
        for (BroadcastReceiver activeReceiver : receivers) {
            try {
                context.unregisterReceiver(activeReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregisterAll().");
            }
        }
        mapBdReceivers.clear();
    }

    public static void unregistNwChange(Context context,
                                        ConnectionListener unregistListener) {
        BroadcastReceiver receiver = null;

        // Removing the entry first means it is dropped even if unregisterReceiver then throws.
        receiver = mapBdReceivers.remove(unregistListener);
        Log.d(TAG, "unregistNwChange. receiver:" + receiver);
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                Log.d(TAG, "unregistNwChange: listener unregist.");
            } catch (Exception e) {
                Log.e(TAG, "unregistNwChange().");
            }
        } else {
            Log.e(TAG, "unregistNwChange: listener not regist.");
        }
    }

    public static void registNwChange(Context context,
                                      final ConnectionListener listener) {

        Log.d(TAG, "registNwChange: listener regist. start!");

        // A new receiver is made for each registration. On every connectivity broadcast it reads
        // the active network and reports a single boolean.
        BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the broadcast's context when no manager is cached, so this path does not
                // depend on LGResourceUtil.
                if (connectivityMng == null) {
                    connectivityMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                NetworkInfo net = connectivityMng.getActiveNetworkInfo();

                if (net == null) {
                    listener.onChangeCurNetworkState(false);
                } else {
                    boolean isNetAvp = net.isConnected();

                    // isConnected 가 false 라도 사용 가능하고 연결 중이면 연결된 것으로 간주
                    if (!isNetAvp && net.isAvailable() && net.isConnectedOrConnecting()) {
                        isNetAvp = true;
                        Log.d(TAG, "registNwChange> isConnected(false) is changed to " + isNetAvp);
                    }

                    listener.onChangeCurNetworkState(isNetAvp);
                }
            }
        };

        Log.d(TAG, "registNwChange: listener regist. connectivityActionReceiver:" + connectivityActionReceiver);
        // Drops the listener's earlier receiver first, so one listener is never called twice for
        // the same broadcast.
        if (mapBdReceivers.containsKey(listener)) {
            unregistNwChange(context, listener);
        }
        context.registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mapBdReceivers.put(listener, connectivityActionReceiver);

        Log.d(TAG, "registNwChange: listener regist. end");
    }

    /**
     * Called from onReceive, which runs on the main thread because no Handler is given to
     * registerReceiver.
     */
    public interface ConnectionListener {
        public void onChangeCurNetworkState(boolean networkConnected);
    }
}
