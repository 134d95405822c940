/*
 * Describes one request for NetworkTask: the parameter and header maps, timeouts in milliseconds,
 * the method and the URL.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.network.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@AllArgsConstructor
@Builder
@Getter
@ToString
public class NetworkTaskInfo {
    Map<String, String> requestParams;
    Map<String, String> headers;
    /**
     * The 3000 ms defaults apply only when the builder leaves these fields unset; building without
     * a url throws NullPointerException.
     */
    @Builder.Default int readTimeout = 3000;
    @Builder.Default int connectionTimeout = 3000;
    Method method;
    @NonNull String url;

    public enum Method {
        POST, GET
    }
}
