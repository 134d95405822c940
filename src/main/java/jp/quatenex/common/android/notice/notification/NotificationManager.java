/*
 * executeNotices runs loadUnifiedNotices on a background task, which merges the notification list,
 * the notice board count from BoardNewDocumentCountTask.load and AppInfoTask.load into one
 * UnifiedNotices. When asked to show, the task's completion either stores the filtered list in
 * NotificationDataManager and starts the notification activity, or tells the listener that nothing
 * is shown. The kept list, its revision, its fetch time and the white-list flag live in
 * NoticePreference under the PREF_ keys, which loadNotificationList, getBanners and
 * syncNoticeWithServer share. lastOption remembers the types of the latest executeNotices, so a
 * later sync filters the same way.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeConsts;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.appinfo.AppInfoTask;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.board.BoardNewDocumentCountTask;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationList;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;
import jp.quatenex.common.android.notice.notification.util.NotificationUtil;
import jp.quatenex.common.android.notice.util.NoticePreference;

/**
 * Gets the notices (notification list, notice board new count, app info) and shows them on the notification screen.
 * <p>
 * The list is kept locally with its revision (lastRv). A call asks the server when it is forced or the kept list is
 * older than LineNoticeConsts.NOTIFICATION_CACHE_INTERVAL, sending the kept revision: the server answers an unchanged
 * list with no notices, and the kept one stays. The notices handed on are those of the option's types, inside their
 * date window, meant for this device, not read, and, for startup-only ones, only right after startup.
 */
public final class NotificationManager {

    /**
     * These keys tie together data written and read across several methods. Renaming one strands
     * whatever is stored under the old key.
     */
    static final String PREF_TIMESTAMP = "notice_local_timestamp";
    static final String PREF_REVISION = "notice_last_revision";
    static final String PREF_WHITE_LIST = "white_list";
    static final String PREF_LIST = "notice_list";

    /**
     * volatile, so a value set on one thread is seen by readers on others without locking.
     */
    private static volatile boolean running;
    private static Activity notificationInstance;
    /**
     * Written by each executeNotices and read by syncNoticeWithServer, with no locking.
     */
    private static NoticeOption lastOption;

    private NotificationManager() {
    }

    public static void executeNotices(final boolean show, final boolean forced, NoticeOption noticeOption,
            ArrayList<String> lgCategorys, LineNoticeCallback<UnifiedNotices> callback) {
        // A null option becomes an empty NoticeOption, which fills in the default types the first
        // time they are read.
        final NoticeOption option = noticeOption != null ? noticeOption : new NoticeOption();
        // Set before the task starts, so a sync that runs meanwhile already uses this option.
        lastOption = option;
        new NoticeAsyncTask<UnifiedNotices>(callback) {

            @Override
            protected NoticeCallbackResult<UnifiedNotices> preApiExecute() {
                try {
                    // getContext is called only as an initialization probe: its
                    // IllegalStateException becomes a NOT_INITIALIZED result, and null means there
                    // is no early result.
                    LineNoticeConfig.getContext();
                } catch (IllegalStateException e) {
                    return new NoticeCallbackResult<UnifiedNotices>(
                            new NoticeException(NoticeException.Type.NOT_INITIALIZED, e.getMessage()));
                }
                return null;
            }

            @Override
            protected NoticeApiResultPack<UnifiedNotices> getApiResult() {
                return loadUnifiedNotices(forced, option, show);
            }

            @Override
            protected void onPostExecute(NoticeCallbackResult<UnifiedNotices> result) {
                super.onPostExecute(result);
                if (show) {
                    UnifiedNotices data = result.getData();
                    // The screen opens only when the list request succeeded and at least one
                    // notice passed the filter. Otherwise, including when an error result holds
                    // null data, the listener is told instead.
                    if (data != null && data.notificationResult && !data.notifications.getNotifications().isEmpty()) {
                        // The list is stored before startActivity, so the new screen has its
                        // notices to read.
                        NotificationDataManager.setLastNoticeList(data.notifications.getNotifications());
                        Context context = LineNoticeConfig.getContext();
                        Intent intent = new Intent(context, NotificationConfig.getActivityClass());
                        // NEW_TASK is needed because the configured context may not be an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
                        if (listener != null) {
                            listener.onFinishShowNotifications();
                        }
                    }
                }
            }
        }.executeParallel();
    }

