package com.linecorp.game.guestlogin.android.domain;

/**
 * The answer of the guest auth server: the http code (-1 when none came), the body (or the error) and when it came.
 */
public class HttpResData {
    private int resCode;
    private String resBody;
    private long resTime;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getResBody() {
        return resBody;
    }

    public void setResBody(String resBody) {
        this.resBody = resBody;
    }

    public long getResTime() {
        return resTime;
    }

    public void setResTime(long resTime) {
        this.resTime = resTime;
    }
}
