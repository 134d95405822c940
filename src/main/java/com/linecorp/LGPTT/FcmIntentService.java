/*
 * Turns each pushed message into a system notification. onMessage hands the context, intent and
 * text to setNotification, which briefly wakes the screen, reads a trackId from the intent extras,
 * and builds a notification whose tap opens a view intent on an LGPSH URI carrying that id. A
 * shared static counter gives each notification a new id. The registration, unregistration and
 * error callbacks do nothing.
 */
package com.linecorp.LGPTT;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.navercorp.npush.FcmBaseIntentService;

import java.util.concurrent.atomic.AtomicInteger;

public class FcmIntentService extends FcmBaseIntentService {
	/**
	 * Shared across all calls. incrementAndGet makes the first notification id 2, then 3, and so
	 * on, so each post adds a new entry instead of replacing the last one.
	 */
	static AtomicInteger atomicInteger = new AtomicInteger(1);

	@Override
	protected void onMessage(Context context, Intent intent, String msg) {
		setNotification(context, intent, msg);
	}

	public static void setNotification(Context context, Intent intent, String message) {
		// 트래킹키: trackId

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NPush_GCM");
		// The wake lock releases itself after 5000 ms, so no explicit release follows.
		wl.acquire(5000);

		String trackId = "";

		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().toString().length() > 0) {
				// The top-level extras are checked first. Only when trackId is absent there does
				// the code fall back to the nested bundle stored under gcm_bundle.
				trackId = intent.getExtras().getString("trackId");
				if (trackId == null) {
					Bundle insidePayload = intent.getExtras().getBundle("gcm_bundle");
					if (insidePayload != null)
						trackId = insidePayload.getString("trackId");
				}
			}
		}

		String tr = "LGPSH";
		tr = tr + "://?trtype=push&trid=" + trackId;

		String title = "";
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.setData(Uri.parse(tr));

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		// Android 8.0 and later require a channel, so the LGPSH channel is created and the builder
		// is rebuilt bound to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("LGPSH", "", NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(channel);
			mBuilder = new NotificationCompat.Builder(context, "LGPSH");
		}

		Resources res = context.getResources();

		// Because title starts empty, the running package's app_name string resource is looked up
		// by name at runtime and used instead.
		if (title.isEmpty()) {
			int idAppName = res.getIdentifier("app_name", "string", context.getPackageName());

			title = context.getString(idAppName);
		}

		// The qualified name resolves ic_stat from the host package's drawables.
		String smallIconId = context.getPackageName() + ":drawable/ic_stat";
		mBuilder.setSmallIcon(res.getIdentifier(smallIconId, null, null));
		mBuilder.setTicker(title);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setNumber(99);
		mBuilder.setContentTitle(title);

		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		mBuilder.setContentText(message);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		// Tapping the notification dismisses it.
		mBuilder.setAutoCancel(true);

		Notification notification = mBuilder.build();
		mNotificationManager.notify(atomicInteger.incrementAndGet(), notification);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onError(Context context, String message, int code) {
	}
}
