package com.linecorp.pion.promotion.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.games.MarketingTrackingSDK.MarketingTrackingManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/** Plays Unity's side for the promotion tests and example: runs the main looper while waiting for replies. */
final class UnityHost {
    static final String GAME_OBJECT = "LineCorpPionPromotionUnitySDK";

    private UnityHost() {
    }

    /** The marketing tracking SDK starts once per process: each run here is a fresh process for it. */
    static void restartMarketingTracking() throws Exception {
        Field instance = MarketingTrackingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits, running the main looper, for a message to the method after the first {@code skip} ones. */
    static UnityPlayer.Message await(String method, int skip, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            List<UnityPlayer.Message> messages = UnityPlayer.messages();
            for (int i = skip; i < messages.size(); i++) {
                if (messages.get(i).method.equals(method) && messages.get(i).gameObject.equals(GAME_OBJECT)) {
                    return messages.get(i);
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    /** Waits, running the main looper, until the server has received requests on paths that match. */
    static List<StubServer.Request> awaitRequests(StubServer server, String pathRegex, int count, long timeoutMillis)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        List<StubServer.Request> received;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            received = server.received(pathRegex);
            if (received.size() >= count) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return received;
    }

    /** Waits, running the main looper, for the activity the SDK starts from the game's activity. */
    static Intent awaitStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }
}
