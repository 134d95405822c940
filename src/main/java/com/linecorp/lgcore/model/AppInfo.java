/*
 * Mutable holder of the app version and the two market links from the LAN notice. Each stays null
 * until its setter runs.
 */
package com.linecorp.lgcore.model;

/**
 * The app's market data as the LAN notice last told it.
 */
public class AppInfo {
    private String appVersion;
    private String marketAppLink;
    private String marketBrowserLink;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Returns whatever was last set, or null if the notice never supplied it.
     */
    public String getMarketAppLink() {
        return marketAppLink;
    }

    public void setMarketAppLink(String marketAppLink) {
        this.marketAppLink = marketAppLink;
    }

    public String getMarketBrowserLink() {
        return marketBrowserLink;
    }

    public void setMarketBrowserLink(String marketBrowserLink) {
        this.marketBrowserLink = marketBrowserLink;
    }
}
