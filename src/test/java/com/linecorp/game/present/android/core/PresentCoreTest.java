package com.linecorp.game.present.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.common.base.Predicates;
import com.google.gson.JsonElement;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.GameModules;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.present.android.domain.ReceivedPresent;

import java.util.List;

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
    public void aSentPresentIsCountedListedAndAccepted() {
        String sender = GameModules.login(auth, "u-present-a");
        String receiver = GameModules.login(auth, "u-present-b");

        String id = present.sendPresent("tx1", "dev", sender, "heart1", "u-present-b", Predicates.alwaysTrue())
            .get().data().get();

        assertEquals(1L, present.getPendingCount("tx2", "dev", receiver, Predicates.alwaysTrue())
            .get().data().get().getUser());
        PendingList box = present.getPendingList("tx3", "dev", receiver, 0, 10, Predicates.alwaysTrue())
            .get().data().get();
        assertEquals(1, box.getUser().size());
        ReceivedPresent received = box.getUser().get(0);
        assertEquals(id, received.getId());
        assertEquals("heart1", received.getContentId());
        assertEquals("u-present-a", received.getFrom());

        String accepted = present.acceptPresent("tx4", "dev", receiver, id, Predicates.alwaysTrue()).get().data().get();
        assertTrue(accepted.contains("\"contentId\":\"heart1\""));
        assertEquals(0L, present.getPendingCount("tx5", "dev", receiver, Predicates.alwaysTrue())
            .get().data().get().getUser());

        List<PresentMeta<JsonElement>> metas = present.getPresentMetadata("tx6", "dev", receiver, "@all",
            Predicates.alwaysTrue()).get().data().get();
        assertEquals(2, metas.size());
        assertEquals("heart1", metas.get(0).getContentId());
        assertEquals("heart", metas.get(0).getSourceData().getAsJsonObject().get("item").getAsString());
    }

    @Test
    public void theServersErrorStatusReachesTheCaller() {
        String sender = GameModules.login(auth, "u-present-c");

        ParsedResponse<String> unknown = present.sendPresent("tx7", "dev", sender, "no-such-content", "u-present-d",
            Predicates.alwaysTrue()).get();
        assertEquals(4040L, unknown.statusCode().longValue());
        assertFalse(unknown.data().isPresent());

        ParsedResponse<String> notPending = present.acceptPresent("tx8", "dev", sender, "p-none",
            Predicates.alwaysTrue()).get();
        assertEquals(4042L, notPending.statusCode().longValue());
    }
}
