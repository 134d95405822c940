/*
 * Holds shared constants for the auth adapter: a name-to-path table for server endpoints, HTTP
 * status and header values, client error codes with their messages, and a lookup of the library
 * version. Everything is static, and the path table is filled once when the class initializes, so
 * any read of apiPath sees all eleven entries.
 */
package com.linecorp.game.authadapter.android.constant;

import com.linecorp.game.commons.android.Version;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

@SuppressWarnings(
        {
                "ConstantNamingConvention",
        })
public class AuthAdapterConstants
{
    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;

    public static final long DEFAULT_SERVER_CONNECTION_TIMEOUT = 10 * 1000;

    // A BiMap keeps values unique as well as keys, so apiPath.inverse() maps a path back to its
    // name, and putting a path already present under another name throws IllegalArgumentException.
    public static final BiMap<String, String> apiPath = HashBiMap.create();

    static
    {
        apiPath.put("merge", "/Merge");
        apiPath.put("verify", "/Verify/login/verify");
        apiPath.put("getProfile", "/Chgw/v1/profile");
        apiPath.put("getFriends", "/Chgw/v1/friends");
        apiPath.put("getChannelFriends", "/Chgw/v1/friends/channel");
        apiPath.put("getScore", "/Ranking/rankingv2/getScore");
        apiPath.put("getScores", "/Ranking/rankingv2/getScores");
        apiPath.put("getRankingMeta", "/Ranking/rankingv2/getMetaInfo");
        apiPath.put("getPrevScores", "/Ranking/rankingv2/getPrevScores");
        apiPath.put("getPresentMeta", "/Present/1.0/metadata/");
        apiPath.put("getPendingCount", "/Present/1.0/pending/count");
    }

    public static final int HTTP_OK = 200;
    public static final int HTTP_FAIL_INVALID_GAME_TOKEN = 403;

    public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";
    public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";
    public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";

    public static final int ERROR_NETWORK_UNREACHABLE = 6000;
    public static final int ERROR_CLIENT_INTERNAL = 6001;

    // Not cached: each call asks Version.getVersion() again.
    public static final String getVersion()
    {
        return Version.getVersion();
    }

    // These four codes are boxed Long while the two below them, like HTTP_EMPTY_DEFAULT's
    // neighbours HTTP_OK and the network errors, are int; compare a Long code with equals or after
    // unboxing, not with == on another Long.
    public static final Long ERROR_INVALID_PARAMETER = 131088L;
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L;
    public static final Long ERROR_INPUT_EMPTY_DATA = 131090L;
    public static final Long ERROR_INVALID_LOGGED_STATE = 131091L;
    public static final int ERROR_EXPIRED_ACCESS_TOKEN = 131584;
    public static final int ERROR_GET_UESR_DEFAULT_DATA = 131344;

    // Joined at compile time into one string whose second sentence follows a newline and a space;
    // it pairs by name with ERROR_GET_UESR_DEFAULT_DATA, as the message below pairs with
    // ERROR_EXPIRED_ACCESS_TOKEN.
    public static final String ERROR_MSG_GET_UESR_DEFAULT_DATA =
            "Can not get a userDefaultInfo." +
                    "\n Please check your network connection and input parameter.";

    public static final String ERROR_MSG_EXPIRED_ACCESS_TOKEN =
            "The access token was already expired." +
                    "\n You should logout and remove the access token.";
}
