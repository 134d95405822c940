/*
 * Gathers the library's shared values in one class: billing paths and keys, board settings, HTTP
 * header names, locale and push settings, timeouts, log-server settings, version parts, and cache
 * key names in CacheKeys. Most are compile-time constants. The locale, channel, push and timeout
 * fields are mutable statics, so any code may reassign them and later readers see the new value.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Version;

import jp.quatenex.common.android.notice.util.LanguageUtil;

/**
 * All constants specific to the library are declared here for centralized management and
 * prevents hard-coded values scattered in the whole code base.
 */
public class LGCoreConstants {
    public static final String BILLING_SHOP_NAME = "SHOP_GOOGLE";
    public static final String BILLING_STORE_CODE_VALUE = "GOOGLE";
    public static final String BILLING_DECIMAL_POINT_VALUE = ".00";

    public static final String BILLING_GOOGLE_PRODUCT_INFO_KEY = "googleProductInfo";
    public static final String BILLING_GW_URL_KEY = "billingGWUrl";
    /**
     * These are path fragments for joining in order: head plus tail gives "/purchase/confirm", or
     * "/subscription/confirm" with the subscription head.
     */
    public static final String BILLING_GW_CONFIRM_HEAD = "/purchase";
    public static final String BILLING_GW_CONFIRM_HEAD_SUBSCRIPTION = "/subscription";
    public static final String BILLING_GW_CONFIRM_TAIL = "/confirm";
    // 신규등록 실패 로그 태그 
    public static final String BILLING_GW_SET_FAIL_LOG_TAIL = "/register/log"; 
    public static final String BILLING_GW_SERVICEURL = "http://127.0.0.1/shopMock/ok";
    public static final String BILLING_GW_SERVICEURL_PASS = "Y";
    public static final String BILLING_CPID_TAIL = "_GG";
    public static final String BILLING_PROXY_RESERVATION_TAIL = "/BGW/purchase";

    public static final String BILLING_PROXY_URL_KEY = "proxyUrl";
    public static final String BILLING_GAMETOKEN_KEY = "billingGameToken";
    public static final String BILLING_RESERVATION_ORDER_ID_KEY = "reservationOrderId";
    public static final String BILLING_RESERVATION_STATUS_KEY = "reservationStatus";

    public static final long BOARD_LIST_SIZE = 20L;
    public static final boolean BOARD_INCLUDE_BODY = false;
    public static final boolean BOARD_PC_VIEW = false;
    public static final int BOARD_NEW_MARK_TERM = 3;
    public static final long BOARD_CACHE_INTERVAL = 30;

    /**
     * These are header names for HTTP requests, and the billing content type marks a body as
     * URL-encoded form data.
     */
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_BILLING_VALUE = "application/x-www-form-urlencoded";
    public static final String HTTP_TRIDENT_APPID_KEY = "X-Linegame-AppId";
    public static final String HTTP_TRIDENT_DEVICEID_KEY = "X-Linegame-DeviceId";
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";

    /**
     * These are read from LanguageUtil once, when the class is first initialized, and are never
     * refreshed here, so a later device locale change shows only if code reassigns them.
     */
    public static String countryCode = LanguageUtil.getCountryCode();
    public static String languageCode = LanguageUtil.getLanguageCode();
    /**
     * This starts with the same value as languageCode but is a separate field, so reassigning one
     * leaves the other unchanged.
     */
    public static String uiLanguageCode = LanguageUtil.getLanguageCode();
    public static String toChannelId = "YOUR_CHANNEL_ID";
    public static String eventType = "137299299800026303";

    public static String defaultLanguageCode = "en";
    public static String defaultMarketCode = "googleplay";

    public static String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
    public static String PUSH_TYPE = "gcm";

    /**
     * Both are in milliseconds and non-final, so a value set at runtime applies to any code that
     * reads them afterwards.
     */
    public static int LGCORE_CONNECTION_TIMEOUT = 10000; // 10 seconds
    public static int LGCORE_ASYNC_WAIT_TIMEOUT = 3000; // 3 seconds
    /**
     * The port 443 matches the https scheme of the log-server URL.
     */
    public static final String NELO_SERVER_URL = "https://log-collector.example/_store";
    public static final int NELO_SERVER_PORT = 443;
    public static final String NELO_CUSTOM_FIELD_KEY = "StabilityCode";

    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 1;
    public static final int BUILD_VERSION = 15;
    public static final int PATCH_VERSION = 0;

    /**
     * These key strings are grouped by feature and every value is distinct, so a new key must not
     * reuse an existing string if its entries are to stay apart.
     */
    public static class CacheKeys {
        public static final String LOGIN_DATA = "LoginInfo";

        public static final String GET_PROFILES = "AnyProfiles";
        public static final String LAZY_PROFILE_LOADING_DATA = "LazyProfile";
        public static final String GET_MY_PROFILE = "MyProfile";

        public static final String GET_MY_FRIENDS = "MyFriends";
        public static final String GET_MY_GAME_FRIENDS = "MyGameFriends";

        public static final String RANKING_MYSCORE = "RankingMyscore";
        public static final String RANKING_GETSCORES = "RankingGetScores";

        public static final String PRESENT_EXCLUSION_WINDOW = "PresentExclusionWindow";
        public static final String PRESENT_LIST = "PresentList";
        public static final String PRESENT_SEND = "PresentSend";
        public static final String PRESENT_COUNT = "PresentCount";
        public static final String PRESENT_METADATA = "PresentMetadata";
        public static final String PRESENT_ACCEPT = "PresentAccept";
    }

    /**
     * This returns Version.getVersion() rather than joining MAJOR_VERSION through PATCH_VERSION,
     * so editing those fields does not change the result.
     */
    public static final String getVersion() {
        return Version.getVersion();
    }
}
