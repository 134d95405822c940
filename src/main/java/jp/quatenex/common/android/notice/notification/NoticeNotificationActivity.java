/*
 * Thin activity that passes lifecycle callbacks and key presses to NoticeNotificationActivityImpl,
 * created right after super.onCreate.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The notification screen: hosts NoticeNotificationActivityImpl, which shows the notices one after another.
 */
public class NoticeNotificationActivity extends Activity {

    private NoticeNotificationActivityImpl impl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impl = new NoticeNotificationActivityImpl(this);
        impl.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        impl.onResume();
    }

    @Override
    protected void onPause() {
        // The impl pauses and is torn down before the framework's own handling.
        impl.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        impl.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default key handling runs only when the impl does not consume the key.
        return impl.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
