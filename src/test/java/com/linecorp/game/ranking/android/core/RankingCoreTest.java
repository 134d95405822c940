package com.linecorp.game.ranking.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.common.base.Predicates;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.GameModules;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GameEndpoints;

/**
 * The ranking module as LGRanking uses it (through RankingModule, with the game token from the auth module).
 */
@RunWith(RobolectricTestRunner.class)
public class RankingCoreTest {

    private static final String APP = "rankingTestApp";
    private static final Gson GSON = new Gson();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AuthAdapterCore auth = GameModules.auth(app, APP);

    private RankingCore ranking(String appId, int asyncWaitTimeout) {
        return GameModules.graph(app).plus(new RankingModule(GameModules.PROXY_URL, 10000, asyncWaitTimeout, "",
            "line-access-token", appId, "JP", "ja")).get(RankingCore.class);
    }

    /** as NativeSDKCaller reads them from Unity's JSON */
    private static List<ReqScoreDataWithFactorType> scores(String json) {
        return GSON.fromJson(json, new TypeToken<List<ReqScoreDataWithFactorType>>() {}.getType());
    }

    private static List<ReqFactor> factors(String json) {
        return GSON.fromJson(json, new TypeToken<List<ReqFactor>>() {}.getType());
    }

    @Test
    public void mySetScoreShowsInMyScoreTheSortedScoresAndTheMetaInfo() {
        String other = GameModules.login(auth, "u-rank-b");
        String me = GameModules.login(auth, "u-rank-a");
        RankingCore ranking = ranking(APP, 3000);

        ranking.setMyScore("tx1", "dev", scores("[{\"factor\":7,\"score\":500}]"), other, Predicates.alwaysTrue());
        ParsedResponse<String> set = ranking.setMyScore("tx2", "dev", scores("[{\"factor\":7,\"score\":300}]"), me,
            Predicates.alwaysTrue()).get();
        assertEquals(0L, set.statusCode().longValue());
        ranking.setMyScore("tx3", "dev", scores("[{\"factor\":7,\"score\":200}]"), me, Predicates.alwaysTrue());

        List<Score> mine = ranking.getMyScore("tx4", "dev", factors("[{\"factor\":7}]"), me, Predicates.alwaysTrue())
            .get().data().get();
        assertEquals(1, mine.size());
        assertEquals(300d, mine.get(0).getCurScoreBest(), 0);
        assertEquals(7, mine.get(0).getFactor());

        // LGRanking asks from rank 1 with startRank - 1
        List<ScoreWithId> top = ranking.getSortedScoresData("tx5", "dev", false, 7, 0, 2, me,
            Predicates.alwaysTrue()).get().data().get();
        assertEquals(2, top.size());
        assertEquals("u-rank-b", top.get(0).getMid());
        assertEquals(500d, top.get(0).getCurScoreBest(), 0);
        assertEquals("u-rank-a", top.get(1).getMid());
        List<ScoreWithId> second = ranking.getSortedScoresData("tx6", "dev", false, 7, 1, 1, me,
            Predicates.alwaysTrue()).get().data().get();
        assertEquals(1, second.size());
        assertEquals("u-rank-a", second.get(0).getMid());

        List<RankingMetaInfo> meta = ranking.getRankingMetaInfo("tx7", "dev", me, Predicates.alwaysTrue())
            .get().data().get();
        assertEquals(1, meta.size());
        assertEquals(7, meta.get(0).getFactor());
    }

    @Test
    public void aReplyWithoutDataIsAnErrorAndALateReplyIsAnsweredFromTheCache() throws Exception {
        String me = GameModules.login(auth, "u-rank-c");
        RankingCore ranking = ranking(APP + "2", 1000);

        // no score yet: the server sends no data
        ParsedResponse<List<Score>> none = ranking.getMyScore("tx8", "dev", factors("[{\"factor\":9}]"), me,
            Predicates.alwaysTrue()).get();
        assertEquals(131089L, none.statusCode().longValue());
        assertFalse(none.data().isPresent());

        ranking.setMyScore("tx9", "dev", scores("[{\"factor\":9,\"score\":42}]"), me, Predicates.alwaysTrue());
        assertEquals(42d, ranking.getMyScore("tx10", "dev", factors("[{\"factor\":9}]"), me,
            Predicates.alwaysTrue()).get().data().get().get(0).getCurScoreBest(), 0);

        BlockingQueue<ParsedResponse<List<Score>>> late = new LinkedBlockingQueue<>();
        GameEndpoints.setDelayMillis(1500);
        try {
            ParsedResponse<List<Score>> cached = ranking.getMyScore("tx11", "dev", factors("[{\"factor\":9}]"), me,
                late::add).get();
            assertEquals(42d, cached.data().get().get(0).getCurScoreBest(), 0);
            assertEquals(42d, late.poll(5, TimeUnit.SECONDS).data().get().get(0).getCurScoreBest(), 0);
        } finally {
            GameEndpoints.setDelayMillis(0);
        }
    }
}
