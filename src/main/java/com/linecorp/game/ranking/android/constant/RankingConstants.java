package com.linecorp.game.ranking.android.constant;

import com.linecorp.game.commons.android.Version;

import java.util.HashMap;
import java.util.Map;

/**
 * This class defines the ranking constants.
 */
public class RankingConstants {

    /**
     * ApiPath map: {API_NAME, API_PATH}.
     */
    public static final Map<String, String> apiPath = new HashMap<String, String>();

    /**
     * Default connection timeout value: 10000.
     */
    public static final Long DEFAULT_SERVER_TIMEOUT = 10000L;

    /**
     * Default cache interval time: 30.
     */
    public static final int RANKING_DEFAULT_CACHE_INTERVAL = 30;

    /**
     * Http request header field key: "Content-Type".
     */
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";

    /**
     * Http request header field key: "X-LGAPP-Location".
     */
    public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";

    /**
     * Http request header field key: "X-LGAPP-Lang".
     */
    public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";

    /**
     * Http request header field key: "X-LGApp-GameToken".
     */
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";

    /**
     * Http request header field key: "X-LGAPP-UserToken".
     */
    public static final String HTTP_LGAPP_USER_TOKEN_KEY = "X-LGAPP-UserToken";

    /**
     * Http request header field key: "X-LGAPP-RequestId".
     */
    public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";

    /**
     * Http request header field value: "application/json".
     */
    public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";

    /**
     * Http status code: 200, means "ok".
     */
    public static final Long HTTP_OK = 200L;

    /**
     * Error code: 6000, network unreachable.
     */
    public static final Long ERROR_NETWORK_UNREACHABLE = 6000L;

    /**
     * Error code: 6001, client internal error.
     */
    public static final Long ERROR_CLIENT_INTERNAL = 6001L;

    /**
     * Default HttpCode when client failed to express http code.
     */
    public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;

    /**
     * Error code: 131088, invalid parameter.
     */
    public static final Long ERROR_INVALID_PARAMETER = 131088L;

    /**
     * Error code: 131089, receive empty ranking data.
     */
    public static final Long ERROR_RECEIVED_EMPTY_RANKING_DATA = 131089L;

    /**
     * Error code: 131090, invalid ranking data or profile data.
     */
    public static final Long ERROR_INVALID_RANKING_DATA_OR_PROFILE_DATA = 131090L;

    /**
     * Error code: 131091, empty cache data.
     */
    public static final Long ERROR_EMPTY_CACHE_DATA = 131091L;

    /**
     * Error code: 536870911, response don't contain "data" field.
     */
    public static final Long RESPONSE_DONT_CONTAIN_DATA_FIELD = 536870911L;

    /**
     * The constant pref name storing in preference.
     */
    public static final String PREF_RANKING_NAME_KEY = "currentRankingUser";

    /**
     * RankingFactor key name.
     */
    public static final String RANKING_FACTOR_KEY = "factor";

    /**
     * Get version name.
     * @return The version name string.
     */
    public static final String getVersion() {
        return Version.getVersion();
    }

    static {
        // Setting score.
        apiPath.put("setScore", "Ranking/rankingv2/putScore");

        // Get score.
        apiPath.put("getScore", "Ranking/rankingv2/getScore");

        // Get MetaInfo.
        apiPath.put("getRankingMetaInfo", "Ranking/rankingv2/getMetaInfo");

        // Get SortedScoresData.
        apiPath.put("getSortedScoresData", "Ranking/rankingv2/getScores");

        // Get previous SortedScoresData.
        apiPath.put("getPrevSortedScoresData", "Ranking/rankingv2/getPrevScores");
    }
}
