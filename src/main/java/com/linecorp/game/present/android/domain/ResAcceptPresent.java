package com.linecorp.game.present.android.domain;

import com.google.gson.JsonElement;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

/**
 * The answer of an accept present request; its data is handed on as a string.
 */
public class ResAcceptPresent extends ResBase implements HasData<String> {
    private JsonElement data;

    @Override
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
