/*
 * The cacheable form of a Response: its txid, its http data as a Gson JsonObject, its code and its
 * exception. Instances are built through create, which sets every field directly.
 */
package com.linecorp.game.network.android.http.domain;

import com.google.gson.JsonObject;

import javax.annotation.Nullable;

/**
 * <p>The form in which a {@link Response} is kept in the cache.</p>
 */
public class InnerResponse {
    public static final Class<InnerResponse> klass = InnerResponse.class;

    private String txid;
    @Nullable
    private JsonObject httpResData;
    private Long code;
    /**
     * Transient, so Gson skips this field. An InnerResponse read back from the cache therefore has
     * e null, whatever was set when it was created.
     */
    @Nullable
    private transient Exception e;

    public static InnerResponse create(String txid, @Nullable JsonObject httpResData, Long code, @Nullable Exception e) {
        InnerResponse response = new InnerResponse();
        response.txid = txid;
        response.httpResData = httpResData;
        response.code = code;
        response.e = e;
        return response;
    }

    public String txid() {
        return txid;
    }

    @Nullable
    public JsonObject httpResData() {
        return httpResData;
    }

    public Long code() {
        return code;
    }

    @Nullable
    public Exception e() {
        return e;
    }
}
