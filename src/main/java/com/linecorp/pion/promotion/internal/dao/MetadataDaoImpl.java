/*
 * Keeps promotion metadata in two places: the user key hash, phase and app id are stored as
 * strings through MetadataDatabase, while the user key, app version, advertising id, tracking id
 * and tracking link id live only in a ConcurrentHashMap held by this instance. Each getter and its
 * matching setter share one key constant, so a value is read back only through the getter paired
 * with the setter that wrote it. truncate empties both stores together.
 */
package com.linecorp.pion.promotion.internal.dao;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.database.MetadataDatabase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetadataDaoImpl implements MetadataDao {
    /**
     * Keys under which values are read and written in MetadataDatabase through getString and
     * setString.
     */
    private static final String KEY_OF_USER_KEY_HASH    = "userKeyHash";
    private static final String KEY_OF_PHASE            = "phase";
    private static final String KEY_OF_APP_ID           = "appId";

    /**
     * Keys used only in metadataCache, so values stored under them are lost when this instance is
     * dropped.
     */
    private static final String KEY_OF_APP_VERSION      = "appVersion";
    private static final String KEY_OF_ADVERTISING_ID   = "advertisingId";
    private static final String KEY_OF_TRACKING_ID      = "trackingId";
    private static final String KEY_OF_TRACKING_LINK_ID = "trackingLinkId";

    private static final String KEY_OF_USER_KEY         = "userKey";

    private final MetadataDatabase metadataDatabase;

    /** In-memory values that are not persisted to the database */
    private final Map<String, String> metadataCache;

    public MetadataDaoImpl(MetadataDatabase metadataDatabase) {
        this.metadataDatabase = metadataDatabase;
        metadataCache = new ConcurrentHashMap<>();
    }

    @Override
    public String getUserKeyHash() {
        return metadataDatabase.getString(KEY_OF_USER_KEY_HASH);
    }

    @Override
    public void setUserKeyHash(String userKeyHash) {
        metadataDatabase.setString(KEY_OF_USER_KEY_HASH, userKeyHash);
    }

    @Override
    public Promotion.Phase getPhase() {
        // The phase is stored as the enum constant's name. An absent entry yields null, and so
        // does a name that matches no Promotion.Phase constant, because valueOf throws
        // IllegalArgumentException and that is caught below.
        String phaseName = metadataDatabase.getString(KEY_OF_PHASE);
        if (phaseName == null) {
            return null;
        }
        try {
            return Promotion.Phase.valueOf(phaseName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void setPhase(Promotion.Phase phase) {
        // A null phase is stored as a null string, and getPhase turns it back into null.
        metadataDatabase.setString(KEY_OF_PHASE, phase != null ? phase.name() : null);
    }

    @Override
    public String getAppId() {
        return metadataDatabase.getString(KEY_OF_APP_ID);
    }

    @Override
    public void setAppId(String appId) {
        metadataDatabase.setString(KEY_OF_APP_ID, appId);
    }

    @Override
    public String getCachedUserKey() {
        // Returns null when no value has been cached since construction or since the last
        // truncate.
        return this.metadataCache.get(KEY_OF_USER_KEY);
    }

    @Override
    public void setCachedUserKey(String userKey) {
        // ConcurrentHashMap rejects null values, so passing null here throws NullPointerException
        // instead of clearing the entry. The same holds for every cached setter below.
        this.metadataCache.put(KEY_OF_USER_KEY, userKey);
    }

    @Override
    public String getCachedAppVersion() {
        return this.metadataCache.get(KEY_OF_APP_VERSION);
    }

    @Override
    public void setCachedAppVersion(String appVersion) {
        this.metadataCache.put(KEY_OF_APP_VERSION, appVersion);
    }

    @Override
    public String getCachedAdvertisingId() {
        return this.metadataCache.get(KEY_OF_ADVERTISING_ID);
    }

    @Override
    public void setCachedAdvertisingId(String advertisingId) {
        this.metadataCache.put(KEY_OF_ADVERTISING_ID, advertisingId);
    }

    @Override
    public String getTrackingId() {
        return this.metadataCache.get(KEY_OF_TRACKING_ID);
    }

    @Override
    public void setTrackingId(String trackingId) {
        this.metadataCache.put(KEY_OF_TRACKING_ID, trackingId);
    }

    @Override
    public String getTrackingLinkId() {
        return this.metadataCache.get(KEY_OF_TRACKING_LINK_ID);
    }

    @Override
    public void setTrackingLinkId(String trackingLinkId) {
        this.metadataCache.put(KEY_OF_TRACKING_LINK_ID, trackingLinkId);
    }

    @Override
    public void truncate() {
        // Clears the persisted values and the in-memory ones, so afterwards every getter returns
        // null until its value is set again.
        metadataDatabase.clear();
        metadataCache.clear();
    }
}
