/*
 * Holds the query parameters, headers and body text of one request to the server, each set through
 * a plain setter.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Query parameters, headers and body of a request to the server.</p>
 */
public class HttpReqParams {
    /**
     * Starts as an empty HashMap, so getParams is null only if setParams was given null. The
     * headers and entity start null.
     */
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers;
    private String entity;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
