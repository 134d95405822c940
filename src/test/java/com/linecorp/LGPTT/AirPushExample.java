/*
 * Drives the Air bridge calls and one push delivery under Robolectric and prints the results
 * instead of asserting them. The bridge calls report back through UnityPlayer's message list,
 * which is printed after them. The push goes to FcmIntentService, and its notification is read
 * from the shadow NotificationManager once every looper has run.
 */
package com.linecorp.LGPTT;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.air.sdk.UnityApi;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity and the push server for the Air bridge and the push service: makes the UnityApi calls Unity makes,
 * delivers one push message to FcmIntentService, and prints what UnityPlayer received and the notification posted.
 * Run it with {@code mvn -q test -Dtest=AirPushExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPushExample {

    @Test
    public void run() {
        // Set up before the bridge calls, since the inspection goes through the activity that the
        // init finds.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        System.out.println("AirSetPhase(1) = " + UnityApi.AirSetPhase(1));
        System.out.println("InitializeFromUnity(1234, \"secret\") = " + UnityApi.InitializeFromUnity(1234, "secret"));
        // A repeated init still returns 0 but adds no second message to UnityPlayer.
        System.out.println("InitializeFromUnity again = " + UnityApi.InitializeFromUnity(1234, "secret"));
        System.out.println("InspectFromUnity(0, 1) = " + UnityApi.InspectFromUnity(0, 1));
        for (UnityPlayer.Message message : UnityPlayer.messages()) {
            System.out.println("UnityPlayer received " + message);
        }

        Intent push = new Intent().putExtra("message", "Your stamina is full").putExtra("trackId", "tr-42");
        Robolectric.buildService(FcmIntentService.class, push).create().startCommand(0, 1);
        // Runs the work the service posted to any looper, so the notification exists before the
        // manager is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each line shows the channel, the title and text extras, and the deep link the content
        // intent opens.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification posted: channel " + n.getChannelId()
                    + ", title " + n.extras.getString(Notification.EXTRA_TITLE)
                    + ", text " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + ", opens " + shadowOf(n.contentIntent).getSavedIntent().getDataString());
        }
    }
}
