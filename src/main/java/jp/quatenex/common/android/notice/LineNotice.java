/*
 * Static entry points that pass each call on to the library's managers and tasks, which read the
 * Context and settings held in LineNoticeConfig. Notice calls go through
 * NotificationManager.executeNotices, where the first flag chooses whether notices are shown
 * (true) or only fetched (false). Board and app-info fetches each start their own background task
 * with executeParallel and report to the given callback. Board screens read
 * LineNoticeConfig.getContext(), which throws IllegalStateException until init has stored a
 * context. Read confirmations look the notice up in the last fetched list to decide whether it may
 * come back.
 */
package jp.quatenex.common.android.notice;

import android.content.Context;

import jp.quatenex.common.android.notice.appinfo.AppInfoTask;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.BoardDocumentContentTask;
import jp.quatenex.common.android.notice.board.BoardDocumentListTask;
import jp.quatenex.common.android.notice.board.BoardNewDocumentCountTask;
import jp.quatenex.common.android.notice.board.NoticeBoardActivityImpl;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.log.SendLogTask;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.NotificationManager;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;
import jp.quatenex.common.android.notice.notification.util.NotificationUtil;
import jp.quatenex.common.android.notice.util.NoticePreference;

/**
 * The notice library's calls: notices (silent or shown), boards, app info and read confirmations.
 */
public final class LineNotice {

    /**
     * Private, since the class holds only static calls.
     */
    private LineNotice() {
    }

    /**
     * Must run before showBoard, showBoardContent or getAppInfo, which read or check the stored
     * context.
     */
    public static void init(Context context) {
        LineNoticeConfig.setContext(context);
    }

    /**
     * There is a single static slot, so a later call replaces the earlier listener.
     */
    public static void setNoticeListener(AbstractLineNoticeListener listener) {
        LineNoticeConfig.setListener(listener);
    }

    /**
     * Fetches without showing anything; forced is passed through, and the option and the fourth
     * argument are null.
     */
    public static void getNotices(boolean forced, LineNoticeCallback<UnifiedNotices> callback) {
        NotificationManager.executeNotices(false, forced, null, null, callback);
    }

    public static void getNotices(boolean forced, NoticeOption option, LineNoticeCallback<UnifiedNotices> callback) {
        NotificationManager.executeNotices(false, forced, option, null, callback);
    }

    /**
     * The same as getNotices, except the true first argument asks executeNotices to display the
     * notices as well.
     */
    public static void showNotices(boolean forced, LineNoticeCallback<UnifiedNotices> callback) {
        NotificationManager.executeNotices(true, forced, null, null, callback);
    }

    public static void showNotices(boolean forced, NoticeOption option, LineNoticeCallback<UnifiedNotices> callback) {
        NotificationManager.executeNotices(true, forced, option, null, callback);
    }

    /**
     * Passes the time of the last successful list read for this category, which
     * BoardDocumentListTask saves under "board_request_timestamp_" plus the category; the value is
     * 0 when the list was never read.
     */
    public static void showBoard(String category) {
        NoticeBoardActivityImpl.startActivityWithBoard(LineNoticeConfig.getContext(), category,
                NoticePreference.getLong("board_request_timestamp_" + category, 0));
    }

    public static void showBoardContent(String category, String documentId) {
        NoticeBoardActivityImpl.startActivityWithContent(LineNoticeConfig.getContext(), category, documentId);
    }

    public static void getBoardNewCount(String category, LineNoticeCallback<BoardNewCount> callback) {
        new BoardNewDocumentCountTask(category, null, callback).executeParallel();
    }

    /**
     * offset is sent as the nextSeq query value; the null LG category list keeps every document,
     * and a successful read resets the category's new-document count.
     */
    public static void getBoardList(String category, long offset, LineNoticeCallback<DocumentList> callback) {
        new BoardDocumentListTask(category, offset, true, null, callback).executeParallel();
    }

    public static void getBoardContent(String category, String documentId, LineNoticeCallback<DocumentContent> callback) {
        new BoardDocumentContentTask(category, documentId, callback).executeParallel();
    }

    /**
     * Returns the cached app info without a network call while the cache is younger than
     * LineNoticeConfig's app info interval.
     */
    public static void getAppInfo(LineNoticeCallback<AppInfoData> callback) {
        new AppInfoTask(callback).executeParallel();
    }

    /** the notice was read: a repeating notice comes back on the next run, any other never */
    public static void onReadNotification(long id) {
        // Stays false when the id is not in the last notice list, so an unknown notice is treated
        // as non-repeating.
        boolean repeat = false;
        // Locks the list object itself, so this loop does not overlap with other code that
        // synchronizes on the same list.
        synchronized (NotificationDataManager.getLastNoticeList()) {
            // The loop does not stop at a match, so with duplicate ids the last matching notice
            // decides repeat.
            for (NotificationData data : NotificationDataManager.getLastNoticeList()) {
                if (data.getId() == id) {
                    repeat = data.isRepeat();
                }
            }
        }
        NotificationUtil.notifytReadNotification(id, repeat);
    }

    /** OK as onReadNotification(id); LATER puts it off for this run; DONT_SHOW_AGAIN hides it for good */
    public static void onReadNotification(long id, NotificationReadResult result) {
        // Example: LATER passes true as the second argument, while any result other than OK or
        // LATER (null included) passes false, whatever the notice's own repeat flag is.
        if (result == NotificationReadResult.OK) {
            onReadNotification(id);
        } else {
            NotificationUtil.notifytReadNotification(id, result == NotificationReadResult.LATER);
        }
    }

    public static boolean isWhitelistUser() {
        // Reads a stored flag, which is false when it was never saved.
        return NoticePreference.getBoolean("white_list", false);
    }

    public static boolean isValidNotificationDate(NotificationData data) {
        // Checks the notice's open and close values with the BETWEEN_OPEN_CLOSE option.
        return NotificationUtil.isValidDate(data.getOpen(), data.getClose(), NotificationUtil.ValidDateOption.BETWEEN_OPEN_CLOSE);
    }

    public static void sendLog(String subCategory, String id, LineNoticeCallback<String> callback) {
        // subCategory and id become the last two path segments of the log URL, with only id
        // URL-encoded.
        new SendLogTask(subCategory, id, callback).executeParallel();
    }
}
