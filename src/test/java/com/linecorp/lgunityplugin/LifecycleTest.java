/*
 * Moves the plugin activity through Robolectric's lifecycle controller and checks two effects. A
 * background-and-foreground cycle must produce another notice request recorded by StubServer, and
 * closing the host must leave LGCore.getInstance() returning null.
 */
package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.lgcore.LGCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The activity's lifecycle: leaving and coming back re-runs the notice check; destroying disposes LGCore.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private static int noticeChecks() {
        // Counts the recorded requests whose path ends in /notification.
        return StubServer.start().received("/notification$").size();
    }

    @Test
    public void leavingAndComingBackRerunsTheNoticeCheck() throws Exception {
        PluginHost host = new PluginHost();
        try {
            host.login(true);
            int before = noticeChecks();

            host.controller.userLeaving().pause().stop();
            // Runs the main-looper tasks queued by the stop before the activity is restarted.
            shadowOf(Looper.getMainLooper()).idle();
            host.controller.restart().start().resume();

            // The check may arrive later, so the loop polls for up to 15 s, running the main
            // looper and sleeping 20 ms between reads.
            long deadline = System.currentTimeMillis() + 15000;
            while (noticeChecks() == before && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(noticeChecks() > before);
        } finally {
            host.close();
        }
    }

    @Test
    public void destroyDisposesLGCore() throws Exception {
        PluginHost host = new PluginHost();
        host.init();

        host.close();

        assertNull(LGCore.getInstance());
    }
}