    static NoticeApiResultPack<UnifiedNotices> loadUnifiedNotices(boolean forced, NoticeOption option, boolean show) {
        NoticeApiResultPack<UnifiedNotices> result = new NoticeApiResultPack<UnifiedNotices>();
        NoticeApiResultPack<NotificationList> list = loadNotificationList(forced);
        // Only a network failure of the list fails the whole call. Other list errors are recorded,
        // and the board count and app info are still fetched.
        if (list.error != null && list.error.getType() == NoticeException.Type.NETWORK_ERROR) {
            result.error = list.error;
            return result;
        }
        UnifiedNotices notices = new UnifiedNotices();
        notices.notificationResult = list.isSuccess();
        if (list.isSuccess()) {
            notices.notifications = new NotificationList(list.data, filter(list.data.getNotifications(), option));
            // Filtering ran before this, so startup-only notices are offered in this one showing
            // pass, and later passes exclude them.
            if (show && LineNoticeConfig.isStartup()) {
                LineNoticeConfig.setStartup(false);
            }
        } else {
            notices.notificationError = list.error;
        }
        // The board count uses the fixed category "notice" and that task's own cache window.
        NoticeApiResultPack<BoardNewCount> newCount = BoardNewDocumentCountTask.load("notice");
        notices.newCountResult = newCount.isSuccess();
        notices.newCount = newCount.data;
        notices.newCountError = newCount.error;
        NoticeApiResultPack<AppInfoData> appInfo = AppInfoTask.load();
        notices.appInfoResult = appInfo.isSuccess();
        notices.appInfo = appInfo.data;
        notices.appInfoError = appInfo.error;
        result.data = notices;
        return result;
    }

    /** the whole list, kept or from the server */
    static synchronized NoticeApiResultPack<NotificationList> loadNotificationList(boolean forced) {
        // The method is synchronized on the class, so executeNotices and syncNoticeWithServer
        // cannot interleave their reads and writes of the kept list and revision.
        long now = System.currentTimeMillis();
        String kept = NoticePreference.getString(PREF_LIST, null);
        NoticeApiResultPack<NotificationList> pack = new NoticeApiResultPack<NotificationList>();
        // The difference is in milliseconds. With an interval of 60000 and a list kept 10000 ms
        // ago, no request is made. A forced call or a missing list makes a request every time.
        if (kept != null && !forced && now - NoticePreference.getLong(PREF_TIMESTAMP, 0) < LineNoticeConsts.NOTIFICATION_CACHE_INTERVAL) {
            return parseKept(kept);
        }
        // With no kept list, revision 0 is sent even if one is stored, so a stored revision
        // without its list cannot bring an unchanged answer that leaves nothing to show.
        long lastRv = kept == null ? 0 : NoticePreference.getLong(PREF_REVISION, 0);
        LineNoticeGetter<NotificationList> getter = new LineNoticeGetter<NotificationList>();
        getter.setJsonHandler(new NoticeJsonHandler<NotificationList>(new NotificationList.Parser()));
        pack = getter.getData(ApiHelper.getNotificationUrl() + "?lastRv=" + lastRv);
        if (!pack.isSuccess()) {
            return pack;
        }
        // The white-list flag and fetch time are saved on every successful answer, unchanged ones
        // included, which restarts the cache window.
        NoticePreference.saveBoolean(PREF_WHITE_LIST, pack.data.isWhiteList());
        NoticePreference.saveLong(PREF_TIMESTAMP, now);
        // Example: kept revision 12, and an answer with lastRv 12 and no notices. The kept body is
        // parsed and returned in place of the empty answer.
        if (kept != null && pack.data.getLastRv() == lastRv && pack.data.getNotifications().isEmpty()) {
            return parseKept(kept); // unchanged
        }
        // The raw body is stored, not the model, so parseKept later re-parses it with the same
        // NotificationList parser.
        NoticePreference.saveString(PREF_LIST, pack.body);
        NoticePreference.saveLong(PREF_REVISION, pack.data.getLastRv());
        return pack;
    }

