package com.linecorp.pion.promotion.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.linecorp.pion.promotion.internal.channel.NavigationActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Each job of PromotionBridge as Unity calls it, against the stand-in promotion and tracking servers. */
@RunWith(RobolectricTestRunner.class)
public class PromotionBridgeTest {
    /**
     * The default wait in milliseconds for replies, requests and started screens.
     */
    private static final long WAIT = 15000;

    /**
     * Counts setUp runs to number the app ids; the first gives app-pion-1.
     */
    private static int runs;

    private StubServer server;
    private Activity unityActivity;
    /** each test is its own app, so that what a test before it still sends can't be mistaken for its own */
    private String appId;

    /** Records what the promotion screen hands the game's WebUIEventHandler. */
    public static class RecordingHandler {
        /**
         * Static, so the list is shared across instances; the handler test clears it after
         * initialize and before triggering.
         */
        static final List<String> events = new ArrayList<>();

        public void onWebUIEvent(String event, String data) {
            // Each entry is the event and data joined by a space, for example "open PR-2001".
            events.add(event + " " + data);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.clearReceived();
        UnityPlayer.clearMessages();
        UnityHost.restartMarketingTracking();
        appId = "app-pion-" + ++runs;
        // Promotion screens are started from this activity, and the tests read them from it.
        unityActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private void initialize(int key) throws Exception {
        int skip = UnityPlayer.messages().size();
        PromotionBridge.initialize(appId, "1.0.0", "user-1", "BETA", key);
        // await returns null when nothing arrives in time, which is why its result is checked with
        // assertNotNull.
        UnityPlayer.Message reply = UnityHost.await("sendInitializeSuccessMessage", skip, WAIT);
        assertNotNull("initialize answered", reply);
        assertEquals(key, new JSONObject(reply.message).getInt("key"));
    }

    /** An initialize without an app id fails, and leaves the SDK (a singleton an earlier test started) not initialized. */
    private void uninitialize() throws Exception {
        // An empty app id makes initialize fail; skip 0 works because setUp cleared the Unity
        // messages.
        PromotionBridge.initialize("", "1.0.0", "user-1", "BETA", 2);
        assertNotNull(UnityHost.await("sendInitializeErrorMessage", 0, WAIT));
    }

    /**
     * A depth-first, pre-order search that returns the first view of the type, or null if none is
     * found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches the content description exactly, so "close" finds the close button but not "Close".
     */
    private static View findByDescription(View view, String description) {
        if (description.equals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void initializeAnswersAndStartsMarketingTracking() throws Exception {
        initialize(1);

        // the marketing tracking SDK starts: no deferred link on first launch, so the launch is acknowledged as organic
        List<StubServer.Request> acks = UnityHost.awaitRequests(server, "^/tracking/v1\\.0/deeplink/ack/" + appId + "$", 1, WAIT);
        assertEquals(1, server.received("^/tracking/v1\\.0/deeplink/deferred/" + appId + "$").size());
        assertEquals(1, acks.size());
        assertEquals("beta-tracking.example", acks.get(0).host);
        // The ack carries ORGANIC as its tracking id, which stands for a launch with no deferred
        // link.
        assertEquals("ORGANIC", acks.get(0).header("X-LGP-Tracking-Id"));
        JSONObject body = new JSONObject(acks.get(0).body);
        assertEquals("user-1", body.getString("userKey"));
        assertEquals("PROMOTION_SDK", body.getString("wrapperName"));
        assertEquals("1.0.0", body.getString("appVersion"));
    }

    @Test
    public void triggerChannelShowsEachPromotionThenReportsTheClose() throws Exception {
        initialize(3);
        int skip = UnityPlayer.messages().size();
        // Takes the placement, language and the key 4 that the reply is matched by.
        PromotionBridge.triggerChannel("main_lobby", "en", 4);

        UnityPlayer.Message shown = UnityHost.await("sendTriggerMessageMessage", skip, WAIT);
        // Code 1001 is sent when a promotion is shown.
        assertEquals(1001, new JSONObject(shown.message).getInt("code"));
        // The inspect request carries the placement as trigger and the language as query
        // parameters.
        StubServer.Request inspect = server.received("/promotions/inspect-with-app$").get(0);
        assertEquals("promo-beta.example", inspect.host);
        assertEquals("main_lobby", inspect.query.get("trigger"));
        assertEquals("en", inspect.query.get("language"));

        Intent intent = UnityHost.awaitStartedActivity(unityActivity, WAIT);
        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        View content = screen.get().findViewById(android.R.id.content);
        // The first page's URL carries promotionId=PR-1001.
        String firstPage = shadowOf(find(content, WebView.class)).getLastLoadedUrl();
        assertTrue(firstPage, firstPage.startsWith("https://promo-beta.example/promotion-channel/v3.1/channels/webview?"));
        assertTrue(firstPage, firstPage.contains("promotionId=PR-1001"));

        // the close button moves to the next promotion, whose page closes itself through its line3rdp:// link
        findByDescription(content, "close").performClick();
        // The WebView is looked up again because the second page replaces the first one in the
        // layout.
        WebView second = find(screen.get().findViewById(android.R.id.content), WebView.class);
        assertTrue(shadowOf(second).getLastLoadedUrl().contains("promotionId=PR-1002"));
        skip = UnityPlayer.messages().size();
        // No trigger message comes within 200 ms of moving to the next page; only the final
        // dismiss is reported.
        assertNull(UnityHost.await("sendTriggerMessageMessage", skip, 200));
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "line3rdp://close");

        UnityPlayer.Message dismissed = UnityHost.await("sendTriggerMessageMessage", skip, WAIT);
        assertNotNull(dismissed);
        // The dismiss reply has code 1002 with the message "WebView Dismissed", and the screen is
        // finishing.
        assertEquals(1002, new JSONObject(dismissed.message).getInt("code"));
        assertEquals("WebView Dismissed", new JSONObject(dismissed.message).getString("message"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void promotionPagesAreDestroyedWhenLeftOrClosed() throws Exception {
        initialize(20);
        PromotionBridge.triggerChannel("main_lobby", "en", 21);
        ActivityController<NavigationActivity> screen =
            Robolectric.buildActivity(NavigationActivity.class, UnityHost.awaitStartedActivity(unityActivity, WAIT)).setup();
        WebView first = find(screen.get().findViewById(android.R.id.content), WebView.class);
        findByDescription(screen.get().findViewById(android.R.id.content), "close").performClick();
        WebView second = find(screen.get().findViewById(android.R.id.content), WebView.class);
        // Moving to the next page destroys the old WebView but leaves the current one alive.
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertFalse(shadowOf(second).wasDestroyCalled());

        // Destroying the screen destroys the WebView that was still showing.
        screen.destroy();
        assertTrue(shadowOf(second).wasDestroyCalled());
    }

    @Test
    public void triggerChannelWithoutPromotionAnswersNotFound() throws Exception {
        initialize(5);
        int skip = UnityPlayer.messages().size();
        PromotionBridge.triggerChannel("no_such_place", "en", 6);

        UnityPlayer.Message reply = UnityHost.await("sendTriggerMessageMessage", skip, WAIT);
        assertNotNull(reply);
        // A placement with no promotion answers code 1 and starts no screen.
        assertEquals(1, new JSONObject(reply.message).getInt("code"));
        assertEquals("Promotion not found for given placement.", new JSONObject(reply.message).getString("message"));
        assertNull(shadowOf(unityActivity).getNextStartedActivity());
    }

    @Test
    public void triggerChannelWithoutInitializeOrLanguageAnswersAnError() throws Exception {
        // Leaves the SDK uninitialized even if an earlier test initialized it.
        uninitialize();
        PromotionBridge.triggerChannel("main_lobby", "en", 17);
        UnityPlayer.Message notInitialized = UnityHost.await("sendTriggerErrorMessage", 0, WAIT);
        assertTrue(notInitialized.message, new JSONObject(notInitialized.message).getString("message").contains("Not initialized"));

        initialize(18);
        int skip = UnityPlayer.messages().size();
        // An empty language is refused on the device, before any request is sent.
        PromotionBridge.triggerChannel("main_lobby", "", 19);
        UnityPlayer.Message noLanguage = UnityHost.await("sendTriggerErrorMessage", skip, WAIT);
        assertTrue(noLanguage.message, new JSONObject(noLanguage.message).getString("message").contains("language"));
        // Neither error call reached the promotion server.
        assertTrue(server.received("/promotions/inspect-with-app$").isEmpty());
    }

    @Test
    public void hiddenForTodayPromotionIsNotShownAgain() throws Exception {
        initialize(7);
        PromotionBridge.triggerChannel("shop", "en", 8);
        ActivityController<NavigationActivity> screen =
            Robolectric.buildActivity(NavigationActivity.class, UnityHost.awaitStartedActivity(unityActivity, WAIT)).setup();
        View content = screen.get().findViewById(android.R.id.content);
        // Ticking the check box hides this promotion for the rest of the day.
        find(content, CheckBox.class).setChecked(true);
        int skip = UnityPlayer.messages().size();
        findByDescription(content, "close").performClick();
        assertEquals(1002, new JSONObject(UnityHost.await("sendTriggerMessageMessage", skip, WAIT).message).getInt("code"));
        // Waits 500 ms for a service that is never sent, so the first trigger's flow ends before
        // the second trigger starts.
        UnityHost.await("never", 0, 500); // the trigger's flow ends just after "WebView Dismissed"

        skip = UnityPlayer.messages().size();
        PromotionBridge.triggerChannel("shop", "en", 9);
        UnityPlayer.Message reply = UnityHost.await("sendTriggerMessageMessage", skip, WAIT);
        // The hidden promotion is skipped, so the second trigger answers code 1, the not found
        // code.
        assertEquals(1, new JSONObject(reply.message).getInt("code"));
    }

    @Test
    public void getPromotionStatusAnswersTheNewsIndex() throws Exception {
        initialize(10);
        PromotionBridge.getPromotionStatus("main_lobby", "en", 11);

        UnityPlayer.Message reply = UnityHost.await("sendPromotionStatusSuccessMessage", 0, WAIT);
        assertNotNull(reply);
        JSONObject status = new JSONObject(reply.message);
        assertEquals(11, status.getInt("key"));
        // The first of two newsIndex entries is PR-1001, with 3 contents in total and 2 unread new
        // ones.
        JSONObject first = status.getJSONObject("value").getJSONArray("newsIndex").getJSONObject(0);
        assertEquals(2, status.getJSONObject("value").getJSONArray("newsIndex").length());
        assertEquals("PR-1001", first.getString("templateId"));
        assertEquals(3, first.getInt("contentCountOfTotal"));
        assertEquals(2, first.getInt("contentCountOfUnreadNew"));
    }

    @Test
    public void trackingTokenSentBeforeInitializeIsQueuedThenSent() throws Exception {
        uninitialize();
        PromotionBridge.sendTrackingToken("token-before-init");
        // While the SDK is uninitialized, the token is held and no log request goes out within 500
        // ms.
        assertTrue(UnityHost.awaitRequests(server, "/promotion-channel/v3\\.0/log$", 1, 500).isEmpty());

        initialize(12);
        // After initialize, the held token is sent once, in the X-LGP-Tracking-Token header.
        List<StubServer.Request> logs = UnityHost.awaitRequests(server, "/promotion-channel/v3\\.0/log$", 1, WAIT);
        assertEquals(1, logs.size());
        assertEquals("token-before-init", logs.get(0).header("X-LGP-Tracking-Token"));
        assertEquals(appId, logs.get(0).header("X-LINEGame-AppId"));
        assertEquals("user-1", new JSONObject(logs.get(0).body).getString("userKey"));
        assertEquals("US", new JSONObject(logs.get(0).body).getString("country")); // the device's, as status and inspect send
    }

    @Test
    public void trackingDeeplinkIsValidatedAndAcknowledged() throws Exception {
        initialize(13);
        // Waits for the first, organic ack, so the deeplink's ack is the second one for this app
        // id.
        UnityHost.awaitRequests(server, "^/tracking/v1\\.0/deeplink/ack/" + appId + "$", 1, WAIT);
        PromotionBridge.sendTrackingDeeplink("https://beta-tracking.example/tracking/v1.0/link/" + appId + "/LINK-42/click");

        List<StubServer.Request> acks = UnityHost.awaitRequests(server, "^/tracking/v1\\.0/deeplink/ack/" + appId + "$", 2, WAIT);
        assertEquals(2, acks.size());
        StubServer.Request ack = acks.get(1);
        assertEquals("LINK-42", ack.header("X-LGP-Tracking-LinkId"));
        // The tracking id is a 36-character string of hex digits and dashes.
        assertTrue(ack.header("X-LGP-Tracking-Id").matches("[0-9a-f-]{36}"));
        assertEquals("PROMOTION_SDK", new JSONObject(ack.body).getString("wrapperName"));
    }

    @Test
    public void uiConfigurationIsLoadedOrItsErrorAnswered() throws Exception {
        String valid = "{\"BOARD\":{\"root\":{\"cornerRadius\":12,\"borderColor\":\"#FF00FF00\"},"
            + "\"closeButton\":{\"image\":\"pion_pr_btn_close\"}},\"POSTER\":{\"header\":{\"height\":40}}}";
        JSONObject loaded = new JSONObject(PromotionBridge.registerUIConfiguration(valid));
        assertTrue(loaded.getString("message"), loaded.getBoolean("success"));

        // A drawable name that cannot be found fails the load, and the message names it.
        String missingDrawable = "{\"BOARD\":{\"closeButton\":{\"image\":\"no_such_drawable\"}},\"POSTER\":{}}";
        JSONObject failed = new JSONObject(PromotionBridge.registerUIConfiguration(missingDrawable));
        assertFalse(failed.getBoolean("success"));
        assertTrue(failed.getString("message"), failed.getString("message").contains("no_such_drawable"));

        // Loading from a file succeeds for pion_ui_configuration.json; a missing file fails with
        // its name in the message.
        JSONObject fromFile = new JSONObject(PromotionBridge.registerUIConfigurationFile("pion_ui_configuration.json"));
        assertTrue(fromFile.getString("message"), fromFile.getBoolean("success"));
        JSONObject noFile = new JSONObject(PromotionBridge.registerUIConfigurationFile("no_such_file.json"));
        assertFalse(noFile.getBoolean("success"));
        assertTrue(noFile.getString("message"), noFile.getString("message").contains("no_such_file.json"));
    }

    @Test
    public void webUIEventHandlerHearsThePromotionScreen() throws Exception {
        JSONObject registered = new JSONObject(PromotionBridge.registerWebUIEventHandlerClass(RecordingHandler.class.getName()));
        assertTrue(registered.getBoolean("success"));
        // A class name that cannot be loaded is refused with success false.
        assertFalse(new JSONObject(PromotionBridge.registerWebUIEventHandlerClass("no.such.Handler")).getBoolean("success"));

        initialize(14);
        RecordingHandler.events.clear();
        PromotionBridge.triggerChannel("shop", "en", 15);
        ActivityController<NavigationActivity> screen =
            Robolectric.buildActivity(NavigationActivity.class, UnityHost.awaitStartedActivity(unityActivity, WAIT)).setup();
        WebView page = find(screen.get().findViewById(android.R.id.content), WebView.class);
        // The reward link is handled by the client, which returns true.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "line3rdp://reward?item=gem"));
        int skip = UnityPlayer.messages().size();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "line3rdp://close");
        assertNotNull(UnityHost.await("sendTriggerMessageMessage", skip, WAIT));

        // The handler hears open, the reward link and close, in that order, for PR-2001.
        assertEquals(List.of("open PR-2001", "reward line3rdp://reward?item=gem", "close PR-2001"), RecordingHandler.events);
    }

    @Test
    public void installReferrerIsAcknowledgedWhenMarketingTrackingStarts() throws Exception {
        // The referrer is URL-encoded as trackingId=TR-7&trackingLinkId=LINK-7&utm_source=store.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
            .setPackage(RuntimeEnvironment.getApplication().getPackageName())
            .putExtra("referrer", "trackingId%3DTR-7%26trackingLinkId%3DLINK-7%26utm_source%3Dstore");
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        // A 100 ms wait lets the broadcast be handled before initialize.
        UnityHost.await("never", 0, 100);

        initialize(16);
        List<StubServer.Request> acks = UnityHost.awaitRequests(server, "^/tracking/v1\\.0/deeplink/ack/" + appId + "$", 1, WAIT);
        // The first ack takes its tracking id, link id and utm_source from the referrer instead of
        // ORGANIC.
        assertEquals("TR-7", acks.get(0).header("X-LGP-Tracking-Id"));
        assertEquals("LINK-7", acks.get(0).header("X-LGP-Tracking-LinkId"));
        assertEquals("store", new JSONObject(acks.get(0).body).getString("utm_source"));
    }
}
