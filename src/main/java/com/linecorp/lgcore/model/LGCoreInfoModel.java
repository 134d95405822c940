/*
 * Holds five strings for core setup: appId, country and language codes, phase and channelId.
 * create fills them by position, so swapping two arguments is not caught.
 */
package com.linecorp.lgcore.model;

public abstract class LGCoreInfoModel {

    public abstract String appId();

    public abstract String countryCode();

    public abstract String languageCode();

    public abstract String phase();

    public abstract String channelId();

    public static LGCoreInfoModel create(String appId, String countryCode, String languageCode, String phase, String channelId) {
        return new AutoValue_LGCoreInfoModel(appId, countryCode, languageCode, phase, channelId);
    }
}
