/*
 * Lombok-built value object that describes one network request: SSL flag, request parameters,
 * headers, read and connection timeouts, method and URL. Builder fields left unset default to SSL
 * on and 3000 for each timeout. url is required, so a null url makes construction throw
 * NullPointerException.
 */
package com.linecorp.pion.promotion.internal.data;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Builder
@Getter
@ToString
@AllArgsConstructor
public class NetworkTaskInfo {
    @Builder.Default
    boolean isSsl = true;
    Map<String, String> requestParams;
    Map<String, String> headers;

    @Builder.Default
    int readTimeout = 3000;

    @Builder.Default
    int connectionTimeout = 3000;

    Method method;

    /**
     * Required Field
     */
    @NonNull String url;

    public enum Method {
        POST, GET
    }
}
