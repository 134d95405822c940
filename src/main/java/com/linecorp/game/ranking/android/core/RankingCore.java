/*
 * Sends ranking requests to a Server and turns the replies into ParsedResponse values that come
 * back both through the caller's predicate and as a return value. The three fetch methods share
 * one flow: they check the arguments, fill a ReqBase through initReqBase, and build headers and a
 * JSON body with makeHttpReqParams. They then call the matching Server send method with a listener
 * that wraps on_resp, and parse the Optional<Response> it returns on the spot into an
 * AtomicReference. A code other than 200 or 6003 makes them re-parse the cached response for the
 * same request instead. setMyScore skips the cache step, and the static conversion method joins
 * sorted scores to friend and own profiles.
 */
package com.linecorp.game.ranking.android.core;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;
import com.linecorp.game.ranking.android.domain.RankProfile;
import com.linecorp.game.ranking.android.domain.RankProfileWithScore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqFactorWithToken;
import com.linecorp.game.ranking.android.domain.ReqGetScore;
import com.linecorp.game.ranking.android.domain.ReqGetScores;
import com.linecorp.game.ranking.android.domain.ReqPutScore;
import com.linecorp.game.ranking.android.domain.ReqScoreData;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ResGetRankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ResGetScore;
import com.linecorp.game.ranking.android.domain.ResGetSortedScoresWithId;
import com.linecorp.game.ranking.android.domain.ResSetScore;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.game.ranking.android.service.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds per-app request settings and a Server; setServer must run before any request method,
 * because each one calls server and the field stays null until then.
 */
public final class RankingCore {

    /**
     * Wraps "on_resp_" so that the score list of the response is cut down to "count" entries
     * starting at the 0-based "startIndex" (LGRanking passes startRank - 1) before the response is passed on.
     */
    private Predicate<ParsedResponse<List<ScoreWithId>>> filter_before_sending_to(
        final int count,
        final int startIndex,
        final Predicate<ParsedResponse<List<ScoreWithId>>> on_resp_) {


        // Stateless apart from the captured count, startIndex and on_resp, so each call trims the
        // list it receives independently.
        return new Predicate<ParsedResponse<List<ScoreWithId>>>() {
            @Override
            public boolean apply(final ParsedResponse<List<ScoreWithId>> resp) {
                final Optional<List<ScoreWithId>> curlists;
                // An absent list is passed on unchanged, so error responses keep their status and
                // message.
                if (!resp.data().isPresent()) {
                    curlists = resp.data();
                } else {
                    final List<ScoreWithId> dat_scores = resp.data().get();
                    // Both range ends are clamped. Example: size 10, startIndex 8, count 5 gives
                    // endIdx min(13,10)=10 and startIdx 8, so 2 entries. startIndex 12 gives
                    // startIdx min(12,10)=10, so an empty list. Count -3 with startIndex 2 gives
                    // endIdx max(-1,0)=0 and startIdx 0, so also empty.
                    Log.d(TAG, "make indexed list. oldlist(size:" + dat_scores.size() + ")" +
                        " startIdx:" + startIndex +
                        ", count:" + count);
                    // Keep the range inside the list even when startIndex is past its end
                    final int endIdx = Math.max(Math.min(startIndex + count, dat_scores.size()), 0);
                    final int startIdx = Math.min(Math.max(startIndex, 0), endIdx);
                    // subList is a view backed by dat_scores, not a copy.
                    final List<ScoreWithId> cur_data_list = dat_scores.subList(startIdx, endIdx);
                    curlists = Optional.of(cur_data_list);
                }


                // 新しいlist入りresponseを渡す
                final ParsedResponse<List<ScoreWithId>> newResp = ParsedResponse.create(
                    resp.httpCode(), curlists, resp.statusCode(), resp.statusMessage(), resp.e());
                // The wrapped predicate's own return value is ignored.
                on_resp_.apply(newResp);
                // Always reports false to the caller of this filter, whatever the wrapped
                // predicate returned.
                return false;
            }

            @Override
            public boolean equals(final Object obj) {
                // Identity comparison, the same as Object.equals.
                return super.equals(obj);
            }
        };
    }


