package com.linecorp.common.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.common.android.growthy.GrowthyTest;
import com.linecorp.common.android.scc.SCCFactory;
import com.linecorp.common.android.scc.SCCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GrowthyEndpoints;
import stubserver.StubServer;

/**
 * Growthy and SCC driven as a game drives them, against the stand-in servers; prints what the servers received.
 * Run: mvn -q test -Dtest=GrowthySccExample
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthySccExample {

    @Test
    public void run() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the device's Play services answer the advertising id (without them each Growthy request waits 1 s for them)
        GrowthyTest.playServicesAdvertisingId(app, "38400000-8cf0-11bd-b23e-10b96e40000d");

        GrowthyManager.setPhase(GrowthyManager.GrowthyPhase.SANDBOX);
        GrowthyManager.init(app, "example-app");
        GrowthyManager.setUserId("player-1", GrowthyManager.LoginType.LINE_LOGIN);
        GrowthyManager.start();
        GrowthyManager.trackCustomEvent("stage_clear", "{\"stage\":1,\"score\":4200}");
        GrowthyManager.trackSequentialEvent("title");
        GrowthyManager.flushCustomEvents();
        GrowthyManager.flushSequentialEvents();
        GrowthyManager.stop();
        await("/v2/common/time/play", 1);
        await("/v2/common/ad-track", 1);

        // SCC at the stand-in's address; a game suspends it in onPause and resumes it in onResume
        SCCManager scc = SCCFactory.createInstance(app, "127.0.0.1:11000", "example-app", "player-1", 0, "NONE");
        scc.start();
        await("/new/", 1);
        scc.suspend(app);
        await("/run/", 2);
        scc.resume(app);
        await("/run/", 3);
        scc.suspend(app);
        await("/run/", 4);

        System.out.println("The stand-in servers received (Growthy bodies decrypted):");
        for (GrowthyEndpoints.Log log : GrowthyEndpoints.logs()) {
            System.out.println("  " + log);
        }
    }

    /** Waits (idling the main looper, at most 10 s) until the servers accepted `count` logs on the path. */
    private static void await(String path, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (GrowthyEndpoints.logs(path).size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
