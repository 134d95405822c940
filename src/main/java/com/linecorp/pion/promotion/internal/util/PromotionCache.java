/*
 * Holds settings and identifiers in one shared instance: some values live only in memory fields
 * (config message, phase, orientation, log object, user key, tracking IDs) and the rest in a
 * private SharedPreferences file. Persisted getters return a default when the key is absent, and
 * setters write with commit, which blocks until the write is stored. Phase-specific values use
 * keys of the form name:phase, so each phase keeps its own copy. Memory fields start null and are
 * lost when the process ends, while persisted ones survive restarts until cleanCache.
 */
package com.linecorp.pion.promotion.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.network.model.ConfigMsg;
import com.linecorp.pion.promotion.internal.network.model.NeloLog;

public class PromotionCache implements PromotionCacheInterface {
    public static final String EMPTY_STRING = "";
    /**
     * Every persisted value lives in this one file, so cleanCache erases all of them at once.
     */
    private static final String PREFERENCE_FILE_NAME = "PROMOTION_Cache";
    /**
     * Returned by getVipRegion until a region has been stored for that phase.
     */
    private static final String DEFAULT_REGION = "F; gslb"; // Region default to F;gslb default
    private static final Integer ZERO_INTEGER = 0;
    /**
     * Returned by getCacheTTL until setCacheTTL has stored a value for that phase.
     */
    private static final long DEFAULT_CACHETTL = 43200L;
    private final String TAG = "PION_Cache";
    //Cached data
    private ConfigMsg mConfigMsg;
    private Promotion.Phase mPhase;
    private Promotion.Orientation mOrientation;
    private NeloLog mNeloLog;
    private String userKey;
    private String trackingId;
    private String trackingLinkId;

    /**
     * Protected so the class can be subclassed; callers share the single instance through
     * getInstance.
     */
    protected PromotionCache() {
    }

    // SINGLETON - initialization-on-demand holder idiom
    public static PromotionCache getInstance() {
        return PromotionCache.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialized, and this instance built, on the first getInstance call;
         * JVM class initialization runs it once, so no locking is needed.
         */
        static PromotionCache INSTANCE = new PromotionCache();
    }

    /**
     * Looks the file up on each call rather than caching it; any Context of the app reaches the
     * same file since MODE_PRIVATE ties it to the app.
     */
    private SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void cleanCache(Context context) {
        // Removes every persisted key, so later getters return their defaults, e.g. isFirstLaunch
        // becomes true again.
        getPreference(context).edit().clear().commit();
    }

    public ConfigMsg getConfigMsg() {
        return mConfigMsg;
    }

    public void setConfigMsg(ConfigMsg configMsg) {
        this.mConfigMsg = configMsg;
    }

    public Promotion.Orientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(Promotion.Orientation orientation) {
        this.mOrientation = orientation;
    }

    public String getDeviceModel(Context context) {
        String deviceModel = getPreference(context).getString("deviceModel", EMPTY_STRING);

        return deviceModel;
    }

    public void setDeviceModel(Context context, String deviceModel) {
        getPreference(context).edit().putString("deviceModel", deviceModel).commit();
    }

    public String getMc(Context context) {

        String mc = getPreference(context).getString("mc", EMPTY_STRING);

        return mc;
    }

    public void setMc(Context context, String mc) {
        getPreference(context).edit().putString("mc", mc).commit();
    }

    public Long getCacheTTL(Context context, Promotion.Phase phase) {
        // The key includes the phase's string form, giving cacheTtl:X for a phase X; the primitive
        // long is boxed into the Long return.
        long cacheTtl = getPreference(context).getLong("cacheTtl:" + phase, DEFAULT_CACHETTL);

        return cacheTtl;
    }

    public void setCacheTTL(Context context, Long cacheTtl, Promotion.Phase phase) {
        // The Long argument is unboxed here, so passing null throws NullPointerException.
        getPreference(context).edit().putLong("cacheTtl:" + phase, cacheTtl).commit();
    }

    public Long getVipResponseTime(Context context, Promotion.Phase phase) {
        // ZERO_INTEGER is unboxed and widened to long, so the default is 0 until a response time
        // is stored.
        long vipResponseTime = getPreference(context).getLong("vipSelector_response_time:" + phase, ZERO_INTEGER);

        return vipResponseTime;
    }

    public void setVipResponseTime(Context context, Long vipResponseTime, Promotion.Phase phase) {
        getPreference(context).edit().putLong("vipSelector_response_time:" + phase, vipResponseTime).commit();
    }

    public String getPromotionDomain(Context context, Promotion.Phase phase) {
        String domain = getPreference(context).getString("domain:" + phase, EMPTY_STRING);

        return domain;
    }

    public void setPromotionDomain(Context context, String domain, Promotion.Phase phase) {
        getPreference(context).edit().putString("domain:" + phase, domain).commit();
    }

