/*
 * Metadata access: phase, app id and user key have getters but are set only together through
 * updateKeyData, while app version, advertising id and the tracking ids have their own setters.
 */
package com.linecorp.pion.promotion.internal.service;

import com.linecorp.pion.promotion.Promotion;

public interface MetadataService {
    Promotion.Phase getPhase();

    String getAppId();

    String getUserKey();

    String getAppVersion();

    void setAppVersion(String appVersion);

    String getAdvertisingId();

    void setAdvertisingId(String advertisingId);

    String getTrackingId();

    void setTrackingId(String trackingId);

    String getTrackingLinkId();

    void setTrackingLinkId(String trackingLinkId);

    boolean updateKeyData(String appId, String userKey, Promotion.Phase phase);
}
