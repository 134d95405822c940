package com.linecorp.lgcore.lan;

/**
 * Keys of the notice and app info data handed to LGCore.
 */
public enum LANNoticeFieldNames {
    newCount, version, versionCode, marketAppLink, marketBrowserLink, marketShortUrl;

    public String getCode() {
        return name();
    }
}
