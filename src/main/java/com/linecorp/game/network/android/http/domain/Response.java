package com.linecorp.game.network.android.http.domain;

import javax.annotation.Nullable;

/**
 * <p>The result of one http request: the txid it was sent with, the http code (or a client error code), the
 * received data and the exception that ended it, if any.</p>
 */
public final class Response {
    private final String txid;
    @Nullable
    private final HttpResData httpResData;
    private final Long code;
    @Nullable
    private final transient Exception e;

    private Response(String txid, @Nullable HttpResData httpResData, Long code, @Nullable Exception e) {
        this.txid = txid;
        this.httpResData = httpResData;
        this.code = code;
        this.e = e;
    }

    public static Response create(String txid, @Nullable HttpResData httpResData, long code, @Nullable Exception e) {
        return new Response(txid, httpResData, code, e);
    }

    public String txid() {
        return txid;
    }

    @Nullable
    public HttpResData httpResData() {
        return httpResData;
    }

    public Long code() {
        return code;
    }

    @Nullable
    public Exception e() {
        return e;
    }

    @Override
    public String toString() {
        return "Response{txid=" + txid + ", httpResData=" + httpResData + ", code=" + code + ", e=" + e + "}";
    }
}
