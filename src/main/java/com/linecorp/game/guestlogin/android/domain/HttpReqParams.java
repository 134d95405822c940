/*
 * Groups what a POST to the guest auth server needs: headers, form parameters and a text body. All
 * three start null until their setters run.
 */
package com.linecorp.game.guestlogin.android.domain;

import java.util.Map;

/**
 * Headers, form parameters and body of a request to the guest auth server.
 */
public class HttpReqParams {
    private Map<String, String> headers;
    /**
     * GuestLoginAuthService sets only the headers and the entity, so this stays null on its
     * requests.
     */
    private Map<String, String> params;
    private String entity;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