    /**
     * Fetches ranked scores and trims them to count entries from startIndex, both on the async
     * listener path and on the returned value. gameToken must be non-null, since length() is
     * called on it. An empty token or a count of 0 fails early with an invalid-parameter message.
     * A negative count passes the check but yields an empty list through the filter.
     */
    public Optional<ParsedResponse<List<ScoreWithId>>> getSortedScoresData(
        final String transactionId,
        final String deviceId,
        final boolean isPrev,
        final int factor,
        final int startIndex,
        final int count,
        final String gameToken,
        final Predicate<ParsedResponse<List<ScoreWithId>>> on_resp) {

        LGEnsure.logParams(TAG, "getSortedScoresData"
            , "txid", transactionId
            , "gameToken", gameToken
            , "commonDeviceUUID", deviceId
            , "isPrev", isPrev
            , "factor", factor
            , "startIndex", startIndex
            , "count", count
        );
        // Parameter validation
        if (gameToken.length() == 0 || count == 0) {
            // Call on_resp with error messages.
            final ParsedResponse<List<ScoreWithId>> errResp =
                ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT,
                    SORTED_SCORES_ABSENT,
                    RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                    "Invalid parameter.",
                    ParsedResponse.NO_EXCEPTION);
            // The error goes to on_resp synchronously and is also returned, so callers see it
            // either way without any request being sent.
            on_resp.apply(errResp);
            return Optional.<ParsedResponse<List<ScoreWithId>>>of(errResp);
        }


        /* body for request */
        // Make request body and wrap with entity.
        final ReqGetScores param_body = new ReqGetScores();
        initReqBase(param_body, transactionId);
        // Only this request carries the access token, inside the factor parameter.
        param_body.setParam(new ReqFactorWithToken(factor, accessToken_));


