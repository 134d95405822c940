/*
 * Checks the notification FcmIntentService posts for one push intent: its title, text, channel and
 * the data URI of its content intent. Both tests go through deliver, which starts the service and
 * reads back the newest notification.
 */
package com.linecorp.LGPTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * A push message given to the npush service becomes a notification titled with the app name that opens the
 * push deep link with the message's track id.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmIntentServiceTest {

    @Test
    public void pushMessageWithTrackIdPostsNotification() {
        Notification posted = deliver(new Intent().putExtra("message", "Your stamina is full").putExtra("trackId", "tr-42"));

        assertEquals("LGPTT", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your stamina is full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("LGPSH", posted.getChannelId());
        // The intent's trackId is appended as trid, so "tr-42" gives trid=tr-42.
        assertEquals("LGPSH://?trtype=push&trid=tr-42", shadowOf(posted.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void emptyMessagePostsNotificationWithoutTrackId() {
        // An intent with no extras still posts a notification: the title stays the app name, the
        // text extra is absent and trid is left empty.
        Notification posted = deliver(new Intent());

        assertEquals("LGPTT", posted.extras.getString(Notification.EXTRA_TITLE));
        assertNull(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("LGPSH://?trtype=push&trid=", shadowOf(posted.contentIntent).getSavedIntent().getDataString());
    }

    static Notification deliver(Intent push) {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(FcmIntentService.class, push).create().startCommand(0, 1);
        // Idles every looper, not only the main one, so work the service posted anywhere has run
        // before the manager is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last entry is the newest post; if nothing was posted, get(-1) throws and the test
        // fails.
        return all.get(all.size() - 1);
    }
}
