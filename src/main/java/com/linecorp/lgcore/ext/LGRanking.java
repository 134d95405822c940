/*
 * Wraps RankingCore ranking requests for Dagger injection. Each public method logs its arguments
 * under TAG, then hands the caller's callback and a Function to Helper.bind, or to
 * Helper.bind_keep_parsedresponse for setMyScore. The Function receives a PredicateAndGameToken
 * and forwards the method's captured arguments, plus that argument's game token and predicate, to
 * the matching RankingCore call, returning its Optional ParsedResponse. The nested Module builds
 * one singleton instance from an injected RankingCore.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.LGEnsure;
import dagger.Provides;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

public class LGRanking {
    /**
     * Fully qualified class name, used as the log tag by every logParams call here.
     */
    private static final String TAG = LGRanking.class.getName();

    /**
     * Set once at construction; every request method delegates to it from inside its Function.
     */
    final RankingCore core;
    
    /**
     * Package-private, so code outside this package obtains instances through
     * Module.providesLGRanking.
     */
    LGRanking(RankingCore core) {
        this.core = core;
    }
    
    /**
     * 랭킹에 등록된 데이터를 리스트 형태로 가져온다.
     * 
     * @param txid
     *          트랜젝션 아이디.
     *          
     * @param commonDeviceUUID
     * 
     *          플랫폼이 부여한 uuid. credential 정보로 사용됨.
     * @param factor
     *          랭킹 데이터가 동작하는 구분자.
     *          
     * @param startRank
     *          조회를 시작하는 랭킹(1부터 시작)
     *          
     * @param count
     *          가져오고자 하는 데이터의 수.
     */
    public Optional<List<ScoreWithId>> getSortedScores(
            final String txid,
            final String commonDeviceUUID,
            final int    factor,
            final int    startRank,
            final int    count,
            Callback<List<ScoreWithId>> on_resp
    ) {
        // Logs each argument as a name followed by its value, under the method name.
        LGEnsure.logParams(TAG, "getSortedScores",
                           "txid", txid,
                           "commonDeviceUUID", commonDeviceUUID,
                           "start", startRank, "count", count,
        				   "on_resp", on_resp);
        // Helper.bind receives the callback, an empty ArrayList of capacity 0 and the Function
        // that performs the request; its Optional is returned unchanged.
        return Helper.bind(on_resp, new ArrayList<ScoreWithId>(0),
                new Function<PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>>,
                             Optional<ParsedResponse<List<ScoreWithId>>>>() {
                    @Override
                    public Optional<ParsedResponse<List<ScoreWithId>>> apply(
                            PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>> parsedResponse
                    ) {
                        // The third argument false is the only difference from
                        // getPrevSortedScores, which passes true. startRank is 1-based and is
                        // converted: 1 becomes 0, 10 becomes 9, and 0 or any negative value
                        // becomes 0, so the value passed is never negative.
                        return core.getSortedScoresData(
                                txid,
                                commonDeviceUUID, false, factor, startRank >= 1 ? startRank - 1 : 0, count,
                                parsedResponse.gameToken(), parsedResponse.predicate()
                                    
                        );
                    }
                }
        );
    }

    /**
     * 랭킹에 등록된 데이터를 리스트 형태로 가져온다. (prev 방향)
     * 
     * @param txid
     *          트랜젝션 아이디.
     *          
     * @param commonDeviceUUID
     * 
     *          플랫폼이 부여한 uuid. credential 정보로 사용됨.
     * @param factor
     *          랭킹 데이터가 동작하는 구분자.
     *          
     * @param startRank
     *          조회를 시작하는 랭킹(1부터 시작)
     *          
     * @param count
     *          가져오고자 하는 데이터의 수.
     */
    public Optional<List<ScoreWithId>> getPrevSortedScores(
            final String txid,
            final String commonDeviceUUID,
            final int    factor,
            final int    startRank,
            final int    count,
            Callback<List<ScoreWithId>> on_resp
    ) {
        LGEnsure.logParams(TAG, "getPrevSortedScores",
                           "txid", txid,
                           "commonDeviceUUID", commonDeviceUUID,
                           "start", startRank, "count", count,
				           "on_resp", on_resp);
        return Helper.bind(on_resp, new ArrayList<ScoreWithId>(0),
                new Function<PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>>,
                             Optional<ParsedResponse<List<ScoreWithId>>>>() {
                    @Override
                    public Optional<ParsedResponse<List<ScoreWithId>>> apply(
                            PredicateAndGameToken<ParsedResponse<List<ScoreWithId>>> parsedResponse
                    ) {
                        // Passes true where getSortedScores passes false, selecting the prev
                        // direction; the same startRank conversion applies, for example 5 becomes
                        // 4 and -3 becomes 0.
                        return core.getSortedScoresData(
                                txid,
                                commonDeviceUUID, true, factor, startRank >= 1 ? startRank - 1 : 0, count,
                                parsedResponse.gameToken(), parsedResponse.predicate()
                                    
                        );
                    }
                }
        );
    }

    /**
     * 자신의 랭킹을 조회한다.
     * 
     * @param txid
     *          트랜젝션 아이디.
     * @param commonDeviceUUID
     *          플랫폼이 부여한 uuid. credential 정보로 사용됨.
     */
    @SuppressWarnings("null")
    public Optional<List<Score>> getMyScore(
            final String txid,
            final String commonDeviceUUID,
            final List<ReqFactor> ls,
            Callback<List<Score>> on_resp
    ) {
        LGEnsure.logParams(TAG, "getMyScore",
                           "txid", txid,
                           "commonDeviceUUID", commonDeviceUUID,
                           "ls", ls,
        				   "on_resp", on_resp);
        // Same wiring as the sorted-score methods, with an empty Score list as the value handed to
        // Helper.bind.
        return Helper.bind(on_resp, new ArrayList<Score>(0),
                new Function<PredicateAndGameToken<ParsedResponse<List<Score>>>,
                             Optional<ParsedResponse<List<Score>>>>() {
                    @Override
                    public Optional<ParsedResponse<List<Score>>> apply(
                            PredicateAndGameToken<ParsedResponse<List<Score>>> parsedResponse
                    ) {
                        // Only txid, the UUID and the factor list ls are captured; the game token
                        // and predicate come from the Function's argument on each call.
                        return core.getMyScore(
                                txid, commonDeviceUUID, ls,
                                parsedResponse.gameToken(), parsedResponse.predicate()
                        );
                    }
                }
        );
    }

    /**
     * 랭킹 메타 정보를 조회한다
     * 
     * @param txid
     *          트랜젝션 아이디.
     * @param commonDeviceUUID
     *          플랫폼이 부여한 uuid. credential 정보로 사용됨.
     */
    public Optional<List<RankingMetaInfo>> getMetadata(
            final String txid,
            final String commonDeviceUUID,
            Callback<List<RankingMetaInfo>> on_resp
    ) {
        LGEnsure.logParams(TAG, "getMetadata",
                           "txid", txid,
                           "commonDeviceUUID", commonDeviceUUID,
                           "on_resp", on_resp);
        // Metadata needs no factor or range, so the Function forwards only txid and the UUID
        // besides the token and predicate.
        return Helper.bind(on_resp, new ArrayList<RankingMetaInfo>(0),
                new Function<PredicateAndGameToken<ParsedResponse<List<RankingMetaInfo>>>,
                             Optional<ParsedResponse<List<RankingMetaInfo>>>>() {
                    @Override
                    public Optional<ParsedResponse<List<RankingMetaInfo>>> apply(
                            PredicateAndGameToken<ParsedResponse<List<RankingMetaInfo>>> parsedResponse
                    ) {
                        return core.getRankingMetaInfo(
                                txid, commonDeviceUUID,
                                parsedResponse.gameToken(), parsedResponse.predicate()
                        );
                    }
                }
        );
    }

    /**
     * 랭킹에 스코어를 등록한다.
     * 
     * @param txid
     *          트랜젝션 아이디.
     * @param commonDeviceUUID
     *          플랫폼이 부여한 uuid. credential 정보로 사용됨.
     * @param inputScoreWithFactorType
     *          ReqScoreDataWithFactorType 리스트.
     * @return ParsedResponse 형태의 서버 응답
     */
    @SuppressWarnings("null")
    public Optional<ParsedResponse<String>> setMyScore(
            final String txid,
            final String commonDeviceUUID,
            final List<ReqScoreDataWithFactorType> inputScoreWithFactorType,
            Callback<ParsedResponse<String>> on_resp
    ) {
        LGEnsure.logParams(TAG, "setMyScore",
                           "txid", txid,
                           "commonDeviceUUID", commonDeviceUUID,
                           "inputScoreWithFactorType", inputScoreWithFactorType,
                           "on_resp", on_resp);

        // Uses bind_keep_parsedresponse with no empty default, and its callback takes the
        // ParsedResponse<String> itself, unlike the other methods whose callbacks take a list.
        return Helper.bind_keep_parsedresponse(
            on_resp,
            new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
                @Override
                public Optional<ParsedResponse<String>> apply(PredicateAndGameToken<ParsedResponse<String>> parsedResponse) {
                	// Forwards the score list exactly as given; empty or null lists are not
                	// checked here.
                	return core.setMyScore(
	                    txid, commonDeviceUUID, inputScoreWithFactorType,
	                    parsedResponse.gameToken(), parsedResponse.predicate());
                }
            }
        );
    }

    /**
     * complete = false lets the module depend on RankingCore, which it does not provide itself;
     * library = true keeps its binding from being reported as unused.
     */
    @dagger.Module(
            complete = false,
            injects = LGRanking.class,
            library = true
    )
    public static class Module {
        @Provides @Singleton LGRanking providesLGRanking(RankingCore core) {
            return new LGRanking(core);
        }
    }
}
