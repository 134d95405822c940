/*
 * Process-wide static settings that the other notice classes read when they build requests, cache
 * results and open screens; nothing here is saved across process restarts. Most fields are plain
 * getter and setter pairs without locking. The app info cache is the exception and is guarded by
 * the class lock. Changing the user id clears the cached user hash, so ApiHelper.makeUserHash
 * computes a new one. Board info and notification orientation are passed on to BoardManager and
 * NotificationConfig rather than kept here.
 */
package jp.quatenex.common.android.notice;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.BoardManager;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.model.CSFormData;
import jp.quatenex.common.android.notice.model.LineNoticeDomain;
import jp.quatenex.common.android.notice.model.LineNoticePhase;
import jp.quatenex.common.android.notice.notification.NotificationConfig;

/**
 * Settings of the notice library, set by the app before the calls.
 */
public final class LineNoticeConfig {

    /**
     * Set only through LineNotice.init; getContext throws while it is null.
     */
    private static Context context;
    private static boolean debug;
    private static String appId;
    /**
     * REAL is the default, and ApiHelper maps it to hosts with no phase suffix.
     */
    private static LineNoticePhase phase = LineNoticePhase.REAL;
    private static LineNoticeDomain domain = LineNoticeDomain.LINE3RD;
    private static String language;
    private static String defaultLanguage = "en";
    private static String country;
    private static String userId;
    private static String marketCode;
    private static Map<String, String> extras;
    private static boolean newly;
    private static String resPath;
    /**
     * In milliseconds; 10000 is ten seconds until changed. This class only stores the value.
     */
    private static int connectionTimeout = 10000;
    private static boolean startup;
    /**
     * In seconds; 0 until set.
     */
    private static long boardNewCountCacheInterval;
    /**
     * In seconds; at the default 0 the cached app info is not served, because an elapsed time of
     * zero or more is never below a 0 ms limit.
     */
    private static long appInfoCacheInterval;
    private static AppInfoData appInfoData;
    /**
     * Wall-clock milliseconds of the last setAppInfoData call, reset to 0 by clearAppInfoData.
     */
    private static long appInfoTimestamp;
    /**
     * Final and only grows through addValidUserHost; the HashSet drops duplicates and is not
     * synchronized.
     */
    private static final Set<String> validUserHosts = new HashSet<String>();
    private static AbstractLineNoticeListener listener;
    /**
     * Computed and stored by ApiHelper.makeUserHash; setUserId resets it to null when the id
     * changes.
     */
    private static String userHashCache;

    private LineNoticeConfig() {
    }

    static void setContext(Context ctx) {
        // Keeps the application context when there is one, so an activity passed in is not held by
        // this static field. A null ctx throws NullPointerException.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        // Throwing instead of returning null makes a call made before init fail with a clear
        // message.
        if (context == null) {
            throw new IllegalStateException("LineNotice.init(Context) has not been called");
        }
        return context;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setPhase(LineNoticePhase p) {
        phase = p;
    }

    public static LineNoticePhase getPhase() {
        return phase;
    }

    public static void setDomain(LineNoticeDomain d) {
        domain = d;
    }

    public static LineNoticeDomain getDomain() {
        return domain;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setDefaultLanguage(String lang) {
        defaultLanguage = lang;
    }

    public static String getDefaultLanguage() {
        return defaultLanguage;
    }

    public static void setCountry(String c) {
        country = c;
    }

    public static String getCountry() {
        return country;
    }

    public static void setUserId(String id) {
        // Null-safe change check: the hash is cleared when the id goes from null to a value, from
        // a value to null, or to a different value. Setting the same id again keeps the cached
        // hash.
        if (id == null ? userId != null : !id.equals(userId)) {
            userHashCache = null;
        }
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setMarketCode(String code) {
        marketCode = code;
    }

    public static String getMarketCode() {
        return marketCode;
    }

    public static void setExtras(Map<String, String> map) {
        extras = map;
    }

    public static Map<String, String> getExtras() {
        return extras;
    }

    public static void setIsNewly(boolean isNewly) {
        newly = isNewly;
    }

    public static boolean isNewly() {
        return newly;
    }

    public static void setResPath(String path) {
        resPath = path;
    }

    public static String getResPath() {
        return resPath;
    }

    public static void setConnectionTimeout(int timeoutMillis) {
        connectionTimeout = timeoutMillis;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static void setStartup(boolean isStartup) {
        startup = isStartup;
    }

    public static boolean isStartup() {
        return startup;
    }

    /** @param seconds how long a board new-article count is served from the cache */
    public static void setBoardNewCountCacheInterval(long seconds) {
        boardNewCountCacheInterval = seconds;
    }

    public static long getBoardNewCountCacheInterval() {
        return boardNewCountCacheInterval;
    }

    /** @param seconds how long the app info is served from the cache */
    public static void setAppInfoCacheInterval(long seconds) {
        appInfoCacheInterval = seconds;
    }

    public static long getAppInfoCacheInterval() {
        return appInfoCacheInterval;
    }

    public static synchronized void setAppInfoData(AppInfoData data) {
        appInfoData = data;
        // Records when the data was stored, and getAppInfoData measures the cache age from this
        // time; storing null also moves the stamp.
        appInfoTimestamp = System.currentTimeMillis();
    }

    /** the cached app info while it is younger than the cache interval, else null */
    public static synchronized AppInfoData getAppInfoData() {
        // Example: with an interval of 60 seconds the limit is 60000 ms, so data stored 59 s ago
        // is returned and data stored 61 s ago gives null. The 1000L keeps the product in long
        // arithmetic.
        if (appInfoData != null && System.currentTimeMillis() - appInfoTimestamp < appInfoCacheInterval * 1000L) {
            return appInfoData;
        }
        return null;
    }

    /**
     * Makes the next AppInfoTask.load go to the server.
     */
    public static synchronized void clearAppInfoData() {
        appInfoData = null;
        appInfoTimestamp = 0;
    }

    public static void setBoardInfo(BoardInfo boardInfo) {
        // Nothing is kept here; BoardManager stores the info, and BoardDocumentListTask reads
        // listSize, includeBody and newMarkTerm from it by category.
        BoardManager.putBoardInfo(boardInfo);
    }

    public static void setNotificationOrientation(int orientation) {
        NotificationConfig.setOrientation(orientation);
    }

    public static void addValidUserHost(String host) {
        validUserHosts.add(host);
    }

    public static Set<String> getValidUserHosts() {
        // Returns the live set rather than a copy, so callers also see later additions.
        return validUserHosts;
    }

    static void setListener(AbstractLineNoticeListener l) {
        // Package-private, so code outside this package sets the listener only through
        // LineNotice.setNoticeListener.
        listener = l;
    }

    public static AbstractLineNoticeListener getListener() {
        return listener;
    }

    public static LineNoticeStatListener getLineNoticeStatListener() {
        return null;
    }

    public static void setUserHashCache(String hash) {
        userHashCache = hash;
    }

    public static String getUserHashCache() {
        return userHashCache;
    }

    public static CSFormData getCsFormData() {
        return null;
    }

    public static boolean isCs20Enable() {
        return false;
    }

    public static boolean getSendStatisitcEnable() {
        return false;
    }
}
