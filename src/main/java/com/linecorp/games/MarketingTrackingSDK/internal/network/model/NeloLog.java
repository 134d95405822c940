/*
 * Log record with a free-form body, an error code, a Level, and app, project, platform, user and
 * device-model fields. Lombok generates its builder, getters, setters and no-arg and all-args
 * constructors.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.network.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@Builder
@Getter
@NoArgsConstructor
@Setter
public class NeloLog {
    private String appId;
    private String logType;
    private Level logLevel;
    private String errorCode;
    private String body;
    private String projectName;
    private String projectVersion;
    private String appVersion;
    private String platformVersion;
    private String userKey;
    private String model;

    public enum Level { DEBUG, INFO, WARN, ERROR }
}
