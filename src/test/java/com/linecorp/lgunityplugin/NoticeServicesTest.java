/*
 * Drives the plugin's notice services through PluginHost and checks two things: the Unity messages
 * that come back, and the requests the stub server recorded under /notification. Each test sends
 * call_native requests and runs the main looper while it waits for the replies. Screens that the
 * notice library opens are caught as intents started from the application, then built with
 * Robolectric so that their dialogs can be clicked. The login and return tests switch the notice
 * app id after init, so the server's answer decides which pause, exit, resume or start messages
 * Unity gets. setUp clears the server's log so request counts start at zero; tearDown removes any
 * proxy a test set and destroys the activity.
 */
package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;
import jp.quatenex.common.android.notice.res.NoticeLanguage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The LAN notice services as Unity calls them (showNotice, getNotice, setLANLanguageCode, the boards, read
 * confirmation) and the emergency check at login and on coming back, against the stand-in notice server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeServicesTest {
    private PluginHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        host = new PluginHost();
        // The application is where the notice library's started screens are read from, and it is
        // also the context for the notification preference database.
        app = RuntimeEnvironment.getApplication();
        // Clearing the received requests makes noticeRequests count only this test's calls.
        StubServer.start().clearReceived();
    }

    @After
    public void tearDown() {
        // The proxy that the network error test points at a dead port would otherwise send every
        // later test's https traffic there as well.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        host.close();
    }

    /**
     * Returns the ids in server order from RstMsg's nested notifications.notifications array; for
     * example, four entries give [101, 102, 103, 104]. A missing key throws JSONException.
     */
    private static List<Long> ids(JSONObject notices) throws Exception {
        JSONArray list = notices.getJSONObject("notifications").getJSONArray("notifications");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    private static int noticeRequests() {
        // Counts the received requests whose path matches the regex /notification$, which means
        // paths ending in /notification.
        return StubServer.start().received("/notification$").size();
    }

    /** the two onNoticeResult answers of a showNotice, by status: each comes on a thread of its own, in either order */
    private Map<Integer, JSONObject> noticeResultsByStatus(int skip) throws Exception {
        // Keyed by status, so the order in which the two answers arrive does not matter; a second
        // answer with the same status would replace the first. awaitAll looks only at
        // onNoticeResult messages after skip.
        Map<Integer, JSONObject> byStatus = new HashMap<>();
        for (JSONObject result : host.awaitAll("onNoticeResult", skip, 2)) {
            byStatus.put(result.getInt("status"), result);
        }
        return byStatus;
    }

    /** the screen the notice library started from the application */
    private Intent awaitStartedByApp() throws Exception {
        // Polls every 20 ms for up to 15 s and idles the main looper each round so that posted
        // work runs. getNextStartedActivity takes the intent it returns, so the next call sees the
        // screen started after it.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started");
    }

    /** presses the button that only closes the notice shown (Close, Later or OK) */
    private static void closeLatestNotice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tries the negative, neutral and positive buttons in that order and clicks the first
        // whose label is Close, Later or OK; a missing button counts as an empty label.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
            String text = dialog.getButton(button) == null ? "" : dialog.getButton(button).getText().toString();
            if (Arrays.asList("Close", "Later", "OK").contains(text)) {
                click(button);
                return;
            }
        }
        throw new AssertionError("no close button on " + dialog);
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the click's posted work, such as dismissing the dialog or showing the next
        // notice, run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getNoticeFromTheServerThenFromWhatItKept() throws Exception {
        host.init();

        // getNotice answers twice: first a getNotice reply with status 0, then a separate
        // onNoticeResult. Both are searched for after the same skip.
        int skip = host.send("getNotice", "{\"requestToServer\":true}");
        assertEquals(0, host.await("getNotice", skip).getInt("status"));
        JSONObject result = host.await("onNoticeResult", skip);
        assertEquals(0, result.getInt("status"));
        assertEquals(Arrays.asList(101L, 102L, 103L, 104L), ids(result.getJSONObject("RstMsg")));
        assertEquals(1, noticeRequests());

        // With requestToServer false the kept notices come back, and the request count stays at
        // one.
        skip = host.send("getNotice", "{\"requestToServer\":false}");
        JSONObject kept = host.await("onNoticeResult", skip);
        assertEquals(ids(result.getJSONObject("RstMsg")), ids(kept.getJSONObject("RstMsg")));
        assertEquals(1, noticeRequests());

        // from the server again: it hears the kept revision, has nothing newer, and the kept notices stay
        JSONObject again = host.await("onNoticeResult", host.send("getNotice", "{\"requestToServer\":true}"));
        // The second request (index 1) sends lastRv=6, the revision kept from the first answer.
        assertEquals("6", StubServer.start().received("/notification$").get(1).query.get("lastRv"));
        assertEquals(ids(result.getJSONObject("RstMsg")), ids(again.getJSONObject("RstMsg")));
    }

    @Test
    public void showNoticeInTheLanguageSetShowsTheUnreadNoticesAndReportsTheirEnd() throws Exception {
        host.init();
        assertEquals(0, host.call("setLANLanguageCode", "{\"languageCode\":\"xx\"}").getInt("status"));
        // Read type 2 marks 104 as read in the preference database, which the next line checks
        // before anything is shown.
        host.call("setNoticeReadConfirm", "{\"id\":104,\"readConfirmType\":2}"); // the event page: don't show again
        assertTrue(new NotificationPrefDBHelper(app).isReadNotification(104));

        int skip = host.send("showNotice", "{\"requestToServer\":true}");
        JSONObject result = host.await("onNoticeResult", skip);

        assertEquals(0, result.getInt("status"));
        // 104 drops out because it is marked read, while 106 is listed because the language was
        // set to xx.
        assertEquals(Arrays.asList(101L, 102L, 103L, 106L), ids(result.getJSONObject("RstMsg"))); // 106: only for xx
        assertEquals("xx", StubServer.start().received("/notification$").get(0).query.get("lang"));
        Intent screen = awaitStartedByApp();
        assertEquals(NoticeNotificationActivity.class.getName(), screen.getComponent().getClassName());
        // Robolectric only records started intents, so the notice screen is built from the
        // captured intent to bring up its dialogs.
        NoticeNotificationActivity notices = Robolectric.buildActivity(NoticeNotificationActivity.class, screen).setup().get();
        // Closes one notice per round until the screen finishes, stopping after 10 rounds so that
        // a screen that never finishes cannot loop forever.
        for (int shown = 0; !notices.isFinishing() && shown < 10; shown++) {
            closeLatestNotice();
        }
        // Counted from the same skip, this includes the status 0 answer already read above plus
        // the one with status 23 that comes when showing ends.
        assertEquals(new HashSet<>(Arrays.asList(0, 23)), noticeResultsByStatus(skip).keySet()); // all shown

        // without the server: the kept notices, all answered, and the end of showing at once
        Map<Integer, JSONObject> kept = noticeResultsByStatus(host.send("showNotice", "{\"requestToServer\":false}"));
        assertEquals(new HashSet<>(Arrays.asList(0, 23)), kept.keySet());
        // The status 0 answer lists no notices here, after every notice was shown in the first
        // round.
        assertTrue(ids(kept.get(0).getJSONObject("RstMsg")).isEmpty());
        assertEquals(1, noticeRequests());
    }

    @Test
    public void noticeServerThatIsDownGivesTheNetworkError() throws Exception {
        host.init();
        // Routing https through port 9 makes the connection to the notice server fail.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9"); // nothing listens there

        JSONObject result = host.await("onNoticeResult", host.send("getNotice", "{\"requestToServer\":true}"));

        assertEquals(1, result.getInt("status"));
        // The failure arrives as status 1, with RstMsg.code set to the plugin's network error
        // code.
        assertEquals((int) LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode(), result.getJSONObject("RstMsg").getInt("code"));
    }

    @Test
    public void showBoardOpensTheBoardScreen() throws Exception {
        host.init();

        // showBoard answers status 0 at once, then starts NoticeBoardActivity from the application
        // with the category as an extra.
        JSONObject reply = host.call("showBoard", "{\"category\":\"notice\"}");
        assertEquals(0, reply.getInt("status"));
        Intent board = awaitStartedByApp();
        assertEquals(NoticeBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("notice", board.getStringExtra("category"));
        View screen = Robolectric.buildActivity(NoticeBoardActivity.class, board).setup().get().getWindow().getDecorView();
        ArrayList<View> title = new ArrayList<>();
        // Looks up the views showing the localized notice board title; the title's parent must
        // carry a background.
        screen.findViewsWithText(title, NoticeLanguage.getString("board_title_notice"), View.FIND_VIEWS_WITH_TEXT);
        assertNotNull(((View) title.get(0).getParent()).getBackground()); // the header image behind the white title

        // The termId of showBoardWithTermId reaches the board screen as the documentId extra.
        host.call("showBoardWithTermId", "{\"category\":\"terms\",\"termId\":\"t1\",\"title\":\"\"}");
        Intent term = awaitStartedByApp();
        assertEquals("terms", term.getStringExtra("category"));
        assertEquals("t1", term.getStringExtra("documentId"));
    }

    @Test
    public void maintenanceAtLoginPausesAndItsQuitButtonExitsTheGame() throws Exception {
        host.init();
        // The app id is changed after init, so the emergency check run at login asks the server
        // about LGMAINT01.
        LineNoticeConfig.setAppId("LGMAINT01"); // the notice server has this app in maintenance

        int skip = host.send("loginWithoutView", "{\"isLine\":true}");
        JSONObject pause = host.await("onGamePause", skip);
        // The pause reply carries command 100 and status 21.
        assertEquals(100, pause.getInt("command"));
        assertEquals(21, pause.getInt("status"));

        // Building the notice screen brings up the dialog whose buttons are checked next.
        Robolectric.buildActivity(NoticeNotificationActivity.class, awaitStartedByApp()).setup();
        // For a user the server does not let in, the neutral button is hidden.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        click(DialogInterface.BUTTON_NEGATIVE); // Quit
        // Quit leads to onGameExit with status 25, and the loop below checks that the game never
        // started.
        JSONObject exit = host.await("onGameExit", skip);
        assertEquals(25, exit.getInt("status"));
        for (UnityPlayer.Message message : UnityPlayer.messages()) {
            assertFalse(message.message.contains("onGameStart"));
        }
    }

    @Test
    public void whiteListUserGetsPastMaintenanceAtLogin() throws Exception {
        host.init();
        LineNoticeConfig.setAppId("LGMAINT01");
        LineNoticeConfig.setUserId("wl-user-1"); // a tester the notice server lets in

        int skip = host.send("loginWithoutView", "{\"isLine\":true}");
        assertEquals(21, host.await("onGamePause", skip).getInt("status"));
        Robolectric.buildActivity(NoticeNotificationActivity.class, awaitStartedByApp()).setup();
        // For this user the neutral button is shown, and pressing it lets the login go on.
        click(DialogInterface.BUTTON_NEUTRAL); // WhiteListUser

        // The game resumes with status 26, then onGameStart reports status 0.
        assertEquals(26, host.await("onGameResume", skip).getInt("status"));
        assertEquals(0, host.await("onGameStart", skip).getInt("status"));
    }

    @Test
    public void forceUpdateAtLoginGivesItsOwnAnswer() throws Exception {
        host.init();
        LineNoticeConfig.setAppId("LGUPDATE01");

        JSONObject pause = host.await("onGamePause", host.send("loginWithoutView", "{\"isLine\":true}"));

        assertEquals(22, pause.getInt("status"));
        Robolectric.buildActivity(NoticeNotificationActivity.class, awaitStartedByApp()).setup();
        // The positive button starts a second screen from the application, the store page, which
        // the next awaitStartedByApp returns because the notice screen's intent was already taken.
        click(DialogInterface.BUTTON_POSITIVE); // Update
        assertEquals("market://details?id=com.linecorp.LGPTT", awaitStartedByApp().getDataString());
    }

    @Test
    public void maintenanceBegunWhileAwayPausesTheGameOnReturn() throws Exception {
        // Login finishes before the app id switches, so only the check on return sees maintenance.
        host.login(true);
        LineNoticeConfig.setAppId("LGMAINT01");
        // The skip counts the login's messages, so the await below finds only the pause sent on
        // return.
        int skip = UnityPlayer.messages().size();

        // Leaving and returning through the activity lifecycle runs the emergency check on coming
        // back; idling in between runs the work queued by the stop.
        host.controller.userLeaving().pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        host.controller.restart().start().resume();

        JSONObject pause = host.await("onGamePause", skip);
        assertEquals(21, pause.getInt("status"));
    }
}
