/*
 * Walks the login screens by building each started activity with Robolectric, clicking buttons
 * found by their view tags, and handing the terms screen's result back to the welcome screen. Each
 * test then waits for the onGameStart, onGameExit or onGameRestart message that follows its
 * request. The wait uses the value that send returned for that request. The command and status
 * numbers in those messages are what the tests compare.
 */
package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.linecorp.lgcore.login.LeadLineLoginViewActivity;
import com.linecorp.lgcore.login.LineGameTermsActivity;
import com.linecorp.lgcore.login.WelcomeViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The login flows: the welcome and terms screens, login without a screen (LINE, guest), the guest's way to LINE,
 * and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        host = new PluginHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static void click(Activity activity, String tag) {
        // findViewWithTag searches the whole decor view tree. A missing tag gives null and the
        // test fails at the click; performClick returns true only if a click listener ran, and the
        // tag is the failure message.
        View button = activity.getWindow().getDecorView().findViewWithTag(tag);
        assertTrue(tag, button.performClick());
    }

    @Test
    public void welcomeScreenLineButtonAndTermsStartTheGame() throws Exception {
        host.init();
        int skip = host.send("login", "{}");

        // Robolectric records started activities instead of launching them, so the test takes the
        // intent and builds the welcome screen from it itself.
        Intent welcomeIntent = host.awaitStarted(host.activity);
        assertEquals(WelcomeViewActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        WelcomeViewActivity welcome = Robolectric.buildActivity(WelcomeViewActivity.class, welcomeIntent).setup().get();
        click(welcome, "line.game.welcome.line.connect.button");
        Intent termsIntent = host.awaitStarted(welcome);
        // The default of false means the assertion holds only if the extra is present and true.
        assertTrue(termsIntent.getBooleanExtra("isline", false));
        LineGameTermsActivity terms = Robolectric.buildActivity(LineGameTermsActivity.class, termsIntent).setup().get();
        click(terms, "line.game.terms.agree.button");
        assertTrue(terms.isFinishing());
        // Delivers the terms screen's result to the welcome screen, as onActivityResult would on a
        // device.
        shadowOf(welcome).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());

        JSONObject start = host.await("onGameStart", skip);
        assertEquals(0, start.getInt("status"));
        assertEquals("LINE", start.getJSONObject("RstMsg").getString("authType"));
        assertEquals("Test User", start.getJSONObject("RstMsg").getJSONObject("profile").getString("displayName"));
    }

    @Test
    public void welcomeScreenGuestButtonConfirmsTwiceThenStartsAsGuest() throws Exception {
        host.init();
        int skip = host.send("login", "{}");
        WelcomeViewActivity welcome = Robolectric.buildActivity(WelcomeViewActivity.class,
                host.awaitStarted(host.activity)).setup().get();

        click(welcome, "line.game.welcome.guest.connect.button");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // play as guest
        // Idling lets the second dialog appear before getLatestAlertDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // yes, as guest
        Intent termsIntent = host.awaitStarted(welcome);
        // The default of true means the assertion holds only if the extra is present and false.
        assertFalse(termsIntent.getBooleanExtra("isline", true));
        LineGameTermsActivity terms = Robolectric.buildActivity(LineGameTermsActivity.class, termsIntent).setup().get();
        click(terms, "line.game.terms.agree.button");
        shadowOf(welcome).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());

        assertEquals("GUEST", host.await("onGameStart", skip).getJSONObject("RstMsg").getString("authType"));
    }

    @Test
    public void backKeyOnTheWelcomeScreenExitsTheGame() throws Exception {
        host.init();
        int skip = host.send("login", "{}");
        ActivityController<WelcomeViewActivity> welcome = Robolectric.buildActivity(WelcomeViewActivity.class,
                host.awaitStarted(host.activity)).setup();

        // The back key goes to the welcome screen, and the screen is then torn down. Unity must
        // receive onGameExit with command 100 and status 10.
        welcome.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.pause().stop().destroy();

        JSONObject exit = host.await("onGameExit", skip);
        assertEquals(100, exit.getInt("command"));
        assertEquals(10, exit.getInt("status"));
    }

    @Test
    public void lineLoginWithoutView() throws Exception {
        JSONObject start = host.login(true);

        // login(true) skips the screens; the start arrives with command 100 and a non-empty
        // verifyToken.
        assertEquals(100, start.getInt("command"));
        JSONObject data = start.getJSONObject("RstMsg");
        assertEquals("LINE", data.getString("authType"));
        assertEquals("u0test0line0user", data.getJSONObject("profile").getString("mid"));
        assertFalse(data.getString("verifyToken").isEmpty());
    }

    @Test
    public void guestLoginWithoutView() throws Exception {
        JSONObject start = host.login(false);

        assertEquals(0, start.getInt("status"));
        JSONObject data = start.getJSONObject("RstMsg");
        assertEquals("GUEST", data.getString("authType"));
        assertEquals("Guest User", data.getJSONObject("profile").getString("displayName"));
    }

    @Test
    public void guestLeadsToLineLogin() throws Exception {
        host.login(false);
        // The lead screen opens from the host activity, and its connect button must lead to
        // onGameStart with command 101.
        int skip = host.send("leadLineLogin", "{}");

        Intent leadIntent = host.awaitStarted(host.activity);
        assertEquals(LeadLineLoginViewActivity.class.getName(), leadIntent.getComponent().getClassName());
        LeadLineLoginViewActivity lead = Robolectric.buildActivity(LeadLineLoginViewActivity.class, leadIntent).setup().get();
        click(lead, "line.game.lead.line.connect.button");

        JSONObject start = host.await("onGameStart", skip);
        assertEquals(101, start.getInt("command"));
        assertEquals("LINE", start.getJSONObject("RstMsg").getString("authType"));
    }

    @Test
    public void guestWhoCancelsTheLineOfferIsRestarted() throws Exception {
        host.login(false);
        int skip = host.send("leadLineLogin", "{}");
        LeadLineLoginViewActivity lead = Robolectric.buildActivity(LeadLineLoginViewActivity.class,
                host.awaitStarted(host.activity)).setup().get();

        // Cancelling leads to onGameRestart with the same command 101 but status 10.
        click(lead, "line.game.lead.line.cancel.button");

        JSONObject restart = host.await("onGameRestart", skip);
        assertEquals(101, restart.getInt("command"));
        assertEquals(10, restart.getInt("status"));
    }

    @Test
    public void deleteAuthInfoRestartsTheGame() throws Exception {
        host.login(true);

        int skip = host.send("deleteAuthInfo", "{\"isLine\":true}");

        JSONObject restart = host.await("onGameRestart", skip);
        // Logout reaches Unity as onGameRestart with command 102 and status 0.
        assertEquals(102, restart.getInt("command"));
        assertEquals(0, restart.getInt("status"));
    }
}
