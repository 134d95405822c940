/*
 * The constructor derives a host suffix from the phase and builds every default from it: six
 * addresses share one plain-HTTP proxy string, the terms URL extends it, and billing and HTTPS use
 * HTTPS hosts with the same suffix. equals and hashCode compare all nine fields by value, in a
 * fixed order.
 */
package com.linecorp.lgcore.model;

import java.util.Arrays;
import java.util.Locale;

/**
 * Server addresses of one phase. The defaults below are overwritten by the addresses that the LAN notice hands on.
 */
public class ServerAddress {
    /**
     * Public, non-final fields: any holder of the object can overwrite them, and equality and hash
     * then follow the new values.
     */
    public String GAMESERVER_ADDRESS;
    public String GUESTAUTHSERVER_ADDRESS;
    public String BILLINGWSERVER_ADDRESS;
    public String SCCSERVER_ADDRESS;
    public String LGPROXYSERVER_ADDRESS;
    public String LGTermsUrl;
    public String CDNSERVER_ADDRESS;
    public String HTTPS_SERVER_ADDRESS;
    public String PUSH_SERVER_ADDRESS;

    public ServerAddress(String phase) {
        String suffix = phaseSuffix(phase);
        // Six fields take this string as is and the terms URL appends a path to it, so they stay
        // equal until one is overwritten.
        String proxy = "http://lgproxy" + suffix + ".example:11000";
        GAMESERVER_ADDRESS = proxy;
        GUESTAUTHSERVER_ADDRESS = proxy;
        BILLINGWSERVER_ADDRESS = "https://billing-gw" + suffix + ".example";
        SCCSERVER_ADDRESS = proxy;
        LGPROXYSERVER_ADDRESS = proxy;
        LGTermsUrl = proxy + "/terms";
        CDNSERVER_ADDRESS = proxy;
        HTTPS_SERVER_ADDRESS = "https://lgproxy" + suffix + ".example";
        PUSH_SERVER_ADDRESS = proxy;
    }

    private static String phaseSuffix(String phase) {
        // A null phase is treated as empty, and matching ignores case under Locale.US, so "Dev",
        // "beta" and "DEV" all give -beta, while an unknown phase gets no suffix.
        switch (phase == null ? "" : phase.toUpperCase(Locale.US)) {
            case "ALPHA":
                return "-alpha";
            case "BETA":
            case "DEV":
                return "-beta";
            case "SANDBOX":
                return "-sandbox";
            default:
                return "";
        }
    }

    /**
     * This order fixes what equals and hashCode compare; a new field counts only once it is added
     * here.
     */
    private String[] values() {
        return new String[] {GAMESERVER_ADDRESS, GUESTAUTHSERVER_ADDRESS, BILLINGWSERVER_ADDRESS, SCCSERVER_ADDRESS,
                LGPROXYSERVER_ADDRESS, LGTermsUrl, CDNSERVER_ADDRESS, HTTPS_SERVER_ADDRESS, PUSH_SERVER_ADDRESS};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerAddress && Arrays.equals(values(), ((ServerAddress) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        return "ServerAddress{game=" + GAMESERVER_ADDRESS + ", guestAuth=" + GUESTAUTHSERVER_ADDRESS
                + ", billingGW=" + BILLINGWSERVER_ADDRESS + ", scc=" + SCCSERVER_ADDRESS + ", proxy=" + LGPROXYSERVER_ADDRESS
                + ", terms=" + LGTermsUrl + ", cdn=" + CDNSERVER_ADDRESS + ", https=" + HTTPS_SERVER_ADDRESS
                + ", push=" + PUSH_SERVER_ADDRESS + "}";
    }
}
