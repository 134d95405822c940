/*
 * Holds string keys and literals shared by SDK code. NetworkManager uses USERKEY and
 * ADVERTISING_ID as request parameter names, TRACKING_ID and TRACKING_LINK_ID as deeplink query
 * names that it moves into headers, and ANDROID as the first part of the deferred-deeplink
 * fingerprint. The values are exact strings compared with equals, so changing one changes what
 * matches or is sent.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.data;

public class Constants {
    public final static String APP_VERSION = "appVersion";
    public final static String ANDROID = "android";
    public final static String ADID = "adid";
    public final static String LANGUAGE = "language";
    public final static String URL = "url";
    public final static String APPID = "appId";
    public final static String USERKEY = "userKey";
    public final static String BEGIN_INSTALL_TIMESTAMP = "beginInstallTimestamp";
    public final static String ADVERTISING_ID = "advertisingId";
    public final static String PHASE = "phase";
    public final static String TRACKING_ID = "trackingId";
    public final static String TRACKING_LINK_ID = "trackingLinkId";
    public final static String REFERRER_CLICK_TIMESTAMP = "referrerClickTimestamp";
    public final static String TIMESTAMP = "timeStamp";
    public final static String DeferredDeeplink = "DeferredDeeplink";

    public final static String UNKNOWN = "unknown";

    public final static String INSTALL_REFERRER = "installReferrer";


    public final static String IS_FIRST_LAUNCH = "isFirstLaunch";
    public final static String SHOULD_SEND_INSTALL_LOG = "shouldSendInstallLog";
}
