/*
 * Runs the billing entry points through PluginHost and a GooglePlay test billing service bound
 * into the Robolectric application. Query tests register products with sells, or owned purchases
 * with owns, then call init and read the JSON that comes back. Purchase tests log in and verify
 * for a game token, reserve an order at the proxy's /BGW/purchase form endpoint, send
 * doInAppPurchase and await the plugin's callback. Where Play's purchase activity starts, the test
 * answers it itself through onActivityResult, and the StubServer log shows which reservation
 * checks and confirms were made.
 */
package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.lgcore.enums.LGCoreErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jp.quatenex.common.android.billing.InAppBillingTest.GooglePlay;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.notice.LineNoticeConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The billing services as Unity calls them: product and subscription queries against the test's own Google Play
 * billing service, and purchases through the Litmus and LAN checks, the proxy's reservation check, Play's purchase
 * activity (which the test answers) and the billing gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingServicesTest {
    private PluginHost host;
    private GooglePlay play;
    /**
     * Static, so every reservation in the run gets a new shop order id; the paid-purchase test
     * reads it back right after reserve to check returnParam.
     */
    private static int shopOrders;

    @Before
    public void setUp() throws Exception {
        PG.GOOGLE.setPlugin(null); // the plugin is kept per process; each test's is bound in its own application
        play = GooglePlay.bind(RuntimeEnvironment.getApplication());
        host = new PluginHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** the game server's reservation at the proxy; returns its order id */
    private static String reserve(String productId, String price) throws Exception {
        shopOrders++;
        // A URL-encoded reservation form. Its location, currency and store fields match the USD
        // purchases that purchaseRequest describes, and the reply's orderId field is returned.
        String form = "appId=" + PluginHost.APP_ID + "&productId=" + productId + "&location=US&currency=USD&price="
                + price + "&appStoreCode=GOOGLE&shopOrderId=shop-" + shopOrders + "&cpId=TEST01_GG&serviceUrlPass=Y";
        HttpURLConnection connection = (HttpURLConnection) new URL("https://lgproxy.example/BGW/purchase").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        connection.getInputStream().transferTo(body);
        return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)).getString("orderId");
    }

    /**
     * The JSON that doInAppPurchase takes: product, price, currency and the reservation's order id
     * with status 0. isSubscription starts false, and the subscription test sets it to true.
     */
    private static String purchaseRequest(String productId, String price, String orderId) throws Exception {
        return new JSONObject().put("txid", "tx1").put("cpId", "TEST01_GG").put("productId", productId)
                .put("price", price).put("currency", "USD").put("reservationOrderId", orderId)
                .put("reservationStatus", "0").put("isSubscription", false).toString();
    }

    /** login, then the verify that hands the game token over (a purchase needs it) */
    private void loginAndVerify() throws Exception {
        host.login(true);
        // send's return value is handed to the await call that waits for the answers to that send.
        host.awaitAll("doVerify", host.send("doVerify", "{}"), 2);
    }

    private JSONObject purchase(String productId, String price, String orderId) throws Exception {
        return host.await("onInAppBillingResult", host.send("doInAppPurchase", purchaseRequest(productId, price, orderId)));
    }

    /** sends the purchase; once Play's purchase activity is up, answers it as Play would, through the plugin activity */
    private JSONObject purchaseAnswered(String request, int resultCode, Callable<Intent> answer) throws Exception {
        // The order matters: send the request, wait until the plugin activity is up, then deliver
        // the result. The request code is taken from the last IntentSender start Robolectric
        // recorded, so the result carries the code the plugin used to start Play's activity.
        int before = host.send("doInAppPurchase", request);
        host.awaitStarted(host.activity);
        host.activity.onActivityResult(shadowOf(host.activity).getLastIntentSenderRequest().requestCode, resultCode, answer.call());
        return host.await("onInAppBillingResult", before);
    }

    @Test
    public void productQueryListsWhatPlaySells() throws Exception {
        // Prices are given in micro units: 990000 becomes the 0.99 the query reports.
        play.sells("inapp", "gem.100", 990000);
        host.init();

        JSONObject products = host.call("getProductsInfo", "{\"products\":[\"gem.100\",\"gem.999\"]}");
        assertEquals(0, products.getInt("status"));
        JSONArray list = products.getJSONArray("RstMsg");
        // Only gem.100 is listed; gem.999 is not sold, so it is left out while the status stays 0.
        assertEquals(1, list.length());
        assertEquals("gem.100", list.getJSONObject(0).getString("productId"));
        assertEquals("0.99", list.getJSONObject(0).getString("price"));
        assertEquals("USD", list.getJSONObject(0).getString("currency"));
    }

    @Test
    public void subscriptionQueryListsWhatPlaySellsAsSubscriptions() throws Exception {
        play.sells("inapp", "gem.100", 990000);
        play.sells("subs", "vip.month", 2990000);
        host.init();

        JSONObject subs = host.call("getSubscriptionProductsInfo", "{\"products\":[\"vip.month\",\"gem.100\"]}");
        // gem.100 is sold only as inapp, so the subscription query drops it; 2990000 micros
        // appears as 2.99.
        assertEquals(1, subs.getJSONArray("RstMsg").length());
        assertEquals("2.99", subs.getJSONArray("RstMsg").getJSONObject(0).getString("price"));
        JSONObject empty = host.call("getSubscriptionProductsInfo", "{\"products\":[]}");
        // An empty product list gives status 1 and an empty RstMsg array.
        assertEquals(1, empty.getInt("status"));
        assertEquals(0, empty.getJSONArray("RstMsg").length());
    }

    @Test
    public void activeSubscriptionsAreTheOnesTheUserOwns() throws Exception {
        // A subscription the user already holds, which getActiveSubscriptionProductsInfo reports
        // from Play's owned purchases.
        play.owns("subs", new JSONObject().put("orderId", "GPA.1").put("productId", "vip.month").put("purchaseToken", "t1"));
        host.init();

        JSONObject active = host.call("getActiveSubscriptionProductsInfo", "{}");
        assertEquals(1, active.getJSONArray("RstMsg").length());
        assertEquals("vip.month", active.getJSONArray("RstMsg").getJSONObject(0).getString("productId"));
    }

    @Test
    public void purchaseNobodyPaysForEndsCancelled() throws Exception {
        play.sells("inapp", "gem.100", 990000);
        loginAndVerify();
        String orderId = reserve("gem.100", "0.99");

        // the user leaves Play's purchase activity without paying
        JSONObject result = purchaseAnswered(purchaseRequest("gem.100", "0.99", orderId), Activity.RESULT_CANCELED,
                () -> new Intent().putExtra("RESPONSE_CODE", 1));

        // A cancelled purchase ends with status 1 and code 302. The reservation check at
        // /BGW/purchase/<orderId> ran once, and no confirm was sent.
        assertEquals(1, result.getInt("status"));
        assertEquals(302, result.getJSONObject("RstMsg").getInt("code"));
        assertEquals(1, StubServer.start().received("/BGW/purchase/" + orderId + "$").size());
        assertTrue(StubServer.start().received("/purchase/" + orderId + "/confirm").isEmpty());
    }

    @Test
    public void paidPurchaseIsConfirmedAndHandedToUnity() throws Exception {
        play.sells("inapp", "gem.500", 4990000);
        loginAndVerify();
        String orderId = reserve("gem.500", "4.99");

        JSONObject result = purchaseAnswered(purchaseRequest("gem.500", "4.99", orderId), Activity.RESULT_OK,
                () -> play.paid("inapp", "gem.500"));

        assertEquals(0, result.getInt("status"));
        // returnParam is the shop order id of the reservation just made, so shopOrders still holds
        // its number.
        assertEquals("shop-" + shopOrders, result.getJSONObject("RstMsg").getString("returnParam"));
        assertEquals("gem.500", StubServer.start().received("/purchase/" + orderId + "/confirm").get(0).form().get("productId"));
        // confirmed, the consumable item is consumed in Play
        String token = new JSONObject(StubServer.start().received("/purchase/" + orderId + "/confirm").get(0).form()
                .get("signedData")).getString("purchaseToken");
        // Consumption can come after the result, so the queue is polled for up to 10 seconds for
        // the token from the confirm's signedData.
        assertEquals(token, play.consumed.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void maintenanceStopsThePurchaseBeforeGooglePlay() throws Exception {
        play.sells("inapp", "gem.100", 990000);
        loginAndVerify();
        String orderId = reserve("gem.100", "0.99");
        // Set before the purchase is sent, so the stop happens with an onGamePause callback
        // (command 400, status 21). No reservation check is logged and no Play activity is
        // started.
        LineNoticeConfig.setAppId("LGMAINT01"); // the notice server has this app in maintenance

        JSONObject pause = host.await("onGamePause", host.send("doInAppPurchase", purchaseRequest("gem.100", "0.99", orderId)));

        assertEquals(400, pause.getInt("command"));
        assertEquals(21, pause.getInt("status"));
        assertTrue(StubServer.start().received("/BGW/purchase/" + orderId + "$").isEmpty());
        assertNull(shadowOf(host.activity).getLastIntentSenderRequest());
    }

    @Test
    public void purchaseBeforeLoginFails() throws Exception {
        play.sells("inapp", "gem.100", 990000);
        host.init();

        // BGW-none was never reserved; with no login, the purchase fails earlier with the
        // missing-game-token code.
        JSONObject result = purchase("gem.100", "0.99", "BGW-none");

        assertEquals(1, result.getInt("status"));
        assertEquals((int) LGCoreErrorCode.LGCORE_ERROR_NOT_FOUND_GAME_TOKEN.getCode(), result.getJSONObject("RstMsg").getInt("code"));
    }

    @Test
    public void reservationThatDoesNotMatchIsRefused() throws Exception {
        play.sells("inapp", "gem.100", 990000);
        loginAndVerify();
        // Reserved at 1.20 but bought at 0.99; the mismatch ends the purchase with code 202.
        String orderId = reserve("gem.100", "1.20");

        JSONObject result = purchase("gem.100", "0.99", orderId);

        assertEquals(1, result.getInt("status"));
        assertEquals(202, result.getJSONObject("RstMsg").getInt("code"));
    }

    @Test
    public void purchaseActivityResultIsHandedOnToThePlayPlugin() throws Exception {
        play.sells("subs", "vip.month", 2990000);
        loginAndVerify();
        String orderId = reserve("vip.month", "2.99");
        // The same request with isSubscription set to true on a reparsed JSON object.
        String request = new JSONObject(purchaseRequest("vip.month", "2.99", orderId)).put("isSubscription", true).toString();

        // the user paid, but Play's answer came back without data: the plugin ends the purchase as failed and
        // confirms the subscription Play holds
        JSONObject result = purchaseAnswered(request, Activity.RESULT_OK, () -> {
            // Before the null intent is returned, the subscription is added to Play's owned
            // purchases, where the plugin finds it to confirm.
            play.owns("subs", play.purchase("vip.month"));
            return null;
        });

        assertEquals(1, result.getInt("status"));
        assertEquals(301, result.getJSONObject("RstMsg").getInt("code"));
        String confirm = "/subscription/" + orderId + "/confirm";
        // The confirm arrives after the result, so the main looper is idled and the log checked
        // every 20 ms, for up to 15 seconds.
        long deadline = System.currentTimeMillis() + 15000;
        while (StubServer.start().received(confirm).isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, StubServer.start().received(confirm).size());
        // confirmType nullIntent marks this confirm as coming from the answer without data.
        assertEquals("nullIntent", StubServer.start().received(confirm).get(0).form().get("confirmType"));
    }
}
