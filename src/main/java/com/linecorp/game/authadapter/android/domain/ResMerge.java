package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonObject;

/**
 * One sub-answer of a merge request: its http code and the answer.
 */
public class ResMerge {
    private Integer code;
    private JsonObject data;

    public Integer getCode() {
        return code;
    }

    public JsonObject getData() {
        return data;
    }
}
