/*
 * Finds one non-loopback IP address of the device by scanning every network interface's addresses.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    /** The first address of this device that is not a loopback one (IPv4 only when asked), or "". */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and addresses are walked in the order the platform lists them, so which
            // address counts as first depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    } else if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        // An IPv6 address may carry a zone after '%'. For example, fe80::a1%wlan0
                        // is cut to fe80::a1 and upper-cased to FE80::A1.
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no address matches, or when enumeration throws, because every exception is
        // swallowed above.
        return "";
    }
}
