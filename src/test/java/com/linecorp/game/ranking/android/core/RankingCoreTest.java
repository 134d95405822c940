/*
 * Checks RankingCore's getMyScore for a user who has no score yet. The server's reply carries no
 * data, and the core reports this as status 131089 with absent data. The user is logged in and
 * verified through a separately built auth core, and the game token it returns is passed to the
 * ranking call.
 */
package com.linecorp.game.ranking.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.common.base.Predicates;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.authadapter.android.core.GameModules;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.Score;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ranking module as LGRanking uses it (through RankingModule, with the game token from the auth module).
 */
@RunWith(RobolectricTestRunner.class)
public class RankingCoreTest {

    private static final String APP = "rankingTestApp";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aScoreReplyWithoutDataIsAnErrorStatusAndTheCallerIsHandedNoData() {
        String me = GameModules.login(GameModules.auth(app, APP), "u-rank-c");
        // RankingModule is added onto its own graph; its empty string and access token arguments
        // are passed as given.
        RankingCore ranking = GameModules.graph(app).plus(new RankingModule(GameModules.PROXY_URL, 10000, 1000, "",
            "line-access-token", APP, "JP", "ja")).get(RankingCore.class);
        // as NativeSDKCaller reads them from Unity's JSON
        List<ReqFactor> factors = new Gson().fromJson("[{\"factor\":9}]", new TypeToken<List<ReqFactor>>() {}.getType());

        // no score yet: the server sends no data
        ParsedResponse<List<Score>> none = ranking.getMyScore("tx8", "dev", factors, me, Predicates.alwaysTrue()).get();
        // get() assumes a response was returned; its status is the error code, and data stays
        // absent.
        assertEquals(131089L, none.statusCode().longValue());
        assertFalse(none.data().isPresent());
    }
}
