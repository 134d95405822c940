package jp.quatenex.common.android.notice.notification.model;

import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.model.NoticeException;

/**
 * The three parts of one notice call (notifications, notice board new count, app info), each with its result.
 * The errors are transient: Gson can't write a Throwable.
 */
public class UnifiedNotices {

    public boolean notificationResult;
    public boolean newCountResult;
    public boolean appInfoResult;

    public NotificationList notifications;
    public BoardNewCount newCount;
    public AppInfoData appInfo;

    public transient NoticeException notificationError;
    public transient NoticeException newCountError;
    public transient NoticeException appInfoError;

    @Override
    public String toString() {
        return "UnifiedNotices[notification=" + notificationResult + (notifications == null ? "" : " count=" + notifications.getCount())
                + ", newCount=" + newCountResult + ", appInfo=" + appInfoResult + "]";
    }
}
