/*
 * Builds HTTPS base URLs: a fixed log-collector host, and a tracking host chosen by phase name
 * from a five-entry map. The map is filled in the constructor of a lazily created singleton, so
 * going through getInstance ensures it exists before getServerHost reads it.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.data;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ServerInfo {
    private static final String TAG = "MTK_ServerInfo";

    private final static String NELO_HOST = "log-collector.example/_store";
    private static final String HTTPS = "https://";

    private static ServerInfo instance;

    // tracking host per phase
    private static Map<String, String> MARKETING_HOST;

    private ServerInfo() {

        MARKETING_HOST = new HashMap<>();
        MARKETING_HOST.put("ALPHA", "alpha-tracking.example");
        MARKETING_HOST.put("BETA", "beta-tracking.example");
        MARKETING_HOST.put("STAGING", "staging-tracking.example");
        MARKETING_HOST.put("SANDBOX", "sandbox-tracking.example");
        MARKETING_HOST.put("RELEASE", "release-tracking.example");

    }

    public static ServerInfo getInstance() {
        if (instance == null) {
            instance = new ServerInfo();
        }

        return instance;
    }

    public enum SERVER_TYPE {
        TRACKING
    }

    public String getNeloHost() {
        StringBuilder sb = new StringBuilder();
        sb.append(HTTPS);
        sb.append(NELO_HOST);

        return sb.toString();
    }

    public String getServerHost(SERVER_TYPE type, String phase) {
        StringBuilder sb = new StringBuilder();
        sb.append(HTTPS);

        switch (type) {
            case TRACKING:
                sb.append(MARKETING_HOST.get(phase));
                break;
        }

        Log.d(TAG, "Server type: " + type + "\tgetServerHost: " + sb);

        return sb.toString();
    }
}
