/*
 * Checks that PresentCore passes the server's error statuses through to callers of sendPresent and
 * acceptPresent. A user is logged in and verified on a separately built auth core, and the game
 * token that login returns is given to each present call. PresentModule is added onto its own
 * graph with the same proxy URL and app id.
 */
package com.linecorp.game.present.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.common.base.Predicates;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.GameModules;
import com.linecorp.game.network.android.http.domain.ParsedResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The present module as LGPresent uses it (through PresentModule, with game tokens from the auth module).
 */
@RunWith(RobolectricTestRunner.class)
public class PresentCoreTest {

    private static final String APP = "presentTestApp";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AuthAdapterCore auth = GameModules.auth(app, APP);
    private final PresentCore present = GameModules.graph(app)
        .plus(new PresentModule(GameModules.PROXY_URL, 10000, 3000, APP, "JP", "ja")).get(PresentCore.class);

    @Test
    public void theServersErrorStatusReachesTheCaller() {
        // sender is the game token returned by login, passed as the token argument of both calls.
        String sender = GameModules.login(auth, "u-present-c");

        // An unknown content id gives status 4040 and no data; accepting a present id that is not
        // pending gives 4042.
        ParsedResponse<String> unknown = present.sendPresent("tx7", "dev", sender, "no-such-content", "u-present-d",
            Predicates.alwaysTrue()).get();
        assertEquals(4040L, unknown.statusCode().longValue());
        assertFalse(unknown.data().isPresent());

        ParsedResponse<String> notPending = present.acceptPresent("tx8", "dev", sender, "p-none",
            Predicates.alwaysTrue()).get();
        assertEquals(4042L, notPending.statusCode().longValue());
    }
}
