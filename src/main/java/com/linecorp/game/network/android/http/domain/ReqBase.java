/*
 * Holds the four values that every request body carries: transaction id, app id, country code and
 * accept language. Each is a plain string with its own getter and setter, with no checks, so any
 * of them stays null until set.
 */
package com.linecorp.game.network.android.http.domain;

/**
 * <p>The fields that every request body to the server carries.</p>
 */
public class ReqBase {
    private String txid;
    private String appId;
    private String countryCode;
    private String acceptLanguage;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }
}
