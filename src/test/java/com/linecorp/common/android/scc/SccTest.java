/*
 * Drives SCCManager through start, suspend and resume against the stub SCC server. It checks the
 * beacon bodies the server records, plus preferences and the heartbeat timer read by reflection.
 * Logs are shared across tests, so seen marks where this test's logs begin. tearDown suspends the
 * instance and clears SCCImpl's singleton so each test creates a fresh one.
 */
package com.linecorp.common.android.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.linecorp.common.android.scc.impl.SCCImpl;
import com.linecorp.common.android.scc.impl.SCCLaunchUriManager;
import com.linecorp.common.android.scc.util.SCCTimer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.GrowthyEndpoints;
import stubserver.StubServer;

/**
 * SCC as a game drives it, against the stand-in SCC server at 127.0.0.1:11000.
 */
@RunWith(RobolectricTestRunner.class)
public class SccTest {
    private static final String APP_ID = "scc-test-app";
    /**
     * The host and port the factory is given as the server address; adding a path suffix changes
     * what the stub serves.
     */
    private static final String SERVER = "127.0.0.1:11000";

    private Application app;
    /**
     * Index into the shared log list, taken in setUp; await ignores everything before it.
     */
    private int seen;

    @Before
    public void setUp() {
        StubServer.start();
        seen = GrowthyEndpoints.logs().size();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Suspending first stops the heartbeat timer before the singleton is dropped.
        if (SCCFactory.getInstance() != null) {
            SCCFactory.getInstance().suspend(app);
        }
        // the manager is a singleton per process: each test creates its own
        Field instance = SCCImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits (idling the main looper) until this test's logs hold `count` on the path; returns their bodies. */
    private List<String> await(String path, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> bodies = new ArrayList<>();
            List<GrowthyEndpoints.Log> logs = GrowthyEndpoints.logs();
            // Only logs after seen count, so bodies that earlier tests sent on the same path are
            // ignored.
            for (GrowthyEndpoints.Log log : logs.subList(seen, logs.size())) {
                if (log.path.equals(path)) {
                    bodies.add(log.body);
                }
            }
            if (bodies.size() >= count) {
                return bodies;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("waited for " + count + " on " + path + ", got " + logs.subList(seen, logs.size()));
            }
            Thread.sleep(20);
        }
    }

