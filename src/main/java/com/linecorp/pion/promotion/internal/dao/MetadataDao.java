/*
 * Storage contract for per-install promotion metadata: user key hash, phase, app id, the cached
 * user key, app version and advertising id, and the tracking ids; truncate clears the whole store.
 */
package com.linecorp.pion.promotion.internal.dao;

import com.linecorp.pion.promotion.Promotion;

public interface MetadataDao {
    String getUserKeyHash();

    void setUserKeyHash(String userKeyHash);

    Promotion.Phase getPhase();

    void setPhase(Promotion.Phase phase);

    String getAppId();

    void setAppId(String appId);

    String getCachedUserKey();

    void setCachedUserKey(String userKey);

    String getCachedAppVersion();

    void setCachedAppVersion(String appVersion);

    String getCachedAdvertisingId();

    void setCachedAdvertisingId(String advertisingId);

    String getTrackingId();

    void setTrackingId(String trackingId);

    String getTrackingLinkId();

    void setTrackingLinkId(String trackingLinkId);

    void truncate();
}
