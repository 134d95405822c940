package com.linecorp.game.network.android.http.domain;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

/**
 * <p>Headers and body of a http response. Header names are looked up regardless of case, as http wants.</p>
 */
public final class HttpResData {
    private final Map<String, List<String>> headers;
    private final String body;

    private HttpResData(Map<String, List<String>> headers, String body) {
        this.headers = headers;
        this.body = body;
    }

    public static HttpResData create(@Nullable Map<String, List<String>> headers, @Nullable String body) {
        Map<String, List<String>> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null) { // the status line comes under the null key
                    copy.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return new HttpResData(copy, body);
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public String body() {
        return body;
    }

    @Override
    public String toString() {
        return "HttpResData{headers=" + headers + ", body=" + body + "}";
    }
}
