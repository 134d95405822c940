/*
 * Holds the guest user's app id, device UUID, MID, tokens, expiry and next request type as mutable
 * fields with getters and setters. Every string starts as "" and the expiry as the epoch, so the
 * getters return null only if a setter was given null. resetStoredAuthInfo clears every field
 * except the app id. getGuestLoginAuthInfo builds a log line that leaves out both tokens.
 */
package com.linecorp.game.guestlogin.android.core;

import java.util.Date;

/**
 * The guest user of this device as GuestLoginCore knows it, and the request (4097 sign-up, 4098 token refresh, 0
 * none) that it needs next.
 */
public class GuestLoginAuthInfo {
    private String strAppID = "";
    private String strUUID = "";
    private String strMID = "";
    private String strAccessToken = "";
    private String strRefreshToken = "";
    /**
     * new Date(0) is the epoch, the same value resetStoredAuthInfo puts back when it forgets the
     * user.
     */
    private Date expiresDate = new Date(0);
    private boolean alreadyAuthorized;
    /**
     * Starts at 0. GuestLoginAuthService reads this value, and only 4098 sends the MID and refresh
     * token and takes the refresh path.
     */
    private int requestType;

    public String getStrAppID() {
        return strAppID;
    }

    public void setStrAppID(String strAppID) {
        this.strAppID = strAppID;
    }

    public String getStrUUID() {
        return strUUID;
    }

    public void setStrUUID(String strUUID) {
        this.strUUID = strUUID;
    }

    public String getStrMID() {
        return strMID;
    }

    public void setStrMID(String strMID) {
        this.strMID = strMID;
    }

    public String getStrAccessToken() {
        return strAccessToken;
    }

    public void setStrAccessToken(String strAccessToken) {
        this.strAccessToken = strAccessToken;
    }

    public String getStrRefreshToken() {
        return strRefreshToken;
    }

    public void setStrRefreshToken(String strRefreshToken) {
        this.strRefreshToken = strRefreshToken;
    }

    public Date getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }

    public boolean isAlreadyAuthorized() {
        return alreadyAuthorized;
    }

    public void setAlreadyAuthorized(boolean alreadyAuthorized) {
        this.alreadyAuthorized = alreadyAuthorized;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /** Forgets the stored user. */
    public void resetStoredAuthInfo() {
        // strAppID is not touched here, so the app id survives the reset while all user data and
        // the request type go back to their starting values.
        strUUID = "";
        strMID = "";
        strAccessToken = "";
        strRefreshToken = "";
        expiresDate = new Date(0);
        alreadyAuthorized = false;
        requestType = 0;
    }

    /** A line for the log (no tokens). */
    public String getGuestLoginAuthInfo() {
        // expiresDate is printed through Date.toString, in the default time zone of the device.
        return "appId:" + strAppID + ", UUID:" + strUUID + ", MID:" + strMID + ", expiresDate:" + expiresDate
                + ", alreadyAuthorized:" + alreadyAuthorized + ", requestType:" + requestType;
    }
}
