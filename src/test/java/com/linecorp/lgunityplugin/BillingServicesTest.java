package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.linecorp.lgcore.enums.LGCoreErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.notice.LineNoticeConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The billing services as Unity calls them: product and subscription queries against the Google Play stand-in,
 * and purchases through the Litmus and LAN checks, the proxy's reservation check and the billing gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingServicesTest {
    private PluginHost host;
    private static int shopOrders;

    @Before
    public void setUp() throws Exception {
        IabHelper.reset();
        host = new PluginHost();
    }

    @After
    public void tearDown() {
        host.close();
        IabHelper.reset();
    }

    /** Play knows the product at this price */
    private static void googleSells(String type, String sku, long micros) throws Exception {
        IabHelper.addSkuDetails(new SkuDetails(type, new JSONObject().put("productId", sku).put("type", type)
                .put("price_amount_micros", micros).put("price_currency_code", "USD")
                .put("price", "$" + micros / 1e6).toString()));
    }

    /** the game server's reservation at the proxy; returns its order id */
    private static String reserve(String productId, String price) throws Exception {
        shopOrders++;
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

    private static String purchaseRequest(String productId, String price, String orderId) throws Exception {
        return new JSONObject().put("txid", "tx1").put("cpId", "TEST01_GG").put("productId", productId)
                .put("price", price).put("currency", "USD").put("reservationOrderId", orderId)
                .put("reservationStatus", "0").put("isSubscription", false).toString();
    }

    /** login, then the verify that hands the game token over (a purchase needs it) */
    private void loginAndVerify() throws Exception {
        host.login(true);
        host.awaitAll("doVerify", host.send("doVerify", "{}"), 2);
    }

    private JSONObject purchase(String productId, String price, String orderId) throws Exception {
        return host.await("onInAppBillingResult", host.send("doInAppPurchase", purchaseRequest(productId, price, orderId)));
    }

    @Test
    public void productAndSubscriptionQueries() throws Exception {
        googleSells("inapp", "gem.100", 990000);
        googleSells("subs", "vip.month", 2990000);
        IabHelper.addOwned(new Purchase("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"vip.month\"}", ""));
        host.init();

        JSONObject products = host.call("getProductsInfo", "{\"products\":[\"gem.100\",\"gem.999\"]}");
        assertEquals(0, products.getInt("status"));
        JSONArray list = products.getJSONArray("RstMsg");
        assertEquals(1, list.length());
        assertEquals("gem.100", list.getJSONObject(0).getString("productId"));
        assertEquals("0.99", list.getJSONObject(0).getString("price"));
        assertEquals("USD", list.getJSONObject(0).getString("currency"));

        JSONObject subs = host.call("getSubscriptionProductsInfo", "{\"products\":[\"vip.month\",\"gem.100\"]}");
        assertEquals(1, subs.getJSONArray("RstMsg").length());
        assertEquals("2.99", subs.getJSONArray("RstMsg").getJSONObject(0).getString("price"));
        JSONObject empty = host.call("getSubscriptionProductsInfo", "{\"products\":[]}");
        assertEquals(1, empty.getInt("status"));
        assertEquals(0, empty.getJSONArray("RstMsg").length());

        JSONObject active = host.call("getActiveSubscriptionProductsInfo", "{}");
        assertEquals("vip.month", active.getJSONArray("RstMsg").getJSONObject(0).getString("productId"));
    }

    @Test
    public void purchaseNobodyPaysForEndsCancelled() throws Exception {
        googleSells("inapp", "gem.100", 990000);
        loginAndVerify();
        String orderId = reserve("gem.100", "0.99");

        JSONObject result = purchase("gem.100", "0.99", orderId);

        assertEquals(1, result.getInt("status"));
        assertEquals(302, result.getJSONObject("RstMsg").getInt("code"));
        assertEquals(1, StubServer.start().received("/BGW/purchase/" + orderId + "$").size());
        assertTrue(StubServer.start().received("/purchase/" + orderId + "/confirm").isEmpty());
    }

    @Test
    public void paidPurchaseIsConfirmedAndHandedToUnity() throws Exception {
        googleSells("inapp", "gem.500", 4990000);
        loginAndVerify();
        String orderId = reserve("gem.500", "4.99");
        IabHelper.payNextPurchase("gem.500");

        JSONObject result = purchase("gem.500", "4.99", orderId);

        assertEquals(0, result.getInt("status"));
        assertEquals("shop-" + shopOrders, result.getJSONObject("RstMsg").getString("returnParam"));
    }

    @Test
    public void maintenanceStopsThePurchaseBeforeGooglePlay() throws Exception {
        googleSells("inapp", "gem.100", 990000);
        loginAndVerify();
        String orderId = reserve("gem.100", "0.99");
        LineNoticeConfig.setAppId("LGMAINT01"); // the notice server has this app in maintenance
        IabHelper.payNextPurchase("gem.100");

        JSONObject pause = host.await("onGamePause", host.send("doInAppPurchase", purchaseRequest("gem.100", "0.99", orderId)));

        assertEquals(400, pause.getInt("command"));
        assertEquals(21, pause.getInt("status"));
        assertTrue(StubServer.start().received("/BGW/purchase/" + orderId + "$").isEmpty());
    }

    @Test
    public void purchaseBeforeLoginFails() throws Exception {
        googleSells("inapp", "gem.100", 990000);
        host.init();

        JSONObject result = purchase("gem.100", "0.99", "BGW-none");

        assertEquals(1, result.getInt("status"));
        assertEquals((int) LGCoreErrorCode.LGCORE_ERROR_NOT_FOUND_GAME_TOKEN.getCode(), result.getJSONObject("RstMsg").getInt("code"));
    }

    @Test
    public void reservationThatDoesNotMatchIsRefused() throws Exception {
        googleSells("inapp", "gem.100", 990000);
        loginAndVerify();
        String orderId = reserve("gem.100", "1.20");
        IabHelper.payNextPurchase("gem.100");

        JSONObject result = purchase("gem.100", "0.99", orderId);

        assertEquals(1, result.getInt("status"));
        assertEquals(202, result.getJSONObject("RstMsg").getInt("code"));
    }

    @Test
    public void purchaseActivityResultIsHandedOnToThePlayPlugin() throws Exception {
        googleSells("subs", "vip.month", 2990000);
        loginAndVerify();
        String orderId = reserve("vip.month", "2.99");
        IabHelper.payNextPurchase("vip.month");
        JSONObject result = host.await("onInAppBillingResult", host.send("doInAppPurchase",
                new JSONObject(purchaseRequest("vip.month", "2.99", orderId)).put("isSubscription", true).toString()));
        assertEquals(0, result.getInt("status"));
        String confirm = "/subscription/" + orderId + "/confirm";
        assertEquals(1, StubServer.start().received(confirm).size());

        // Play's answer came back without data: the plugin confirms the subscription Play holds
        host.activity.onActivityResult(GoogleConfig.requestCodePurchase, Activity.RESULT_OK, null);

        long deadline = System.currentTimeMillis() + 15000;
        while (StubServer.start().received(confirm).size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, StubServer.start().received(confirm).size());
        assertEquals("nullIntent", StubServer.start().received(confirm).get(1).form().get("confirmType"));
    }
}
