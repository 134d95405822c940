package com.linecorp.game.ranking.android.domain;

import com.google.gson.JsonElement;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

/**
 * The answer of a put score request; its data, if any, is handed on as a string.
 */
public class ResSetScore extends ResBase implements HasData<String> {
    private JsonElement data;

    @Override
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
