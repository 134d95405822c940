package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plugin's own push notification, called as the push service would: titled with the push.title setting, on the
 * appId's channel, opening the appId's deep link with the message's track id.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void setNotificationPostsWithThePushTitleAndTheAppIdDeepLink() {
        Context app = RuntimeEnvironment.getApplication();

        LGCSDKUnityPluginActivity.setNotification(app, new Intent().putExtra("trackId", "tr-7"), "A present arrived");

        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getAllNotifications();
        Notification posted = all.get(all.size() - 1);
        assertEquals("LGPTT", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("LGTEST01", posted.getChannelId());
        assertEquals("LGTEST01://?trtype=push&trid=tr-7", shadowOf(posted.contentIntent).getSavedIntent().getDataString());
    }
}
