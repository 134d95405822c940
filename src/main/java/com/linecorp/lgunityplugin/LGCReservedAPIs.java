/*
 * Gathers public constants: a version string assembled from three private integer parts, a set of
 * string constants whose values are API call names, and an array listing further call names.
 */
package com.linecorp.lgunityplugin;

public class LGCReservedAPIs {
    /**
     * LGCore APIバージョン
     */
    public static final String getVersion() {
        // Joins the three parts with dots, so the current values give "1.2.4". The parts are
        // compile-time constants, so declaring them below this method is allowed.
        return MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION;
    }
    /**
     * A version change means editing one of these three numbers; getVersion is the only place they
     * are combined.
     */
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 2;
    private static final int PATCH_VERSION = 4;

    /*
    予約語
     */
    public static final String init = "init";
    public static final String login = "login";
    public static final String loginWithoutView = "loginWithoutView";
    public static final String leadLineLogin = "leadLineLogin";
    public static final String showNotice = "showNotice";
    public static final String getNotice = "getNotice";
    public static final String setMyScore = "setMyScore";
    public static final String getUserDefaultInfo = "getUserDefaultInfo";
    public static final String getSubscriptionProductsInfo = "getSubscriptionProductsInfo";
    public static final String getActiveSubscriptionProductsInfo = "getActiveSubscriptionProductsInfo";
    public static final String addListener = "addListener";
    public static final String getProductsInfo = "getProductsInfo";
    public static final String sendPresent = "sendPresent";
    public static final String acceptPresent = "acceptPresent";
    public static final String deleteAuthInfo = "deleteAuthInfo";
    public static final String sendMessage = "sendMessage";
    public static final String setClientInfoToPush = "setClientInfoToPush";
    public static final String setUILanguage = "setUILanguage";
    public static final String getUILanguage = "getUILanguage";
    public static final String setLANLanguageCode = "setLANLanguageCode";
    public static final String getAggregatedInfo = "getAggregatedInfo";
    /**
     * The field name and its value differ: code that reads this field receives
     * "setCacheExpirationTimeInterval", not a string matching the field name.
     */
    public static final String setCacheLifeTimeInterval = "setCacheExpirationTimeInterval";
    /**
     * Several names here, such as getMyFriends or getProfiles, have no separate constant above, so
     * this array is their only spelling in this class. It is a public array, so its elements can
     * be replaced at run time by any code.
     */
    public static final String[] cacheSupportedAPIs = new String[] { "getUserDefaultInfo",
                                                                    "getAggregatedInfo",
                                                                    "getMyFriends",
                                                                    "getMyGameFriends",
                                                                    "getProfiles",
                                                                    "getMyScore",
                                                                    "getRankingScoreList",
                                                                    "getPrevRankingScoreList",
                                                                    "getRankingMeta",
                                                                    "getPendingCount",
                                                                    "getPendingList",
                                                                    "getPresentMeta",
                                                                    "getMyProfile" };
}
