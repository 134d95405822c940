/*
 * Drives GuestLoginCore through sign-up, token refresh and a failed connection in one test,
 * reading each result from the listener. The answer is posted to the main looper, which
 * Robolectric holds paused, so awaitAnswer has to idle it before polling. After each step the test
 * checks the user stored in the currentGuestUser preferences, and the StubServer log shows which
 * guest endpoints were called.
 */
package com.linecorp.game.guestlogin.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.linecorp.game.authadapter.android.core.GameModules;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Guest login as GuestConfigure uses it: the worker thread's answer comes back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginCoreTest {

    /**
     * Each listener call is queued as {state, auth}; the message argument is dropped.
     */
    private final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();

    /**
     * Up to 200 rounds of idling the main looper and then a 50 ms poll, about ten seconds in all.
     * Idling first is what runs the posted listener call that fills the queue.
     */
    private Object[] awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] answer = heard.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no answer from the guest login");
    }

    @Test
    public void aNewDeviceSignsUpThenRefreshesItsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        // createInstance has to run before getInstance, which returns the instance it built.
        GuestLoginCore.createInstance(app, "guestTestApp", GameModules.PROXY_URL, 10000, "NONE");
        GuestLoginCore core = GuestLoginCore.getInstance();
        core.setGuestLoginAuthListenerInstance((state, message, auth) -> heard.add(new Object[] {state, auth}));
        SharedPreferences prefs = app.getSharedPreferences("currentGuestUser", 0);

        core.executeGuestLoginAuth(GameModules.PROXY_URL, "dev-guest");
        Object[] signUp = awaitAnswer();
        assertEquals(0, signUp[0]);
        GuestAuth first = (GuestAuth) signUp[1];
        assertTrue(first.getMid().startsWith("t"));
        // Sign-up stores the user: a non-empty MID and the same expiry the listener's GuestAuth
        // reports.
        assertTrue(prefs.getString("MID", "").length() > 0);
        assertEquals(first.getExpiresDate().longValue(), prefs.getLong("expiresDate", 0));

        // the server's tokens live a day, inside the 72 hours in which the core refreshes them
        String storedAccessToken = prefs.getString("accessToken", "");
        // A second call for the same device finds the stored user, so the asserts expect the same
        // mid, a new access token and exactly one refreshToken request whose body names that mid.
        core.executeGuestLoginAuth(GameModules.PROXY_URL, "dev-guest");
        Object[] refresh = awaitAnswer();
        assertEquals(0, refresh[0]);
        GuestAuth second = (GuestAuth) refresh[1];
        assertEquals(first.getMid(), second.getMid());
        assertNotEquals(first.getAccessToken(), second.getAccessToken());
        assertNotEquals(storedAccessToken, prefs.getString("accessToken", ""));
        assertEquals(1, server.received("^/guest/refreshToken$").size());
        assertTrue(server.received("^/guest/refreshToken$").get(0).body.contains(first.getMid()));

        // no server there: the listener hears the failure (no http code) and the stored user stays
        String stored = prefs.getString("accessToken", "");
        core.executeGuestLoginAuth("http://lgproxy.example:1", "dev-guest");
        Object[] failed = awaitAnswer();
        assertEquals(-1, failed[0]);
        assertNull(failed[1]);
        // The failed call leaves the access token stored by the refresh untouched.
        assertEquals(stored, prefs.getString("accessToken", ""));
    }
}
