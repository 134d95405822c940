package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.notification.model.NotificationType;

/**
 * Told when a notice is displayed.
 */
public interface LineNoticeStatListener {

    void onDisplayPopup(long id, NotificationType type);
}
