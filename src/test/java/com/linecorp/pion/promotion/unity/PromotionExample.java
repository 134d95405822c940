/*
 * Drives the promotion bridge the way the game engine would, against a StubServer, then prints
 * every message UnityPlayer got and every request the server got. The bridge is given its UI
 * configuration, event handler class and tracking token first, then initialize and
 * getPromotionStatus, each awaited before the next call. A triggerChannel call opens promotion
 * pages in a NavigationActivity built by hand from the intent the SDK started, and each page is
 * closed through its own WebViewClient. Every wait goes through UnityHost, which keeps running the
 * main looper so queued SDK work and replies happen while the test thread waits.
 */
package com.linecorp.pion.promotion.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.linecorp.pion.promotion.internal.channel.NavigationActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Plays Unity for the Pion promotion SDK: makes the PromotionBridge calls Unity makes against the stand-in promotion
 * and tracking servers, closes each promotion page the screen shows, and prints what UnityPlayer received and what
 * the servers were sent. Run it with {@code mvn -q test -Dtest=PromotionExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionExample {

    /** The game's WebUIEventHandler: prints what the promotion screen tells it. */
    public static class PrintingHandler {
        /**
         * Only prints; run() hands the bridge this class by its name, not an instance.
         */
        public void onWebUIEvent(String event, String data) {
            System.out.println("WebUIEventHandler: " + event + " " + data);
        }
    }

    @Test
    public void run() throws Exception {
        // Started before any bridge call, so every request the SDK makes in this run is recorded
        // by this server.
        StubServer server = StubServer.start();
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        System.out.println("registerUIConfigurationFile = " + PromotionBridge.registerUIConfigurationFile("pion_ui_configuration.json"));
        // The BOARD close button names a drawable that does not exist, so the printed result shows
        // how the bridge answers an unknown image.
        System.out.println("registerUIConfiguration(missing drawable) = "
            + PromotionBridge.registerUIConfiguration("{\"BOARD\":{\"closeButton\":{\"image\":\"no_such_drawable\"}},\"POSTER\":{}}"));
        System.out.println("registerWebUIEventHandlerClass = " + PromotionBridge.registerWebUIEventHandlerClass(PrintingHandler.class.getName()));
        PromotionBridge.sendTrackingToken("token-from-unity");

        PromotionBridge.initialize("app-pion", "1.0.0", "user-1", "BETA", 1);
        UnityHost.await("sendInitializeSuccessMessage", 0, 15000);
        PromotionBridge.getPromotionStatus("main_lobby", "en", 2);
        UnityHost.await("sendPromotionStatusSuccessMessage", 0, 15000);

        // skip is the count of messages so far, so the wait below only looks at messages sent
        // after this trigger; skip + 1 also passes over the first of them, e.g. with 5 earlier
        // messages the search starts at index 6.
        int skip = UnityPlayer.messages().size();
        PromotionBridge.triggerChannel("main_lobby", "en", 3);
        // Robolectric records the started intent but does not launch it, so the activity is built
        // from that intent on the next line.
        Intent screen = UnityHost.awaitStartedActivity(unity, 15000);
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, screen).setup().get();
        // One pass per page: feeding the close URL to the page's client closes it, and the loop
        // ends once the navigation activity is finishing.
        while (!navigation.isFinishing()) {
            WebView page = find(navigation.findViewById(android.R.id.content));
            System.out.println("Promotion page: " + shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "line3rdp://close");
        }
        UnityHost.await("sendTriggerMessageMessage", skip + 1, 15000);
        // No message has this name, so the call only keeps the looper running for 500 ms; its null
        // result is ignored.
        UnityHost.await("never", 0, 500); // the trigger's flow ends just after "WebView Dismissed"

        skip = UnityPlayer.messages().size();
        PromotionBridge.triggerChannel("no_such_place", "en", 4);
        // Plain skip here: the first trigger message after this call is the one wanted for the
        // unknown place.
        UnityHost.await("sendTriggerMessageMessage", skip, 15000);

        PromotionBridge.sendTrackingDeeplink("https://beta-tracking.example/tracking/v1.0/link/app-pion/LINK-42/click");
        // Returns once at least 2 requests match the ack path, or after 15 s with whatever
        // matched.
        UnityHost.awaitRequests(server, "^/tracking/v1\\.0/deeplink/ack/", 2, 15000);

        for (UnityPlayer.Message message : UnityPlayer.messages()) {
            System.out.println("UnityPlayer received " + message);
        }
        for (StubServer.Request request : server.received()) {
            System.out.println("Server received " + request);
        }
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group skips the
        // loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
