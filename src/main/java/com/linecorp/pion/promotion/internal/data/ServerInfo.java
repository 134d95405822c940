/*
 * Builds base server URLs from a scheme, a server type and a Promotion.Phase, and also supplies a
 * fixed log collection URL. The per-phase host names sit in three static maps that the private
 * constructor fills, so they exist only after getInstance has created the shared instance.
 * getServerHost picks the map by server type, looks up the phase and logs the resulting URL at
 * debug level.
 */
package com.linecorp.pion.promotion.internal.data;

import android.util.Log;

import com.linecorp.pion.promotion.Promotion;

import java.util.HashMap;
import java.util.Map;

public class ServerInfo {
    private static final String HTTPS = "https://";
    private static final String HTTP  = "http://";
    private static final String NELO_HOST = "logs.example/_collect";
    private static final String TAG = "PION_ServerInfo";
    private static final String PROMOTION_HOST_DUMMY = "10.70.17.93:8080";

    /**
     * Static tables from phase to host name, one table per server type. The TRACKING type reads
     * MARKETING_HOST.
     */
    private static Map<Promotion.Phase, String> VIP_SELECTOR_HOST;
    private static Map<Promotion.Phase, String> PROMOTION_HOST;
    private static Map<Promotion.Phase, String> MARKETING_HOST;

    private static ServerInfo instance = null;

    private ServerInfo() {
        VIP_SELECTOR_HOST = new HashMap<>();
        VIP_SELECTOR_HOST.put(Promotion.Phase.ALPHA, "vip-alpha.example");
        VIP_SELECTOR_HOST.put(Promotion.Phase.BETA, "vip-beta.example");
        VIP_SELECTOR_HOST.put(Promotion.Phase.SANDBOX, "vip-sandbox.example");
        VIP_SELECTOR_HOST.put(Promotion.Phase.STAGING, "vip-staging.example");
        VIP_SELECTOR_HOST.put(Promotion.Phase.RELEASE, "vip-release.example");

        PROMOTION_HOST = new HashMap<>();
        PROMOTION_HOST.put(Promotion.Phase.ALPHA, "promo-alpha.example");
        PROMOTION_HOST.put(Promotion.Phase.BETA, "promo-beta.example");
        PROMOTION_HOST.put(Promotion.Phase.SANDBOX, "promo-sandbox.example");
        PROMOTION_HOST.put(Promotion.Phase.STAGING, "promo-staging.example");
        PROMOTION_HOST.put(Promotion.Phase.RELEASE, "promo-release.example");

        MARKETING_HOST = new HashMap<>();
        MARKETING_HOST.put(Promotion.Phase.ALPHA, "mkt-alpha.example");
        MARKETING_HOST.put(Promotion.Phase.BETA, "mkt-beta.example");
        MARKETING_HOST.put(Promotion.Phase.SANDBOX, "mkt-sandbox.example");
        MARKETING_HOST.put(Promotion.Phase.STAGING, "mkt-staging.example");
        MARKETING_HOST.put(Promotion.Phase.RELEASE, "mkt-release.example");
    }

    public static ServerInfo getInstance() {
        if (instance == null) {
            instance = new ServerInfo();
        }
        return instance;
    }

    /**
     * Always uses the HTTPS scheme, whatever any SSL setting elsewhere says.
     */
    public String getNeloHost() {
        StringBuilder sb = new StringBuilder();
        sb.append(HTTPS).append(NELO_HOST);
        return sb.toString();
    }

    public enum SERVER_TYPE {PROMOTION, VIP_SELECTOR, TRACKING}

    public String getServerHost(boolean isSsl, SERVER_TYPE serverType, Promotion.Phase phase) {
        StringBuilder serverHost = new StringBuilder(isSsl ? HTTPS : HTTP);
        switch (serverType) {
            case VIP_SELECTOR:
                serverHost.append(VIP_SELECTOR_HOST.get(phase));
                break;
            case PROMOTION:
                serverHost.append(PROMOTION_HOST.get(phase));
                break;
            case TRACKING:
                serverHost.append(MARKETING_HOST.get(phase));
                break;
        }
        Log.d(ServerInfo.TAG, "Server type: " + serverType + "\tgetServerHost: " + serverHost);
        return serverHost.toString();
    }
}
