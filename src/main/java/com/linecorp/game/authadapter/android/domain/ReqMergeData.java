/*
 * Holds one sub-request's method, headers, body and query string. It has setters but no getters,
 * and any field left unset stays null.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonObject;

/**
 * One sub-request of a merge request.
 */
public class ReqMergeData {
    private String method;
    private JsonObject headers;
    private JsonObject body;
    private String queries;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setHeaders(JsonObject headers) {
        this.headers = headers;
    }

    public void setBody(JsonObject body) {
        this.body = body;
    }

    public void setQueries(String queries) {
        this.queries = queries;
    }
}
