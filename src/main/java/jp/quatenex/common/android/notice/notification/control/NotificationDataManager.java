/*
 * Holds, for the whole process, the last list of notices the notification screen still has to
 * show. Callers read it through the getter and replace it whole through the setter, which copies
 * the given list.
 */
package jp.quatenex.common.android.notice.notification.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

/**
 * The notices the notification screen still has to show.
 */
public final class NotificationDataManager {

    /**
     * Wrapped with Collections.synchronizedList so single adds and removes from several threads
     * keep the list intact; iterating over it still needs a lock on the list.
     */
    private static List<NotificationData> lastNoticeList = Collections.synchronizedList(new ArrayList<NotificationData>());

    private NotificationDataManager() {
    }

    public static List<NotificationData> getLastNoticeList() {
        return lastNoticeList;
    }

    public static void setLastNoticeList(List<NotificationData> list) {
        // Copies the list first, so later changes to the caller's list don't show here; a null
        // argument throws NullPointerException from the ArrayList constructor.
        lastNoticeList = Collections.synchronizedList(new ArrayList<NotificationData>(list));
    }
}
