/*
 * Keeps the headers and body of an HttpResponse-style answer in plain private fields that Gson can
 * write and read through reflection for the cache. The type token lets callers deserialize it
 * without building the Type themselves.
 */
package com.linecorp.game.network.android.http.domain;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * <p>The form in which a {@link HttpResData} is kept in the cache.</p>
 */
public class InnerHttpResData {
    /**
     * Built once from an anonymous TypeToken subclass. It resolves to InnerHttpResData itself,
     * since the class has no type parameters.
     */
    public static final Type type = new TypeToken<InnerHttpResData>() {}.getType();

    private Map<String, List<String>> headers;
    private String body;

    /**
     * Stores the given map reference as it is, with no case-insensitive copy, unlike
     * HttpResData.create.
     */
    public static InnerHttpResData create(Map<String, List<String>> headers, String body) {
        InnerHttpResData data = new InnerHttpResData();
        data.headers = headers;
        data.body = body;
        return data;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public String body() {
        return body;
    }
}
