/*
 * Immutable log record of thirteen string fields, built through the Lombok builder or the all-args
 * constructor, that toMap flattens into a string map; @NonFinal keeps the class open to
 * subclassing despite @Value.
 */
package com.linecorp.pion.promotion.internal.model;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor
@Builder
public class NeloMessage {

    private final String projectName;
    private final String projectVersion;
    private final String appId;
    private final String appVersion;
    private final String phase;
    private final String logType;
    private final String platform;
    private final String model;
    private final String userKey;
    private final String body;
    private final String errorCode;
    private final String logLevel;
    private final String timestamp;

    /**
     * Returns a new HashMap on each call holding only the non-null fields, each under its own
     * field name. For example, a message built with just body and logLevel yields a two-entry map,
     * and an all-null message yields an empty one.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();

        if (projectName != null) map.put("projectName", projectName);
        if (projectVersion != null) map.put("projectVersion", projectVersion);
        if (appId != null) map.put("appId", appId);
        if (appVersion != null) map.put("appVersion", appVersion);
        if (phase != null) map.put("phase", phase);
        if (logType != null) map.put("logType", logType);
        if (platform != null) map.put("platform", platform);
        if (model != null) map.put("model", model);
        if (userKey != null) map.put("userKey", userKey);
        if (body != null) map.put("body", body);
        if (errorCode != null) map.put("errorCode", errorCode);
        if (logLevel != null) map.put("logLevel", logLevel);
        if (timestamp != null) map.put("timestamp", timestamp);

        return map;
    }
}