    public String getCountryCode(Context context, Promotion.Phase phase) {
        String countryCode = getPreference(context).getString("countryCode:" + phase, EMPTY_STRING);

        return countryCode;
    }

    public void setCountryCode(Context context, String countryCode, Promotion.Phase phase) {
        getPreference(context).edit().putString("countryCode:" + phase, countryCode).commit();
    }

    public String getGeoCountryCode(Context context, Promotion.Phase phase) {
        String geoCountryCode = getPreference(context).getString("geoCountryCode:" + phase, EMPTY_STRING);

        return geoCountryCode;
    }

    public void setGeoCountryCode(Context context, String geoCountryCode, Promotion.Phase phase) {
        getPreference(context).edit().putString("geoCountryCode:" + phase, geoCountryCode).commit();
    }

    public String getVipRegion(Context context, Promotion.Phase phase) {
        String region = getPreference(context).getString("region:" + phase, DEFAULT_REGION);

        return region;
    }

    public void setVipRegion(Context context, String region, Promotion.Phase phase) {
        // Prepends F; before storing, so setVipRegion(c, "gslb", p) stores F;gslb, which
        // getVipRegion later returns unchanged.
        getPreference(context).edit().putString("region:" + phase, "F;" + region).commit();
    }

    public Promotion.Phase getPhase() {
        return mPhase;
    }

    public void setPhase(Promotion.Phase phase) {
        this.mPhase = phase;
    }

    public String getAdId(Context context) {
        String adid = getPreference(context).getString("adid", EMPTY_STRING);

        return adid;
    }

    @Override
    public void setAdid(Context context, String adid) {
        getPreference(context).edit().putString("adid", adid).commit();
    }

    public void setAppId(Context context, String appId) {
        getPreference(context).edit().putString("appId", appId).commit();
    }

    public String getAppId(Context context) {
        String appId = getPreference(context).getString("appId", EMPTY_STRING);

        return appId;
    }

    public void setAppVersion(Context context, String appVersion) {
        getPreference(context).edit().putString("appVersion", appVersion).commit();
    }

    public String getMarket() {
        return "googleplay"; //fixed to "googleplay" value
    }

    public String getOsType() {
        return "android"; //fixed to "android" value
    }

    public String getOsTypeCode() {
        return "2"; //fixed to "2" value
    }

    public String getUserKey() {
        // The plain user key is held in memory only, while getUserKeyHash reads a persisted value.
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getLangCode(Context context) {
        String langCode = getPreference(context).getString("langCode", EMPTY_STRING);

        return langCode;
    }

    public void setLangCode(Context context, String langCode) {
        getPreference(context).edit().putString("langCode", langCode).commit();
    }

    public String getUserKeyHash(Context context) {
        String userKeyHashed = getPreference(context).getString("userKeyHash", EMPTY_STRING);

        return userKeyHashed;
    }

    public void setUserKeyHash(Context context, String userKeyHashed) {
        getPreference(context).edit().putString("userKeyHash", userKeyHashed).commit();
    }

    public boolean isFirstLaunch(Context context) {
        // Defaults to true, so a fresh install or a cleared cache reads as a first launch until
        // setFirstLaunch(context, false) is stored.
        boolean isFirstLaunch = getPreference(context).getBoolean("isFirstLaunch", true);

        return isFirstLaunch;
    }

    public void setFirstLaunch(Context context, boolean isFirstLaunch) {
        getPreference(context).edit().putBoolean("isFirstLaunch", isFirstLaunch).commit();
    }

    public boolean isShouldSendInstallLog(Context context) {
        // Defaults to false; only an explicit setShouldSendInstallLog(context, true) turns it on.
        boolean shouldSendInstallLog = getPreference(context).getBoolean("shouldSendInstallLog", false);

        return shouldSendInstallLog;
    }

    public void setShouldSendInstallLog(Context context, boolean shouldSendInstallLog) {
        getPreference(context).edit().putBoolean("shouldSendInstallLog", shouldSendInstallLog).commit();
    }

    public String getDeferredDeeplink(Context context) {
        String deferredDeeplink = getPreference(context).getString("DeferredDeeplink", EMPTY_STRING);

        return deferredDeeplink;
    }

    public void setDeferredDeeplink(Context context, String deferredDeeplink) {
        getPreference(context).edit().putString("DeferredDeeplink", deferredDeeplink).commit();
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingLinkId(String trackingLinkId) {
        this.trackingLinkId = trackingLinkId;
    }

    public String getTrackingLinkId() {
        return trackingLinkId;
    }

    public NeloLog getNeloLog() {
        return mNeloLog;
    }

    public void setNeloLog(NeloLog neloLog) {
        this.mNeloLog = neloLog;
    }
}
