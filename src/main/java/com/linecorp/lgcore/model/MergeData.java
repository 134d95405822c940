/*
 * create reads an aggregate answer map and picks out each member by key, taking a value only when
 * it has the expected type and otherwise an empty default. createErrorInstance reads only the txid
 * and error and empties everything else. Both factories pass the input map itself on as raw, so
 * callers can still reach keys that have no member of their own. empty_instance is an error
 * instance built from an empty map.
 */
package com.linecorp.lgcore.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerScore;
import com.linecorp.game.authadapter.android.domain.InnerScoreWithId;

import java.util.List;
import java.util.Map;

/**
 * The answer of an aggregate ("merge") request, one member per sub-request. A failed sub-request leaves its empty
 * value.
 */
public abstract class MergeData {

    public abstract String txid();

    public abstract List<InnerScore> myScore();

    public abstract List<InnerScoreWithId> sortedScores();

    public abstract List<InnerScoreWithId> prevScores();

    public abstract List<InnerRankingMetaInfo> rankingMeta();

    public abstract InnerProfile profile();

    public abstract InnerFriendsList friends();

    public abstract InnerFriendsList gameFriends();

    public abstract List<InnerPresentMeta<Map<String, String>>> presentMeta();

    public abstract InnerResPendingCount pendingCount();

    /**
     * Defaults to an InnerResError with code 0 and an empty message when the key is missing or
     * holds another type.
     */
    public abstract InnerResError error();

    /**
     * Receives the input map m itself from both factories, including keys that no other member
     * reads.
     */
    public abstract Map<String, Object> raw();

    /**
     * Built from an empty map, so txid and error take their defaults and every list is empty.
     */
    public static final MergeData empty_instance = createErrorInstance(ImmutableMap.<String, Object>of());

    /**
     * The casts cannot check element types: value only tests that the object is a List, so a list
     * of other elements gets through and fails later, where an element is read as the declared
     * type.
     */
    @SuppressWarnings("unchecked")
    public static MergeData create(Map<String, Object> m) {
        // E.g. a map holding txid t1 and a JsonObject under getScore yields txid t1 and an empty
        // myScore, because the JsonObject is not a List.
        return new AutoValue_MergeData(
                txid(m),
                (List<InnerScore>) value(m, "getScore", List.class, ImmutableList.of()),
                (List<InnerScoreWithId>) value(m, "getScores", List.class, ImmutableList.of()),
                (List<InnerScoreWithId>) value(m, "getPrevScores", List.class, ImmutableList.of()),
                (List<InnerRankingMetaInfo>) value(m, "getRankingMeta", List.class, ImmutableList.of()),
                value(m, "getProfile", InnerProfile.class, InnerProfile.create("", "", "", "")),
                value(m, "getFriends", InnerFriendsList.class, InnerFriendsList.createEmpty()),
                value(m, "getChannelFriends", InnerFriendsList.class, InnerFriendsList.createEmpty()),
                (List<InnerPresentMeta<Map<String, String>>>) value(m, "getPresentMeta", List.class, ImmutableList.of()),
                value(m, "getPendingCount", InnerResPendingCount.class, new InnerResPendingCount()),
                error(m),
                m);
    }

    /**
     * Ignores every sub-result key, even when the map holds valid ones, and reads only txid and
     * error.
     */
    public static MergeData createErrorInstance(Map<String, Object> m) {
        return new AutoValue_MergeData(
                txid(m),
                ImmutableList.<InnerScore>of(),
                ImmutableList.<InnerScoreWithId>of(),
                ImmutableList.<InnerScoreWithId>of(),
                ImmutableList.<InnerRankingMetaInfo>of(),
                InnerProfile.create("", "", "", ""),
                InnerFriendsList.createEmpty(),
                InnerFriendsList.createEmpty(),
                ImmutableList.<InnerPresentMeta<Map<String, String>>>of(),
                new InnerResPendingCount(),
                error(m),
                m);
    }

    /**
     * A missing or non-String txid becomes an empty string.
     */
    private static String txid(Map<String, Object> m) {
        return value(m, "txid", String.class, "");
    }

    /**
     * E.g. a map whose error key holds a JsonObject rather than an InnerResError yields the
     * default with code 0.
     */
    private static InnerResError error(Map<String, Object> m) {
        return value(m, "error", InnerResError.class, InnerResError.create(0, ""));
    }

    // a failed sub-call leaves a JsonObject under its key: only a value of the expected type is taken
    private static <T> T value(Map<String, Object> m, String key, Class<T> type, T empty) {
        // A missing key gives null, and isInstance(null) is false, so null also falls to the empty
        // default; an instance of a subclass of type is accepted.
        Object v = m.get(key);
        return type.isInstance(v) ? type.cast(v) : empty;
    }
}
