/*
 * Singleton facade that forwards every metadata read and write to a MetadataDao. init must run
 * before any other method, because each method dereferences the DAO field that init sets.
 * updateKeyData decides whether stored data still belongs to the same app, user and phase, and
 * resets the store when it does not.
 */
package com.linecorp.pion.promotion.internal.service;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.dao.MetadataDao;
import com.linecorp.pion.promotion.internal.util.Encoder;

public final class MetadataServiceImpl implements MetadataService {
    /**
     * Null until init is called; no method checks it.
     */
    private MetadataDao metadataDao;

    public static MetadataService getInstance() {
        return Holder.INSTANCE;
    }


    private MetadataServiceImpl() {
    }


    public void init(final MetadataDao metadataDao) {
        this.metadataDao = metadataDao;
    }


    @Override
    public Promotion.Phase getPhase() {
        return metadataDao.getPhase();
    }

    @Override
    public String getAppId() {
        return metadataDao.getAppId();
    }


    /**
     * Returns the cached plain user key; only an MD5 hash of it is kept for the comparison in
     * updateKeyData.
     */
    @Override
    public String getUserKey() {
        return metadataDao.getCachedUserKey();
    }

    @Override
    public String getAppVersion() {
        return metadataDao.getCachedAppVersion();
    }

    @Override
    public void setAppVersion(final String appVersion) {
        metadataDao.setCachedAppVersion(appVersion);
    }

    @Override
    public String getAdvertisingId() {
        return metadataDao.getCachedAdvertisingId();
    }

    @Override
    public void setAdvertisingId(final String advertisingId) {
        metadataDao.setCachedAdvertisingId(advertisingId);
    }

    @Override
    public String getTrackingId() {
        return metadataDao.getTrackingId();
    }

    @Override
    public void setTrackingId(final String trackingId) {
        metadataDao.setTrackingId(trackingId);
    }

    @Override
    public String getTrackingLinkId() {
        return metadataDao.getTrackingLinkId();
    }

    @Override
    public void setTrackingLinkId(final String trackingLinkId) {
        metadataDao.setTrackingLinkId(trackingLinkId);
    }

    /**
     * Returns false when the stored app id, user-key hash and phase all match the request, and
     * true after a reset. Example: same appId and phase but a different userKey gives a different
     * hash, so the store is truncated and rewritten, and true is returned. On a first run the
     * stored values are null, which also leads to a reset.
     */
    @Override
    public boolean updateKeyData(final String appId, final String userKey, final Promotion.Phase phase) {
        final String dbUserKeyHash = metadataDao.getUserKeyHash();
        final String dbAppId = metadataDao.getAppId();
        final Promotion.Phase dbPhase = metadataDao.getPhase();
        final String requestedUserKeyHash = Encoder.getHashMd5(userKey);

        // 저장된 keyData와 요청된 keyData가 같으면 캐시된 userKey만 갱신한다.
        if (dbUserKeyHash != null && dbUserKeyHash.equals(requestedUserKeyHash) &&
            dbAppId != null && dbAppId.equals(appId) &&
            dbPhase != null && dbPhase == phase) {
            // The plain key is refreshed even on a match because the stored hash cannot give it
            // back.
            metadataDao.setCachedUserKey(userKey);
            return false;
        }

        // The new key values are written after truncate so that the clear cannot wipe them.
        metadataDao.truncate();
        metadataDao.setCachedUserKey(userKey);
        metadataDao.setAppId(appId);
        metadataDao.setUserKeyHash(requestedUserKeyHash);
        metadataDao.setPhase(phase);

        return true;
    }


    private static class Holder {
        private static final MetadataService INSTANCE = new MetadataServiceImpl();
    }
}
