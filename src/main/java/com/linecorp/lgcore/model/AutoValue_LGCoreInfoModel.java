/*
 * Immutable implementation of LGCoreInfoModel holding app id, country code, language code, phase
 * and channel id. The package-private constructor stores them unchanged, and each accessor returns
 * its own field.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGCoreInfoModel extends LGCoreInfoModel {

    private final String appId;
    private final String countryCode;
    private final String languageCode;
    private final String phase;
    private final String channelId;

    /**
     * All five parameters are Strings, so callers must pass them in exactly this order. A swap
     * compiles and only shows up as wrong values.
     */
    AutoValue_LGCoreInfoModel(String appId, String countryCode, String languageCode, String phase, String channelId) {
        this.appId = appId;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.phase = phase;
        this.channelId = channelId;
    }

    @Override public String appId() {
        return appId;
    }

    @Override public String countryCode() {
        return countryCode;
    }

    @Override public String languageCode() {
        return languageCode;
    }

    @Override public String phase() {
        return phase;
    }

    @Override public String channelId() {
        return channelId;
    }

    /**
     * Prints every field by name, with a null shown as the text null, in constructor order.
     */
    @Override public String toString() {
        return "LGCoreInfoModel{"
                + "appId=" + appId
                + ", countryCode=" + countryCode
                + ", languageCode=" + languageCode
                + ", phase=" + phase
                + ", channelId=" + channelId
                + "}";
    }
}