    private static NoticeApiResultPack<NotificationList> parseKept(String kept) {
        NoticeApiResultPack<NotificationList> pack = new NoticeApiResultPack<NotificationList>();
        try {
            // The kept body goes straight to the parser without NoticeJsonHandler, and a
            // JSONException becomes PARSE_ERROR.
            pack.data = new NotificationList.Parser().parseToModel(kept);
        } catch (JSONException e) {
            pack.error = new NoticeException(NoticeException.Type.PARSE_ERROR, e.getMessage());
        }
        return pack;
    }

    private static List<NotificationData> filter(List<NotificationData> all, NoticeOption option) {
        List<NotificationData> shown = new ArrayList<NotificationData>();
        for (NotificationData data : all) {
            // A notice is kept only when all five checks hold. Startup-only notices pass only
            // while the startup flag is still set, and notices already read are dropped.
            if (option.getShowingTypes().contains(data.getType())
                    && NotificationUtil.isValidDate(data.getOpen(), data.getClose(), NotificationUtil.ValidDateOption.BETWEEN_OPEN_CLOSE)
                    && (!data.isStartupOnly() || LineNoticeConfig.isStartup())
                    && NotificationUtil.isTarget(data) && !NotificationUtil.isRead(data.getId())) {
                shown.add(data);
            }
        }
        return shown;
    }

    /** the kept notices of the given types to be shown as banners (placement is not narrowed) */
    public static List<NotificationData> getBanners(String lgNoticeDisplayPlacement, ArrayList<NotificationType> types) {
        // An empty types list leaves the option empty, so the default types apply.
        NoticeOption option = new NoticeOption();
        for (NotificationType type : types) {
            option.addShowingType(type);
        }
        String kept = NoticePreference.getString(PREF_LIST, null);
        // No request is made: banners come only from the kept list. Nothing kept, or a list that
        // fails to parse, gives an empty result.
        NoticeApiResultPack<NotificationList> pack = kept == null ? null : parseKept(kept);
        return pack == null || !pack.isSuccess() ? new ArrayList<NotificationData>() : filter(pack.data.getNotifications(), option);
    }

    /** asks the server again and replaces the notices the screen still has to show */
    public static void syncNoticeWithServer() {
        // Default types are used when executeNotices has not run yet in this process.
        final NoticeOption option = lastOption != null ? lastOption : new NoticeOption();
        // No callback is passed. The useful effect is the list stored in NotificationDataManager.
        new NoticeAsyncTask<NotificationList>(null) {
            @Override
            protected NoticeApiResultPack<NotificationList> getApiResult() {
                // Forced, so the cache window is skipped, but the kept revision is still sent. An
                // unchanged answer therefore yields the kept list.
                NoticeApiResultPack<NotificationList> pack = loadNotificationList(true);
                if (pack.isSuccess()) {
                    // The screen's pending list is replaced by freshly filtered notices, which
                    // drops any read since it opened.
                    NotificationDataManager.setLastNoticeList(filter(pack.data.getNotifications(), option));
                }
                return pack;
            }
        }.executeParallel();
    }

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setNotificationInstance(Activity activity) {
        // Held as a static reference until replaced, for example by null.
        notificationInstance = activity;
    }

    public static Activity getNotificationInstance() {
        return notificationInstance;
    }
}
