/*
 * Builds log records and sends them through NetworkManager.sendNeloLog, with each send submitted
 * to an executor. initialize stores the context that every message is stamped with. Until
 * projectName, projectVersion, platformName, platformVersion, appId and phase pass the Validator
 * check, sendNeloMessage drops logs without any signal. A log is also dropped when its level or
 * message fails the same check.
 */
package com.linecorp.pion.promotion.internal.service;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.enumeration.LogLevel;
import com.linecorp.pion.promotion.internal.exception.PromotionSdkException;
import com.linecorp.pion.promotion.internal.model.NeloMessage;
import com.linecorp.pion.promotion.internal.network.NetworkManager;
import com.linecorp.pion.promotion.internal.util.AsyncExecutor;
import com.linecorp.pion.promotion.internal.util.Validator;

import java.util.concurrent.Executor;

import lombok.Value;

public final class NeloService {

    /**
     * Each send is passed to this executor's execute method rather than being built inline.
     */
    private final Executor executor = new AsyncExecutor();

    private String projectName;
    private String projectVersion;
    private Promotion.Phase phase;
    private String platformName;
    private String platformVersion;
    private String model;
    private String appVersion;
    private String logType;
    private String appId;
    private String userKey;

    @Value
    private static class Log {
        private String message;
        private Integer errorCode;
        private LogLevel logLevel;
    }


    public static NeloService getInstance() {
        return Holder.INSTANCE;
    }


    private NeloService() {
    }


    /**
     * No argument is checked here; the checks happen later, at send time, in canSendNeloMessage.
     */
    public void initialize(
            final String projectName,
            final String projectVersion,
            final String appId,
            final String appVersion,
            final String userKey,
            final Promotion.Phase phase,
            final String platformName,
            final String platformVersion,
            final String model,
            final String logType) {
        this.projectName = projectName;
        this.projectVersion = projectVersion;
        this.appId = appId;
        this.appVersion = appVersion;
        this.userKey = userKey;
        this.phase = phase;
        this.platformName = platformName;
        this.platformVersion = platformVersion;
        this.model = model;
        this.logType = logType;
    }


    /**
     * A null exception is ignored. Otherwise its message and code go through the same checks as a
     * direct call.
     */
    public void sendNeloMessage(final LogLevel logLevel, final PromotionSdkException exception) {
        if (exception == null) {
            return;
        }

        sendNeloMessage(logLevel, exception.getMessage(), exception.getCode());
    }

    public void sendNeloMessage(final LogLevel logLevel, final String message, final Integer errorCode) {
        // Any non-null result from the Validator means a required value was rejected, so the log
        // is dropped.
        if (Validator.includeNullObjectOrEmptyStringKeysAndObjects(
                "logLevel", logLevel,
                "message", message) != null) {
            return;
        }

        if (!canSendNeloMessage()) {
            return;
        }

        sendNeloMessage(new Log(message, errorCode, logLevel));
    }


    private void sendNeloMessage(final Log log) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Fields are read when the task runs, not when it is queued. A later initialize
                // call can therefore change what an already queued log carries.
                final NeloMessage neloMessage = getInstance().getNeloMessage(log);

                NetworkManager.getInstance().sendNeloLog(neloMessage, null);
            }
        });
    }


    /**
     * appVersion, model, logType and userKey are not required, so messages may be built with those
     * left null.
     */
    private boolean canSendNeloMessage() {
        return Validator.includeNullObjectOrEmptyStringKeysAndObjects(
                "projectName", projectName,
                "projectVersion", projectVersion,
                "platformName", platformName,
                "platformVersion", platformVersion,
                "appId", appId,
                "phase", phase) == null;
    }


    /**
     * phase.name() depends on phase being non-null, which canSendNeloMessage checked before the
     * task was queued. platform joins name and version with a hyphen, for example "os" and "1.0"
     * become "os-1.0".
     */
    private NeloMessage getNeloMessage(final Log log) {
        final NeloMessage.NeloMessageBuilder builder = NeloMessage.builder()
                .projectName(projectName)
                .projectVersion(projectVersion)
                .appId(appId)
                .appVersion(appVersion)
                .phase(phase.name())
                .logType(logType)
                .platform(String.format("%s-%s", platformName, platformVersion))
                .model(model)
                .userKey(userKey);

        // Optional fields are set on the builder only when present, so absent values stay at the
        // builder's defaults.
        if (log.getLogLevel() != null) {
            builder.logLevel(log.getLogLevel().name());
        }

        if (log.getErrorCode() != null) {
            builder.errorCode(log.getErrorCode().toString());
        }

        if (log.getMessage() != null) {
            builder.body(log.getMessage());
        }

        return builder.build();
    }


    private static class Holder {
        private static final NeloService INSTANCE = new NeloService();
    }
}
