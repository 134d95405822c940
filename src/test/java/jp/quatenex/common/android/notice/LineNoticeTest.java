/*
 * Robolectric tests that drive LineNotice through its public calls against a local StubServer and
 * check what comes back, what the server received, which activity was started, which dialogs
 * appear and what the read-state database holds. setUp starts the server, clears its record of
 * requests, sets the locale, market, user and cache configuration, and installs a listener that
 * records events into the shared events list. Each test sets an app id before its first call, and
 * the expected ids, counts and errors differ by app id. Every asynchronous call goes through a
 * Waiter, which pumps the main looper until the callback has fired.
 */
package jp.quatenex.common.android.notice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The LAN notice library against the stand-in notice server, called as LanConfigure calls it: the answers to shown
 * notices, the boards, app info and read confirmations, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LineNoticeTest {

    /**
     * Records the requests it receives; tests read them back by path pattern, each with its query
     * parameters.
     */
    private StubServer server;
    private Application app;
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        server = StubServer.start();
        // Drops requests left over from earlier tests, so counts such as the single /appinfo
        // request start from zero.
        server.clearReceived();
        app = RuntimeEnvironment.getApplication();
        LineNoticeConfig.setDebug(true);
        LineNotice.init(app);
        LineNoticeConfig.setLanguage("en");
        LineNoticeConfig.setCountry("JP");
        LineNoticeConfig.setMarketCode("googleplay");
        LineNoticeConfig.setUserId("user-1");
        LineNoticeConfig.setAppInfoCacheInterval(60L);
        // Without this, app info cached by an earlier test could answer getAppInfo with no
        // request, and the one-request count in the app info test would not hold.
        LineNoticeConfig.clearAppInfoData();
        LineNoticeConfig.setBoardNewCountCacheInterval(30L);
        // The board test sets extras; resetting them here keeps them out of later requests and
        // URLs.
        LineNoticeConfig.setExtras(null);
        LineNotice.setNoticeListener(new AbstractLineNoticeListener() {
            @Override
            public void onFinishShowNotifications() {
                events.add("finish");
            }

            @Override
            public void onMoveTaskToBack() {
                events.add("moveTaskToBack");
            }
        });
    }

    /**
     * Collects one callback result. The fields are volatile because the callback may run on
     * another thread while await polls.
     */
    private static final class Waiter<T> implements LineNoticeCallback<T> {
        private volatile NoticeCallbackResult<T> result;
        private volatile boolean success;

        @Override
        public void onResult(boolean success, NoticeCallbackResult<T> result) {
            // success is written before result, so once await sees a non-null result, the success
            // flag read after it is already current.
            this.success = success;
            this.result = result;
        }

        /**
         * Idles the main looper on each pass so that callbacks posted there run under Robolectric,
         * then sleeps 10 ms so background work can progress. It fails after 15 seconds with no
         * callback.
         */
        NoticeCallbackResult<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (result == null) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("no callback");
                }
                Thread.sleep(10);
            }
            // Checks that the callback's flag and the result's own isSuccess agree for every call.
            assertEquals(result.isSuccess(), success);
            return result;
        }
    }

    /**
     * Keeps the server's order, so tests compare ordered id lists.
     */
    private static List<Long> ids(UnifiedNotices notices) {
        List<Long> ids = new ArrayList<Long>();
        for (NotificationData data : notices.notifications.getNotifications()) {
            ids.add(data.getId());
        }
        return ids;
    }

    private UnifiedNotices getNotices(boolean forced) throws InterruptedException {
        Waiter<UnifiedNotices> waiter = new Waiter<UnifiedNotices>();
        LineNotice.getNotices(forced, waiter);
        NoticeCallbackResult<UnifiedNotices> result = waiter.await();
        // The message is the error as a string, "null" when there is none.
        assertTrue(String.valueOf(result.getError()), result.isSuccess());
        return result.getData();
    }

    /** shows the notices and starts the notification screen the library asked for */
    private ActivityController<NoticeNotificationActivity> showNotices(NoticeOption option, List<Long> expectedIds)
            throws InterruptedException {
        Waiter<UnifiedNotices> waiter = new Waiter<UnifiedNotices>();
        LineNotice.showNotices(true, option, waiter);
        assertEquals(expectedIds, ids(waiter.await().getData()));
        // getNextStartedActivity removes the intent it returns, so a later assertNull sees only
        // activities started after this point.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeNotificationActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the create, start and resume steps, so the first notice dialog is showing
        // when this returns.
        return Robolectric.buildActivity(NoticeNotificationActivity.class, started).setup();
    }

    /**
     * Returns the dialog that was clicked, so the caller can still check its button labels. The
     * idle lets the click's posted work run and the next dialog appear before the next call.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void showNoticesStoresOkLaterAndDontShowAgain() throws Exception {
        LineNoticeConfig.setAppId("LGTEST02");
        // App id LGTEST02 yields notices 501, 502 and 503, which are shown one dialog at a time in
        // that order.
        ActivityController<NoticeNotificationActivity> screen = showNotices(null, asList(501L, 502L, 503L));

        AlertDialog first = click(DialogInterface.BUTTON_POSITIVE); // OK
        assertEquals("OK", first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        AlertDialog second = click(DialogInterface.BUTTON_POSITIVE); // Later
        assertEquals("Later", second.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        AlertDialog third = click(DialogInterface.BUTTON_NEGATIVE); // Don't show again
        assertEquals("Don't show again", third.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Only one finish event fires after the last dialog, and there is no moveTaskToBack.
        assertEquals(asList("finish"), events);
        assertTrue(screen.get().isFinishing());
        NotificationPrefDBHelper db = new NotificationPrefDBHelper(app);
        assertTrue(db.isReadNotification(501));
        assertFalse(db.isReadNotification(502)); // put off for this run only: it repeats
        assertTrue(db.isReadNotification(503));

        // the list is unchanged (the server hears the kept revision) and all of it answered: nothing is shown again
        server.clearReceived();
        Waiter<UnifiedNotices> again = new Waiter<UnifiedNotices>();
        // This uses the overload without an option. Since 502 is not stored as read, it is the
        // server's unchanged list that makes the answer empty.
        LineNotice.showNotices(true, again);
        assertTrue(ids(again.await().getData()).isEmpty());
        assertEquals("3", server.received("/notification$").get(0).query.get("lastRv"));
        // With nothing to show, no notification screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // onFinishShowNotifications still fires when there is nothing to show, so the second run
        // adds a second "finish".
        assertEquals(asList("finish", "finish"), events);
    }

    @Test
    public void boardListDocumentNewCountAndScreen() throws Exception {
        LineNoticeConfig.setAppId("LGTEST01");
        BoardInfo info = new BoardInfo();
        info.category = "notice";
        info.headerTitle = "Notice";
        info.listSize = 2;
        // listSize 2 becomes size=2, both in the /documents query and in the board URL below.
        LineNoticeConfig.setBoardInfo(info);

        Waiter<BoardNewCount> count = new Waiter<BoardNewCount>();
        LineNotice.getBoardNewCount("notice", count);
        assertEquals(3, count.await().getData().getNewCount());

        Waiter<DocumentList> page = new Waiter<DocumentList>();
        // Paging starts at seq 0. The returned nextSeq is passed back to fetch the next page, and
        // -1 marks the last page.
        LineNotice.getBoardList("notice", 0, page);
        DocumentList list = page.await().getData();
        assertEquals(2, list.getNextSeq());
        assertEquals("Winter event", list.getDocuments().get(0).getTitle());
        assertEquals("Event", list.getDocuments().get(0).getLgAtcAttr().noticeCategory);
        // received(...).get(0) is the first /documents request since setUp, which is the first
        // page here.
        assertEquals("2", server.received("/documents$").get(0).query.get("size"));

        Waiter<DocumentList> last = new Waiter<DocumentList>();
        LineNotice.getBoardList("notice", list.getNextSeq(), last);
        assertEquals(-1, last.await().getData().getNextSeq());

        Waiter<DocumentContent> document = new Waiter<DocumentContent>();
        LineNotice.getBoardContent("notice", "n1", document);
        assertEquals("The game is open.", document.await().getData().getBody());

        // the board was read: nothing new
        Waiter<BoardNewCount> after = new Waiter<BoardNewCount>();
        LineNotice.getBoardNewCount("notice", after);
        assertEquals(0, after.await().getData().getNewCount());

        // Extras are read when showBoard builds the URL, so they must be set before this call.
        LineNoticeConfig.setExtras(Collections.singletonMap("lanExtra", "a=1&b=2"));
        LineNotice.showBoard("notice");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeBoardActivity.class.getName(), started.getComponent().getClassName());
        // setup() triggers the WebView's first load, which is what getLastLoadedUrl reports.
        NoticeBoardActivity board = Robolectric.buildActivity(NoticeBoardActivity.class, started).setup().get();
        WebView webView = findWebView(board.getWindow().getDecorView());
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://notice-web.example/LGTEST01/android/notice?lang=en&country=JP"));
        assertTrue(url, url.contains("&size=2&newTerm=3&timestamp="));
        assertTrue(url, url.endsWith("&lanExtra=a%3D1%26b%3D2")); // the game's extra value stays one parameter
        // the screen's WebView client reaches the board's link handling: lan://close closes it
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "lan://close"));
        assertTrue(board.isFinishing());
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void appInfoWithOwnExtrasAndReadConfirmation() throws Exception {
        LineNoticeConfig.setAppId("LGTEST01");
        Waiter<AppInfoData> waiter = new Waiter<AppInfoData>();
        LineNotice.getAppInfo(waiter);
        AppInfoData info = waiter.await().getData();
        assertEquals("1.2.0", info.version);
        assertEquals(12L, info.versionCode);
        assertEquals("lgproxy.example:11000", info.getExtras().get("proxyServerIP"));
        assertEquals("https://notice-web.example/LGTEST01/terms", info.getExtras().get("termsURL"));

        // The second call must be served from the cache: the assertion below allows only one
        // /appinfo request.
        Waiter<AppInfoData> cached = new Waiter<AppInfoData>();
        LineNotice.getAppInfo(cached);
        assertEquals("1.2.0", cached.await().getData().version);
        assertEquals(1, server.received("/appinfo$").size());

        // Both an OK read and a don't-show-again read remove a notice from a forced fetch. Of 101
        // to 104, only 102 and 104 remain.
        LineNotice.onReadNotification(101L, NotificationReadResult.OK);
        LineNotice.onReadNotification(103L, NotificationReadResult.DONT_SHOW_AGAIN);
        assertEquals(asList(102L, 104L), ids(getNotices(true)));
    }

    @Test
    public void malformedBodyGivesParseErrorAndMissingDocumentServerError() throws Exception {
        LineNoticeConfig.setAppId("LGBROKEN01");
        // getNotices asserts that the call as a whole succeeded, so the parse failures of the
        // notice list and of app info arrive as flags and errors inside a successful result.
        UnifiedNotices notices = getNotices(true);
        assertFalse(notices.notificationResult);
        assertEquals(NoticeException.Type.PARSE_ERROR, notices.notificationError.getType());
        assertFalse(notices.appInfoResult);
        assertEquals(NoticeException.Type.PARSE_ERROR, notices.appInfoError.getType());

        Waiter<DocumentContent> missing = new Waiter<DocumentContent>();
        LineNotice.getBoardContent("notice", "no-such-document", missing);
        // A board call with no content fails through the callback itself. Waiter.await has already
        // checked that the success flag is false, consistent with isSuccess.
        assertEquals(NoticeException.Type.SERVER_ERROR, missing.await().getError().getType());
    }
}
