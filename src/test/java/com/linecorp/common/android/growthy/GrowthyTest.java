/*
 * Drives GrowthyManager through init, setUserId, start, tracking and stop under Robolectric, and
 * checks the logs the stub collector records. Each test gets its own APP_ID, and await counts only
 * logs carrying it, because logs from earlier tests can still arrive. tearDown stops the manager
 * and clears its singleton so the next init starts fresh. The advertising id and billing services
 * are answered by local binders registered for their bind intents.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.quatenex.common.android.billing.InAppBillingTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.GrowthyEndpoints;
import stubserver.StubServer;

/**
 * Growthy as a game drives it, against the stand-in collector (sandbox.collector.example).
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthyTest {
    /**
     * Incremented once per test instance; JUnit builds a new instance for each test method, so the
     * ids run growthy-test-1, growthy-test-2 and onward.
     */
    private static int tests = 0;

    private Application app;
    // an app id of each test's own: what a test before it still sends is not counted
    private final String APP_ID = "growthy-test-" + (++tests);

    /** Play services' advertising id service, as a test's binder */
    public static void playServicesAdvertisingId(Application app, final String advertisingId) {
        // Any bind of the advertising id intent is routed to this in-process binder instead of a
        // real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
            new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    // The caller's proxy reads an exception header before the result, so that
                    // header is written first.
                    reply.writeNoException();
                    // Transaction 1 answers with the id, and any other code answers 1; with these
                    // answers the start test expects isAdTrack to be true.
                    if (code == 1) {
                        reply.writeString(advertisingId);
                    } else {
                        reply.writeInt(1);
                    }
                    return true;
                }
            });
    }

    @Before
    public void setUp() throws Exception {
        // Started before each test. setPhase runs before any init so the manager targets the
        // sandbox collector host.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        playServicesAdvertisingId(app, "ad-id-0001");
        GrowthyManager.setPhase(GrowthyManager.GrowthyPhase.SANDBOX);
    }

    @After
    public void tearDown() throws Exception {
        GrowthyManager.stop();
        // the manager is a singleton per process: each test inits its own
        Field instance = GrowthyManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void startAs(String user) throws Exception {
        GrowthyManager.init(app, APP_ID);
        GrowthyManager.setUserId(user, GrowthyManager.LoginType.LINE_LOGIN);
        GrowthyManager.start();
        // Waiting for the first heartbeat makes sure the session is running before a test tracks,
        // stops or changes users.
        await("/v2/common/heartbeat", 1);
    }

    /** Waits (idling the main looper) until the logs of this test's app hold `count` on the path; returns them. */
    private List<GrowthyEndpoints.Log> await(String path, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<GrowthyEndpoints.Log> logs = GrowthyEndpoints.logs();
            List<GrowthyEndpoints.Log> matching = new java.util.ArrayList<>();
            for (GrowthyEndpoints.Log log : logs) {
                // Matches on both path and app id, so logs that a previous test's manager still
                // sends never count here.
                if (log.path.equals(path) && log.appId.equals(APP_ID)) {
                    matching.add(log);
                }
            }
            // Returns every match found, which can be more than count; callers that assert an
            // exact size first wait for a later log.
            if (matching.size() >= count) {
                return matching;
            }
            if (System.currentTimeMillis() > deadline) {
                // Fails after about 10 s, listing all logs received, not only this app's.
                throw new AssertionError("waited for " + count + " on " + path + ", got " + logs);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void startSendsReturnTimeAdvertisingIdAndHeartbeat() throws Exception {
        startAs("user-1");

        GrowthyEndpoints.Log returnTime = await("/v2/common/time/return", 1).get(0);
        assertEquals("sandbox.collector.example", returnTime.host);
        assertEquals(APP_ID, returnTime.appId);
        // A first start has no saved finish time, so its return time is 0.
        assertEquals(0, new JSONObject(returnTime.body).getLong("returnTime"));
        JSONObject adTrack = new JSONObject(await("/v2/common/ad-track", 1).get(0).body);
        assertEquals("ad-id-0001", adTrack.getString("adTrackId"));
        assertTrue(adTrack.getBoolean("isAdTrack"));
        String ua = await("/v2/common/heartbeat", 1).get(0).ua;
        // The user agent carries the user id, the advertising id and the tracking flag that the
        // binder returned.
        assertTrue(ua, ua.startsWith("GROWTHY/") && ua.contains(",user-1,0,user-1,gp,") && ua.contains(";ad-id-0001;true;"));
    }

    @Test
    public void eventsAreQueuedUntilAFlushAndSentTogether() throws Exception {
        startAs("user-1");

        GrowthyManager.trackCustomEvent("stage_clear", "{\"stage\":3}");
        GrowthyManager.trackCustomEvent("gacha", null);
        GrowthyManager.trackSequentialEvent("title");
        GrowthyManager.trackSequentialEvent("home");
        GrowthyManager.flushCustomEvents();
        GrowthyManager.flushSequentialEvents();

        // Both custom events arrive in one body as a two-element array in tracking order,
        // including the event with null props.
        JSONArray events = new JSONArray(await("/v2/event", 1).get(0).body);
        assertEquals(2, events.length());
        assertEquals("stage_clear", events.getJSONObject(0).getString("eventId"));
        assertEquals(3, events.getJSONObject(0).getJSONObject("props").getInt("stage"));
        assertEquals("gacha", events.getJSONObject(1).getString("eventId"));
        JSONArray pages = new JSONArray(await("/v2/event/sequence", 1).get(0).body);
        assertEquals("title", pages.getJSONObject(0).getString("pageId"));
        assertEquals("home", pages.getJSONObject(1).getString("pageId"));
        // The order of the pages follows the order of the trackSequentialEvent calls.
        assertEquals(0, pages.getJSONObject(0).getInt("first"));
    }

    @Test
    public void profileIsSent() throws Exception {
        startAs("user-1");

        GrowthyManager.sendProfile("{\"level\":12}", true);

        GrowthyEndpoints.Log profile = await("/v2/profile", 1).get(0);
        // Passing true is sent as the query "update".
        assertEquals("update", profile.query);
        assertEquals(12, new JSONObject(profile.body).getInt("level"));
    }

    @Test
    public void stopSendsPlayTime() throws Exception {
        startAs("user-1");

        GrowthyManager.stop();
        GrowthyManager.stop(); // the game's own stop after the lifecycle's: no start since, nothing to send
        GrowthyManager.start();
        await("/v2/common/time/return", 2); // the collector hears the logs in order

        // The second return time has arrived, and logs arrive in order, so a play time from the
        // second stop would already be here; finding only one play time shows that stop sent none.
        List<GrowthyEndpoints.Log> plays = await("/v2/common/time/play", 1);
        assertEquals(1, plays.size());
        assertTrue(new JSONObject(plays.get(0).body).has("playTime"));
    }

    @Test
    public void secondInitKeepsRunningWhileAnActivityShows() throws Exception {
        startAs("user-1");
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // The second init must not forget the activity already showing: with the game stopped, the
        // board still keeps heartbeats allowed.
        GrowthyManager.init(app, APP_ID); // again, while the game's activity shows
        ActivityController<Activity> board = Robolectric.buildActivity(Activity.class).setup();

        game.pause().stop();
        assertTrue(GrowthyManager.getGrowthyContext().canSendLog(GrowthyEvent.Type.HEARTBEAT));
        board.pause().stop();
        // Once both activities are stopped, heartbeats are refused.
        assertFalse(GrowthyManager.getGrowthyContext().canSendLog(GrowthyEvent.Type.HEARTBEAT));
    }

    @Test
    public void userChangeRestartsTheSession() throws Exception {
        startAs("user-1");

        // Changing the user ends user-1's session with a play time, then opens a new session for
        // user-2 with its own return time and heartbeat.
        GrowthyManager.setUserId("user-2", GrowthyManager.LoginType.LINE_LOGIN);

        assertTrue(await("/v2/common/time/play", 1).get(0).ua.contains(",user-1,"));
        List<GrowthyEndpoints.Log> returns = await("/v2/common/time/return", 2);
        assertTrue(returns.get(1).ua.contains(",user-2,"));
        // a stop saved the finish time: the new session's return time counts at least a minute
        assertEquals(1, new JSONObject(returns.get(1).body).getLong("returnTime"));
        assertTrue(await("/v2/common/heartbeat", 2).get(1).ua.contains(",user-2,"));
    }

    /**
     * Counts getPurchases calls on the test binder; the test thread reads it while polling.
     */
    private int purchaseReads;

    /** Waits until Play's billing service has been asked `count` times. */
    private void awaitReadPurchases(int count) throws Exception {
        // Unlike await, this gives up silently at the deadline. The 100 ms sleep afterwards lets
        // the reply be handled before the caller continues.
        long deadline = System.currentTimeMillis() + 10000;
        while (purchaseReads < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    @Test
    public void ownedPurchaseIsReportedOnce() throws Exception {
        // Play's billing service, as a test's binder that owns one purchase
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingTest.GooglePlay() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                    purchaseReads++;
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    // One owned purchase, with its data and its signature in parallel lists.
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        new ArrayList<>(Collections.singletonList("{\"orderId\":\"GPA.0001\",\"productId\":\"gem_100\"}")));
                    owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("c2ln")));
                    return owned;
                }
            });
        startAs("user-1");
        awaitReadPurchases(1);
        GrowthyManager.stop();

        // The owned purchase is reported with its order id and with its signature taken from the
        // parallel list.
        JSONObject purchase = new JSONObject(await("/v2/common/purchase", 1).get(0).body);
        assertEquals("GPA.0001", purchase.getString("orderId"));
        assertEquals("c2ln", purchase.getString("signature"));
        int reads = purchaseReads;
        GrowthyManager.start();
        awaitReadPurchases(reads + 1);
        GrowthyManager.stop();
        // The second session reads the same purchase again; once its play time has arrived, the
        // purchase endpoint must still hold only one log.
        await("/v2/common/time/play", 2);
        assertEquals(1, await("/v2/common/purchase", 1).size());
    }

    @Test
    public void installReferrerBroadcastIsStored() {
        // The referrer broadcast is written to the SCC_PrefName preferences under InstallReferrer,
        // the same key SccTest reads.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=growthy"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=growthy", app.getSharedPreferences("SCC_PrefName", 0).getString("InstallReferrer", null));
    }

    @Test
    public void heartbeatSleepsWithoutNetworkAndWakesOnReconnect() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Removes the active network before init, keeping the saved one to restore later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Only init and setUserId run here, with no start; the heartbeat awaited below still
        // arrives after the network reconnects.
        GrowthyManager.init(app, APP_ID);
        GrowthyManager.setUserId("user-1", GrowthyManager.LoginType.LINE_LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // After 300 ms, no log from this test's app may have reached the collector.
        for (GrowthyEndpoints.Log log : GrowthyEndpoints.logs()) {
            assertFalse(log.toString(), log.appId.equals(APP_ID));
        }

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast, sent after the network is restored, wakes the heartbeat.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        await("/v2/common/heartbeat", 1);
    }
}