    /**
     * Checks the condition before each idle, for up to 20 s, twice await's limit.
     */
    private static void eventually(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * True only when the cycle manager's cnlTimer is running and some registered receiver listens
     * for CONNECTIVITY_ACTION; both are read at once, not waited for.
     */
    private boolean heartbeatRuns() throws Exception {
        Field manager = SCCImpl.class.getDeclaredField("mTimeCycleManager");
        manager.setAccessible(true);
        Object cycle = manager.get(SCCImpl.getInstance());
        Field timer = cycle.getClass().getDeclaredField("cnlTimer");
        timer.setAccessible(true);
        boolean watching = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            watching |= wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        return ((SCCTimer) timer.get(cycle)).isRunning() && watching;
    }

    @Test
    public void startRegistersTheAccountOnceAndSendsHeartbeatAndPlayTime() throws Exception {
        SCCManager scc = SCCFactory.createInstance(app, SERVER, APP_ID, "user-1", 0, "NONE");
        scc.start();

        String run = await("/run/", 1).get(0);
        // A /run/ body is comma-separated: the first field is the account id, 32 lowercase hex
        // digits, and the first start sends 0 as the second field.
        String emid = run.split(",")[0];
        assertTrue(emid, emid.matches("[0-9a-f]{32}"));
        assertEquals("0", run.split(",")[1]);
        String heartbeat = await("/hb/" + APP_ID, 1).get(0);
        // The heartbeat starts with that same id and ends with the fields ,0,2,15.
        assertTrue(heartbeat, heartbeat.startsWith(emid + ",") && heartbeat.endsWith(",0,2,15"));
        assertTrue(await("/new/", 1).get(0).startsWith(emid + ","));
        assertTrue(GrowthyEndpoints.sccAccounts().contains(emid));
        // The id is saved under SCC_Account only after the server accepts it, as the error test
        // shows, so this is polled.
        eventually(() -> emid.equals(app.getSharedPreferences("SCC_New_Account", 0).getString("SCC_Account", null)));

        scc.suspend(app);
        // A new createInstance call resumes the same account. That makes three /run/ logs (start,
        // suspend, resume), yet /new/ still holds one after a further 300 ms.
        SCCFactory.createInstance(app, SERVER, APP_ID, "user-1", 0, "NONE").resume(app);
        await("/run/", 3);
        Thread.sleep(300);
        assertEquals(1, await("/new/", 1).size());
    }

    @Test
    public void suspendSendsPlayTimeAndStopsTheHeartbeatAndResumeStartsAgain() throws Exception {
        SCCManager scc = SCCFactory.createInstance(app, SERVER, APP_ID, "user-1", 0, "NONE");
        scc.start();
        await("/hb/" + APP_ID, 1);
        assertTrue(heartbeatRuns());

        scc.suspend(app);

        // Checked right after suspend returns, so suspend stops the timer or the watcher
        // synchronously.
        assertFalse(heartbeatRuns());
        // The suspend's /run/ body carries the play time as its second field and 0 as its third.
        String[] played = await("/run/", 2).get(1).split(",");
        assertTrue(Long.parseLong(played[1]) >= 0);
        assertEquals("0", played[2]);

        scc.resume(app);

        // Resume restarts both the timer and the watcher before it returns.
        assertTrue(heartbeatRuns());
        // back after less than a minute: counted as one
        assertEquals("1", await("/run/", 3).get(2).split(",")[2]);
    }

    @Test
    public void launchUriAndInstallReferrerAreSentAndClearedAfter200() throws Exception {
        // A saved launch URI with trtype and trid, and a stored install referrer, are both pending
        // before start.
        SCCLaunchUriManager.save(app, Uri.parse("lgptt://open?trtype=push&trid=campaign-7"));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=scc"));
        shadowOf(Looper.getMainLooper()).idle();

        SCCFactory.createInstance(app, SERVER, APP_ID, "user-1", 0, "NONE").start();

        JSONObject launch = new JSONObject(await("/events/launch", 1).get(0));
        // The launch event splits the URI's trtype and trid into type and track_id.
        assertEquals("push", launch.getString("type"));
        assertEquals("campaign-7", launch.getString("track_id"));
        assertEquals("utm_source=scc", new JSONObject(await("/events/install", 1).get(0)).getString("referrer"));
        // Both keys are removed once the server accepts the events; this is polled because the
        // removal follows the replies.
        eventually(() -> app.getSharedPreferences("SCC_PrefName", 0).getString("LaunchURI", null) == null
            && app.getSharedPreferences("SCC_PrefName", 0).getString("InstallReferrer", null) == null);
    }

    @Test
    public void serverErrorIsRetriedAndKeepsTheReferrer() throws Exception {
        app.getSharedPreferences("SCC_PrefName", 0).edit().putString("InstallReferrer", "utm_source=retry").commit();
        StubServer server = StubServer.start();
        // Counts earlier heartbeats under /retired, so this test's three are the ones after
        // before.
        int before = server.received("^/retired/hb/").size();

        // an address whose paths the stand-in doesn't serve: every beacon gets 404
        SCCFactory.createInstance(app, SERVER + "/retired", APP_ID, "user-1", 0, "NONE").start();

        // retried after 3 s, then after 9 s
        long[] arrivals = new long[3];
        for (int i = 0; i < 3; i++) {
            // Waits for the first beacon and then each retry, recording when each one arrived.
            int count = before + i + 1;
            eventually(() -> server.received("^/retired/hb/").size() >= count);
            arrivals[i] = System.currentTimeMillis();
        }
        long first = arrivals[1] - arrivals[0];
        long second = arrivals[2] - arrivals[1];
        // The margins below 3 s and 9 s allow for polling and timer slack.
        assertTrue(first + " then " + second, first >= 2500 && second >= 8000);
        // Failed beacons leave the referrer stored and never save an account.
        assertEquals("utm_source=retry", app.getSharedPreferences("SCC_PrefName", 0).getString("InstallReferrer", null));
        assertNull(app.getSharedPreferences("SCC_New_Account", 0).getString("SCC_Account", null));
    }
}
