/*
 * Checks that PushAdapterCore registers the device's push info only when that info changes. The
 * first call posts to /push/v1/device, an identical repeat posts nothing, and a call for another
 * user posts again. Counts are measured from the log size taken before the first call, so requests
 * logged earlier do not affect them.
 */
package com.linecorp.game.pushadapter.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.linecorp.game.authadapter.android.core.GameModules;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The push module as LGPush uses it (through PushModule).
 */
@RunWith(RobolectricTestRunner.class)
public class PushAdapterCoreTest {

    @Test
    public void theClientInfoIsRegisteredOnceUntilItChanges() {
        Application app = RuntimeEnvironment.getApplication();
        PushAdapterCore push = GameModules.graph(app)
            .plus(new PushModule(GameModules.PROXY_URL, 10000, app)).get(PushAdapterCore.class);
        StubServer server = StubServer.start();
        int before = server.received("^/push/v1/device$").size();

        push.registerClientInfo("tx1", "dev", "pushTestApp", "u-push-1", "fcm-1", "PUSH", "ja", "JP");
        List<StubServer.Request> sent = server.received("^/push/v1/device$");
        assertEquals(before + 1, sent.size());
        // The last registration's body carries notifySvc gcm.
        assertTrue(sent.get(sent.size() - 1).body.contains("\"notifySvc\":\"gcm\""));

        push.registerClientInfo("tx2", "dev", "pushTestApp", "u-push-1", "fcm-1", "PUSH", "ja", "JP");
        // Same user, token and settings as tx1, so the log size stays at before + 1.
        assertEquals(before + 1, server.received("^/push/v1/device$").size());

        push.registerClientInfo("tx3", "dev", "pushTestApp", "u-push-2", "fcm-1", "PUSH", "ja", "JP");
        assertEquals(before + 2, server.received("^/push/v1/device$").size());
    }
}
