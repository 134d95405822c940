/*
 * Holds process-wide values in plain static fields without synchronization. NotificationManager
 * starts whichever class getActivityClass returns, and this class sets only
 * NoticeNotificationActivity.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;

/**
 * The notification screen's activity and orientation (-1: the activity's own).
 */
public final class NotificationConfig {

    private static int orientation = -1;
    private static Class<? extends Activity> activityClass = NoticeNotificationActivity.class;

    private NotificationConfig() {
    }

    public static int getOrientation() {
        return orientation;
    }

    public static void setOrientation(int value) {
        orientation = value;
    }

    public static Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
}
