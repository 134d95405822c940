package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

/**
 * Events of the notice screens; every method does nothing unless overridden.
 */
public abstract class AbstractLineNoticeListener {

    public void onShowBanner(NotificationData data) {
    }

    public void onReceiveAppLink(String url) {
    }

    public void onFinishShowNotifications() {
    }

    public void onMoveTaskToBack() {
    }
}
