/*
 * Carries one guest user's MID, tokens and expiry. toString masks both tokens as *** so the object
 * can go into a log line.
 */
package com.linecorp.game.guestlogin.android.domain;

/**
 * The auth data of a guest user.
 */
public class GuestAuth {
    private String mid;
    private String accessToken;
    private String refreshToken;
    /**
     * A boxed Long, so it is null until setExpiresDate runs. Unboxing the result of getExpiresDate
     * before then throws NullPointerException.
     */
    private Long expiresDate;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Long getExpiresDate() {
        return expiresDate;
    }

    /**
     * Takes a primitive long and autoboxes it, so this setter can't put the field back to null.
     */
    public void setExpiresDate(long expiresDate) {
        this.expiresDate = expiresDate;
    }

    @Override
    public String toString() {
        return "GuestAuth{mid=" + mid + ", accessToken=***, refreshToken=***, expiresDate=" + expiresDate + "}";
    }
}