        /* http send and notify */
        // Connection to async method.
        final HttpReqParams params =
            makeHttpReqParams(param_body, gameToken, deviceId);
        final String ctag = TAG + ">getSortedScoresData";
        // The listener given to the server wraps on_resp in the same trimming filter, so whatever
        // the server later delivers to it is already cut to the requested range.
        final Optional<Response> respFromNetwork = server.sendGetSortedScoresData(
            true, isPrev, factor, transactionId, params,
            ServerCommunicator.makeListener(
                ctag, RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                transactionId,
                SORTED_SCORES_ABSENT,
                GET_SORTED_SCORES_TYPE_TOKEN,
                gson, true,
                filter_before_sending_to(count, startIndex, on_resp)));
        // レスポンスコードが200・6003以外ならキャッシュから応答する
        final AtomicReference<ParsedResponse<List<ScoreWithId>>> result =
            new AtomicReference<ParsedResponse<List<ScoreWithId>>>();
        // Any code other than 200 or 6003 falls back to the cache; those two codes are parsed from
        // the network response itself.
        if (respFromNetwork.isPresent() &&
            respFromNetwork.get() != null &&
            respFromNetwork.get().code().longValue() != 200L &&
            respFromNetwork.get().code().longValue() != 6003L
            ) {
            // The cache key is chosen by isPrev and built from fresh params with the same headers
            // and body as the request sent, so both cached API types map to their own entries.
            Log.d(TAG, "get response from cache========= start");
            //キャッシュからデータを取り出して適用
            ServerCommunicator.parsingCachedResponse(TAG + ">getSortedScoresData3",
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                transactionId,
                SORTED_SCORES_ABSENT,
                GET_SORTED_SCORES_TYPE_TOKEN,
                gson, filter_before_sending_to(count, startIndex,
                new LGSetRefOnApply<>(result)
            )).recv(server.getResponseFromCache(isPrev
                    ? Server.RankingCachedApiType.getPrevSortedScoresData
                    : Server.RankingCachedApiType.getSortedScoresData,
                makeHttpReqParams(param_body, gameToken, deviceId)));
            Log.d(TAG, "get response from cache========= end");
        } else if (!respFromNetwork.isPresent()) {
            // No on_resp call happens here, only the returned value carries the "No response."
            // error.
            result.set(ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT,
                SORTED_SCORES_ABSENT,
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                "No response.",
                ParsedResponse.NO_EXCEPTION));
        } else {
            // The listener here gets false where the async one got true, and it stores the
            // filtered result through LGSetRefOnApply instead of calling on_resp.
            ServerCommunicator.makeListener(TAG + ">getSortedScoresData2",
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                transactionId,
                SORTED_SCORES_ABSENT,
                GET_SORTED_SCORES_TYPE_TOKEN,
                gson,
                false,
                filter_before_sending_to(count, startIndex,
                    new LGSetRefOnApply<>(result))
                    ).recv(respFromNetwork.get());
        }
        // result must have been set during one of the recv calls above, because Guava's
        // Optional.of rejects null.
        return Optional.of(result.get());
    }

    /** Converts sorted scores to ranking data by matching their mids with profiles */
    public static List<RankProfileWithScore> convertToRankingDataWithSortedScoresData(
        final RankProfile myProfile,
        final List<RankProfile> friendsList,
        final List<ScoreWithId> sortedScores) {
        // A null argument yields an empty list after its values are logged, rather than an
        // exception.
        if (myProfile == null || friendsList == null || sortedScores == null) {
            LGEnsure.logParams(TAG, "convertToRankingDataWithSortedScoresData",
                "profile", myProfile,
                "friendsList", friendsList,
                "sortedScores", sortedScores
            );
            return new ArrayList<RankProfileWithScore>();
        }
        Log.d(TAG, "is called. myProfile:" +
            myProfile.getDisplayName() +
            ", friendsList:" + friendsList.size() +
            ", sortedScores:" + sortedScores.size());
        // Output order follows sortedScores, not friendsList.
        final List<RankProfileWithScore> ret = new ArrayList<RankProfileWithScore>();

        // Map of [mid, profile]
        final Map<String, RankProfileWithScore> mid_to_prof = new HashMap<String, RankProfileWithScore>();
        {
            // for friends
            for (final RankProfile profile : friendsList) {
                // Friends start at score 0.0; if two friends share a mid, the later one replaces
                // the earlier in the map.
                mid_to_prof.put(profile.getMid(), new RankProfileWithScore(profile, 0.0));
            }
        }

        // For each score, search the profile by Mid
        for (final ScoreWithId scoreWithId : sortedScores) {
            // Example: friends A and B, own mid M, scores [B:50, M:40, X:30, A:20] gives [B(50),
            // M(40), A(20)]. X matches neither a friend nor the player, so it is logged and
            // dropped.
            final RankProfileWithScore mid_found_prof =
                mid_to_prof.get(scoreWithId.getMid());
            // Own mid is only checked after the friend lookup fails, so if myProfile's mid is also
            // in friendsList the friend entry is used.
            if (mid_found_prof == null) {
                // Matchするものがなかった場合, Mid==me.Mid ならprofileを登録する
                if (scoreWithId.getMid().equals(myProfile.getMid())) {
                    Log.d(TAG, "add my profile to ranking");
                    // Add profile
                    ret.add(new RankProfileWithScore(
                        myProfile, scoreWithId.getCurScoreBest().doubleValue()));
                } else {
                    Log.d(TAG, "could not match score with a friend, listed mid: " + scoreWithId.getMid());
                }
                // Unmatched and own-profile scores skip the shared-map update below.
                continue;
            }
            // Scoreの値を書き込んで結果に追加
            mid_found_prof.setCurScoreBest(scoreWithId.getCurScoreBest());
            // The map holds one object per mid, so a mid listed twice in sortedScores adds the
            // same object twice and both entries show the later score.
            ret.add(mid_found_prof);
        }

        Log.d(TAG, "convertToRankingDataWithSortedScoresData finished. retList.size:" + ret.size());
        return ret;
    }

    private Map<String, String> makeHeaders(String gameToken, String commonDeviceUUID) {
        // Starts from a copy of base_headers so the shared map is never changed; the four headers
        // below overwrite any base entries with the same name.
        final Map<String, String> headers = new HashMap<String, String>(base_headers);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("Content-Type", "application/json");
        headers.put("X-Linegame-AppId", appId_);
        headers.put("X-Linegame-DeviceId", commonDeviceUUID);
        return headers;
    }

    /**
     * Serializes param_body at call time, so building it twice from an unchanged body, as the
     * fetch methods do for the cache key, gives the same entity.
     */
    private HttpReqParams makeHttpReqParams(final ReqBase param_body,
                                            final String gameToken, String commonDeviceUUID) {
        final HttpReqParams params = new HttpReqParams();
        params.setHeaders(makeHeaders(gameToken, commonDeviceUUID));
        params.setEntity(LGEnsure.notNull(gson.toJson(param_body), ""));
        Log.d(TAG, "Entity:" + params.getEntity());
        return params;
    }

    /**
     * Mutates and returns the same object; callers ignore the return value and keep using their
     * own reference.
     */
    private ReqBase initReqBase(final ReqBase reqBase, final String transactionId) {
        reqBase.setTxid(transactionId);
        reqBase.setAppId(appId_);
        reqBase.setCountryCode(countryCode_);
        reqBase.setAcceptLanguage(acceptLanguage_);
        return reqBase;
    }


    /**
     * Used both as the empty data of error responses and as the default data handed to the
     * metadata listeners.
     */
    private static Optional<List<RankingMetaInfo>> METADATA_ABSENT =
        Optional.<List<RankingMetaInfo>>absent();
    /**
     * Tells Gson to parse metadata replies into ResGetRankingMetaInfo.
     */
    private static TypeToken<ResGetRankingMetaInfo> GET_RANKING_META_TYPE_TOKEN =
        new TypeToken<ResGetRankingMetaInfo>() {
        };

    /**
     * Same flow as getSortedScoresData without trimming: on_resp gets the async result unchanged,
     * and the synchronous parse fills result. Only an empty gameToken is rejected, with
     * ERROR_INVALID_PARAMETER.
     */
    public Optional<ParsedResponse<List<RankingMetaInfo>>> getRankingMetaInfo(
        final String transactionId,
        final String commonDeviceUUID,
        final String gameToken,
        final Predicate<ParsedResponse<List<RankingMetaInfo>>> on_resp) {

        LGEnsure.logParams(TAG, "getRankingMetaInfo",
            "txid", transactionId,
            "gameToken", gameToken,
            "commonDeviceUUID", commonDeviceUUID
        );
        // Parameter validation
        if (gameToken.length() == 0) {
            // Call on_resp with error messages.
            final ParsedResponse<List<RankingMetaInfo>> errResp =
                ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT, METADATA_ABSENT,
                    RankingConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.",
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(errResp);
            return Optional.<ParsedResponse<List<RankingMetaInfo>>>of(errResp);
        }

        /* body for request */
        // Make request body and wrap with entity.
        final ReqBase param_body = new ReqBase();
        initReqBase(param_body, transactionId);

        // Make request object
        final HttpReqParams params = makeHttpReqParams(param_body, gameToken, commonDeviceUUID);

        String ctag = TAG + ">getRankingMetaInfo";
        // The first argument here is false, where the sorted-scores and set-score calls pass true.
        final Optional<Response> respFromNetwork =
            server.sendRankingMetaInfo(false, transactionId, params,
                ServerCommunicator.makeListener(
                    ctag, RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                    transactionId,
                    METADATA_ABSENT,
                    GET_RANKING_META_TYPE_TOKEN,
                    gson, true, on_resp));
        final AtomicReference<ParsedResponse<List<RankingMetaInfo>>> result =
            new AtomicReference<ParsedResponse<List<RankingMetaInfo>>>();

        // レスポンスコードが200・6003以外ならキャッシュから応答する
        if (respFromNetwork.isPresent() &&
            respFromNetwork.get() != null &&
            respFromNetwork.get().code().longValue() != 200L &&
            respFromNetwork.get().code().longValue() != 6003L) {
            // Rebuilds the params with the same body and headers to look up the cached
            // getRankingMetaInfo reply.
            Log.d(TAG, "get response from cache========= start");
            //キャッシュからデータを取り出して適用
            ServerCommunicator.parsingCachedResponse(TAG + ">getRankingMetaInfo3",
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                transactionId,
                METADATA_ABSENT,
                GET_RANKING_META_TYPE_TOKEN,
                gson, new LGSetRefOnApply<>(result)).recv(server.getResponseFromCache(
                Server.RankingCachedApiType.getRankingMetaInfo,
                makeHttpReqParams(param_body, gameToken, commonDeviceUUID)));
            Log.d(TAG, "get response from cache========= end");
        } else if (!respFromNetwork.isPresent()) {
            // The absent case is answered with a fixed error and does not reach on_resp.
            result.set(ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT,
                METADATA_ABSENT,
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                "No response.",
                ParsedResponse.NO_EXCEPTION));
        } else {
            // Network replies with code 200 or 6003 are parsed here straight into result.
            ServerCommunicator.makeListener(TAG + ">getRankingMetaInfo2",
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                transactionId,
                METADATA_ABSENT,
                GET_RANKING_META_TYPE_TOKEN,
                gson, false,
                new LGSetRefOnApply<>(result)
            ).recv(respFromNetwork.get());
        }
        // Relies on result having been set above, since Optional.of rejects null.
        return Optional.of(result.get());
    }


    /**
     * Empty data used by getMyScore for errors and as the listener default.
     */
    private static Optional<List<Score>> SCORE_ABSENT =
        Optional.<List<Score>>absent();
    private static TypeToken<ResGetScore> GET_SCORE_TYPE_TOKEN
        = new TypeToken<ResGetScore>() {
    };

    /**
     * Fetches the player's own scores for the given factors, with the same validation, cache
     * fallback and return flow as getRankingMetaInfo. A null factor list is logged as size -1 and
     * still put into the body.
     */
    public Optional<ParsedResponse<List<Score>>> getMyScore(
        final String transactionId,
        final String commonDeviceUUID,
        final List<ReqFactor> factor,
        final String gameToken,
        final Predicate<ParsedResponse<List<Score>>> on_resp) {

        LGEnsure.logParams(TAG, "getMyScore",
            "txid", transactionId,
            "gameToken", gameToken,
            "commonDeviceUUID", commonDeviceUUID,
            "factor.size", factor == null ? -1 : factor.size()
        );
        // Parameter validation
        if (gameToken.length() == 0) {
            // Call on_resp with error messages.
            final ParsedResponse<List<Score>> errResp =
                ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT, SCORE_ABSENT,
                    RankingConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.",
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(errResp);
            return Optional.<ParsedResponse<List<Score>>>of(errResp);
        }


        /* body for request */
        // Make request body and wrap with entity.
        final ReqGetScore param_body = new ReqGetScore();
        initReqBase(param_body, transactionId);
        // The factor list goes into the body as given, without copying or checking its entries.
        param_body.setParams(factor);


        /* http send and notify */
        // Connection to async method.
        Log.d(TAG, "=========call server request start=========");
        final HttpReqParams params = makeHttpReqParams(param_body, gameToken, commonDeviceUUID);
        String ctag = TAG + ">getMyScore";
        // on_resp is wired only to this async listener; the synchronous parse below stores into
        // result instead.
        final Optional<Response> response =
            server.sendGetScore(false, transactionId, params,
                ServerCommunicator.makeListener(
                    ctag, RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                    transactionId,
                    SCORE_ABSENT,
                    GET_SCORE_TYPE_TOKEN,
                    gson, true, on_resp));
        Log.d(TAG, "=========call server request end=========");

        // レスポンスコードが200・6003以外ならキャッシュから応答する
        final AtomicReference<ParsedResponse<List<Score>>> result =
            new AtomicReference<ParsedResponse<List<Score>>>();
        // Same 200 and 6003 rule: any other code triggers the cached getScore reply.
        if (response.isPresent() && response.get() != null
            && response.get().code().longValue() != 200L
            && response.get().code().longValue() != 6003L) {
            Log.d(TAG, "get response from cache========= start");
            //キャッシュからデータを取り出して適用
            ServerCommunicator.parsingCachedResponse(TAG + ">getMyScore3",
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                transactionId,
                SCORE_ABSENT,
                GET_SCORE_TYPE_TOKEN,
                gson, new LGSetRefOnApply<>(result)
            ).recv(server.getResponseFromCache(
                Server.RankingCachedApiType.getScore,
                makeHttpReqParams(param_body, gameToken, commonDeviceUUID)));
            Log.d(TAG, "get response from cache========= end");
        } else if (!response.isPresent()) {
            // Only the returned value carries this error.
            result.set(ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT,
                SCORE_ABSENT,
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                "No response.",
                ParsedResponse.NO_EXCEPTION));
        } else {
            Log.d(TAG, "get response from server response start");
            // network response
            ServerCommunicator.makeListener(TAG + ">getMyScore2",
                RankingConstants.ERROR_RECEIVED_EMPTY_RANKING_DATA,
                transactionId,
                SCORE_ABSENT,
                GET_SCORE_TYPE_TOKEN,
                gson, false,
                new LGSetRefOnApply<>(result)
            ).recv(response.get());
            Log.d(TAG, "get response from server response end");
        }
        // Relies on result having been set above, since Optional.of rejects null.
        return Optional.of(result.get());
    }


    /**
     * Tells Gson to parse set-score replies into ResSetScore.
     */
    private static TypeToken<ResSetScore> SET_SCORE_TYPE_TOKEN =
        new TypeToken<ResSetScore>() {
        };

    /**
     * Uploads scores. Unlike the fetch methods, it has no cache fallback: any present response,
     * whatever its code, is parsed directly. inputScoreWithFactorType must be non-null because
     * size() is called on it, and an empty list or empty token fails early.
     */
    public Optional<ParsedResponse<String>> setMyScore(
        final String transactionId,
        final String commonDeviceUUID,
        final List<ReqScoreDataWithFactorType> inputScoreWithFactorType,
        final String gameToken,
        final Predicate<ParsedResponse<String>> on_resp) {

        LGEnsure.logParams(TAG, "setMyScore",
            "txid", transactionId,
            "gameToken", gameToken,
            "commonDeviceUUID", commonDeviceUUID,
            "inputScoreWithFactorType.size", inputScoreWithFactorType == null ? -1 : inputScoreWithFactorType.size()
        );
        // Parameter validation
        if (gameToken.length() == 0 || inputScoreWithFactorType.size() == 0) {
            final ParsedResponse<String> resp =
                ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class),
                    RankingConstants.ERROR_INVALID_PARAMETER,
                    "Invalid parameter.",
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.<ParsedResponse<String>>of(resp);
        }

        // 指定したファクタの型を入れて変形する
        final List<ReqScoreData> inputScore = new ArrayList<ReqScoreData>(inputScoreWithFactorType.size());
        // Only factor and score are copied into each ReqScoreData, in input order.
        for (final ReqScoreDataWithFactorType v : inputScoreWithFactorType) {
            inputScore.add(new ReqScoreData(v.getFactor(), v.getScore()));
        }

        /* body for request */
        // Make request body and wrap with entity.
        final ReqPutScore param_body = new ReqPutScore();
        initReqBase(param_body, transactionId);
        param_body.setParams(inputScore);


        /* http send and notify */
        // Connection to async method.
        final HttpReqParams params = makeHttpReqParams(param_body, gameToken, commonDeviceUUID);
        String ctag = TAG + ">setMyScore";
        // Uses RESPONSE_DONT_CONTAIN_DATA_FIELD as the error code and a no-data String default, as
        // the reply is not expected to carry a data list.
        final Optional<Response> response = server.sendSetScore(true, transactionId, params,
            ServerCommunicator.makeListener(
                ctag, RankingConstants.RESPONSE_DONT_CONTAIN_DATA_FIELD,
                transactionId,
                ParsedResponse.noData(String.class),
                SET_SCORE_TYPE_TOKEN,
                gson, false, on_resp));

        final AtomicReference<ParsedResponse<String>> result = new AtomicReference<ParsedResponse<String>>();
        // Returns straight away without calling on_resp and without touching result.
        if (!response.isPresent()) {
            return Optional.<ParsedResponse<String>>of(
                ParsedResponse.create(RankingConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class),
                    RankingConstants.RESPONSE_DONT_CONTAIN_DATA_FIELD,
                    "No response.",
                    ParsedResponse.NO_EXCEPTION));
        }

        ctag = TAG + ">setMyScore2";
        // Parses the reply synchronously into result whatever its HTTP code.
        ServerCommunicator.makeListener(ctag, RankingConstants.RESPONSE_DONT_CONTAIN_DATA_FIELD,
            transactionId,
            ParsedResponse.noData(String.class),
            SET_SCORE_TYPE_TOKEN,
            gson, false,
            new LGSetRefOnApply<>(result)
        ).recv(response.get());
        return Optional.of(result.get());
    }


    /**
     * Empty data used by getSortedScoresData for errors and as the listener default.
     */
    private static Optional<List<ScoreWithId>> SORTED_SCORES_ABSENT =
        Optional.<List<ScoreWithId>>absent();
    /**
     * Tells Gson to parse sorted-score replies into ResGetSortedScoresWithId.
     */
    private static TypeToken<ResGetSortedScoresWithId> GET_SORTED_SCORES_TYPE_TOKEN =
        new TypeToken<ResGetSortedScoresWithId>() {
        };

    ///////////////////////////////////////////////////////////////

    private static final String TAG = "RankingCore";

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    ///////////////////////////////////////////////////////////////

    private volatile String accessToken_ = "";

    /**
     * Written by setServer and read by every request method; volatile makes the assignment visible
     * to other threads.
     */
    private volatile Server server;

    ///////////////////////////////////////////////////////////////

    private Map<String, String> base_headers = ImmutableMap.of();

    /**
     * Sent in every request body through initReqBase and, for appId_, also as a header.
     */
    private final String appId_;
    private final String countryCode_;
    private final String acceptLanguage_;
    /**
     * The URL and the two timeouts below are only used to configure the Server in setServer.
     */
    private final String serverUrl_;
    private final int connectionTimeout_;
    private final int asyncWaitTimeout_;

    ///////////////////////////////////////////////////////////////

    RankingCore(
        final String serverUrl,
        final int connectionTimeout,
        final int asyncWaitTimeout,
        final String userId,
        final String accessToken,
        final String appId,
        final String countryCode,
        final String acceptLanguage) {
        // Logs every argument, plus the library version, before storing them.
        LGEnsure.logParams(TAG, "new RankingCore",
            "serverUrl", serverUrl,
            "connectionTimeout", connectionTimeout,
            "asyncWaitTimeout", asyncWaitTimeout,
            "userId", userId,
            "accessToken", accessToken,
            "appId", appId,
            "countryCode", countryCode,
            "acceptLanguage", acceptLanguage,
            "version", RankingConstants.getVersion()
        );
        this.appId_ = appId;
        this.countryCode_ = countryCode;
        this.acceptLanguage_ = acceptLanguage;
        this.accessToken_ = accessToken;
        this.serverUrl_ = serverUrl;
        this.connectionTimeout_ = connectionTimeout;
        this.asyncWaitTimeout_ = asyncWaitTimeout;
    }

    /**
     * Configures the server with the stored URL and timeouts before publishing it, so request
     * methods never see an unconfigured Server through this field.
     */
    void setServer(Server server) {

        // Initialize informations of server.
        server.setServerInfo(serverUrl_, connectionTimeout_, asyncWaitTimeout_);
        this.server = server;
    }
}
