/*
 * Tests purchases, product queries, restore and subscription validation through LGInAppBilling and
 * BillingManagerGooglePlugin, with GooglePlay bound as the Play billing service and a StubServer
 * taking proxy and gateway requests. setUp binds GooglePlay, switches off the restore at setup,
 * clears the Google plugin, rebuilds LGCore and builds an LGInAppBilling whose listener collects
 * into results. Tests combine helpers: reserve posts a reservation to the proxy and returns its
 * order id, purchase checks and buys a product and answers Play's purchase activity, and await
 * polls a value while running the main looper. tearDown drops the LGCore and guest login
 * singletons so the next test starts from its own application.
 */
package jp.quatenex.common.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGInAppBilling;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;
import jp.quatenex.common.android.billing.handler.RestoreHandler;
import jp.quatenex.common.android.billing.handler.ValidateSubsHandler;
import jp.quatenex.common.android.billing.model.ProductType;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Purchases, queries, restore and subscription checks driven as LGInAppBilling drives the library (InAppBilling and
 * BillingManager with the Google plugin), against the test's own Google Play billing service (GooglePlay, which the
 * call_native tests bind too) and the stand-in billing gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    /**
     * PROXY is the base for reservations and the proxy URL given to the billing model; BGW is the
     * gateway base for confirm URLs, restore confirm and the fail log.
     */
    private static final String PROXY = "https://lgproxy.example";
    private static final String BGW = "http://billing-gw.example:11000";

    private StubServer server;
    private GooglePlay play;
    private Activity activity;
    private BillingManagerGooglePlugin plugin;
    private LGInAppBilling billing;
    /**
     * Thread-safe because the billing listener adds to it while await polls it from the test
     * thread; purchase clears it first, so its first entry is that purchase's result.
     */
    private final List<BillingResult> results = new CopyOnWriteArrayList<>();
    /**
     * Counts reservations: the Nth reserve call sends shopOrderId shop-N, which subscription
     * validation later hands back as its returnParam.
     */
    private int shopOrders;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Bound before LGCore and LGInAppBilling are made, so the billing helper's bind to Play's
        // service reaches this test's GooglePlay.
        play = GooglePlay.bind(RuntimeEnvironment.getApplication());
        // the restore at setup runs on a thread of its own; it would race the restore these tests start themselves
        GoogleConfig.restoreAtsetup = false;
        // Cleared so the plugin read back after LGInAppBilling is built is not one left by an
        // earlier test.
        PG.GOOGLE.setPlugin(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LGCore holds the shop handler: the proxy's reservation check for in-app items, then the confirm URL
        Field appContext = LGResourceUtil.class.getDeclaredField("sAppContext");
        appContext.setAccessible(true);
        // Without this, LGResourceUtil would keep an earlier test's application.
        appContext.set(null, null); // LGResourceUtil keeps the first application of the process
        // Any LGCore left by an earlier test is disposed before a new one is created.
        if (LGCore.getInstance() != null) {
            LGCore.getInstance().dispose();
        }
        // Every callback is empty: billing results reach the test through the LGInAppBilling
        // listener, not this one.
        LGCore core = LGCore.createInstance(activity, "LGTEST01", 10000, "key", "", new LGCoreListener() {
            @Override
            public void onGameStart(int command, int status, LGLoginData loginData) {
            }

            @Override
            public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) {
            }

            @Override
            public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) {
            }

            @Override
            public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) {
            }

            @Override
            public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) {
            }

            @Override
            public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) {
            }

            @Override
            public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
            }
        });
        // The shop handler is private in LGCore, so it is read by reflection and handed to the
        // LGInAppBilling below.
        Field shop = LGCore.class.getDeclaredField("billingShopApiHandler");
        shop.setAccessible(true);
        // an LGInAppBilling made as LGCore makes its own, with this test's listener and LGCore's shop handler; in
        // the sandbox phase (debug mode) it sends the fail log to the gateway URL as given, here plain http
        billing = new LGInAppBilling("LGTEST01", "SANDBOX", "NONE", results::add, (BillingShopApiHandler) shop.get(core));
        // Cast to the Google plugin to call getPurchases and getSkuDetails on it directly.
        plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
        shadowOf(Looper.getMainLooper()).idle(); // the helper's connection to Play's service
    }

    @After
    public void tearDown() throws Exception {
        if (LGCore.getInstance() != null) {
            LGCore.getInstance().dispose();
        }
        // LGCore's login made the guest login core, which keeps this test's application; the tests after want their own
        Field guest = GuestLoginCore.class.getDeclaredField("sInstance");
        guest.setAccessible(true);
        guest.set(null, null);
    }

    /**
     * The reservation is for vip.year but the purchase is vip.month, so the gateway answers 4401.
     */
    @Test
    public void subscriptionReservationThatDoesNotMatchThePurchaseFailsAndIsLogged() throws Exception {
        // a subscription is not checked at the proxy: the gateway refuses the other product, and the fail is logged
        play.sells("subs", "vip.month", 2990000);
        String otherProduct = reserve("vip.year", "2.99", "USD");
        BillingResult failed = purchase("vip.month", ProductType.SUBSCRIPTION, otherProduct, BGW);
        assertEquals(4401, failed.error.status);
        // The fail log can arrive after the result, so failLog is polled until a logged body with
        // this order id shows up; its first log entry is checked.
        JSONObject log = new JSONObject(await(() -> failLog(otherProduct))).getJSONArray("logs").getJSONObject(0);
        assertEquals("4401", log.getString("statusCode"));
        assertEquals(otherProduct, log.getString("orderId"));
        assertEquals("vip.month", log.getString("productId"));
    }

    /**
     * Port 1 on the gateway host gives a gateway that does not confirm: the result is 4401, the
     * purchase stays in GooglePlay's owned list, and consumePurchase is never reached.
     */
    @Test
    public void purchaseThatTheGatewayCannotConfirmStaysOwnedUnconsumed() throws Exception {
        play.sells("inapp", "gem.100", 990000);
        String orderId = reserve("gem.100", "0.99", "USD");

        BillingResult result = purchase("gem.100", ProductType.INAPP, orderId, "http://billing-gw.example:1");

        assertEquals(4401, result.error.status);
        assertEquals(1, plugin.getPurchases("inapp").getPurchaseList().size());
        assertTrue(play.consumed.isEmpty());
    }

    /**
     * None of these products is sold, so 20 ids succeed with no details, while 21 ids fail because
     * of the count alone.
     */
    @Test
    public void queryOfMoreThanTwentyProductsFails() throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            ids.add("gem." + i);
        }
        assertTrue(plugin.getSkuDetails(ids).isSuccess());
        ids.add("gem.20");
        assertTrue(plugin.getSkuDetails(ids).isFailure());
    }

    /**
     * Restore reads an owned purchase whose payload points at the gateway; then a subscription is
     * bought and validated. Here the reservations are shop-1 (gem.100) and shop-2 (vip.month), so
     * valid.returnParam is shop-2, while vip.year, never bought, answers 602.
     */
    @Test
    public void restoreAndSubscriptionValidationThroughTheirHandlers() throws Exception {
        String orderId = reserve("gem.100", "0.99", "USD");
        // The owned purchase gets a payload that PayloadUtil builds from the reservation's order
        // id and its gateway confirm URL.
        String payload = PayloadUtil.makePayloadV3(orderId, BGW + "/purchase/" + orderId + "/confirm", "3", true,
            "inapp", "0.99", "USD");
        // A hand-made order GPA.7 with token t7, kept apart from the GPA.N and token-N that
        // GooglePlay.purchase hands out.
        play.owns("inapp", new JSONObject().put("orderId", "GPA.7").put("productId", "gem.100").put("purchaseToken", "t7")
            .put("developerPayload", payload));
        RestoreRequest restore = new RestoreRequest();
        restore.pg = PG.GOOGLE;
        restore.progress = true;
        restore.returnParam = "restore-1";
        restore.restoreConfirmUrl = BGW + "/restore/confirm";
        List<RestoreResult> restored = new CopyOnWriteArrayList<>();
        // The handler reports through the callback, so its first result is awaited rather than
        // returned.
        new RestoreHandler(activity, restored::add, restore).execute();
        RestoreResult restoreResult = await(() -> restored.isEmpty() ? null : restored.get(0));
        assertTrue(restoreResult.result);
        assertEquals("restore-1", restoreResult.returnParam);
        assertEquals("gem.100", restoreResult.products.get(0).productId);
        assertEquals("GPA.7", restoreResult.products.get(0).originalStoreOrderNo);
        assertEquals(0, restoreResult.products.get(0).status);

        play.sells("subs", "vip.month", 2990000);
        String subsOrder = reserve("vip.month", "2.99", "USD");
        assertTrue(purchase("vip.month", ProductType.SUBSCRIPTION, subsOrder, BGW).result);
        SubscriptionValidationResult valid = validate("vip.month");
        assertTrue(valid.result);
        assertEquals("shop-" + shopOrders, valid.returnParam);
        SubscriptionValidationResult missing = validate("vip.year");
        assertEquals(602, missing.error.status);
        assertEquals("No subscription was found.", missing.error.statusMessage);
    }

    /**
     * Returns the first /register/log body that holds this order id as a JSON field, or null so
     * that await keeps polling.
     */
    private String failLog(String orderId) {
        for (StubServer.Request request : server.received("/register/log")) {
            if (request.body.contains("\"orderId\":\"" + orderId + "\"")) {
                return request.body;
            }
        }
        return null;
    }

    /**
     * Runs a Google subscription check for one product and waits for the handler's first result.
     */
    private SubscriptionValidationResult validate(String productId) {
        SubscriptionValidationRequest request = new SubscriptionValidationRequest();
        request.pg = PG.GOOGLE;
        request.productIdentifier = productId;
        List<SubscriptionValidationResult> validated = new CopyOnWriteArrayList<>();
        new ValidateSubsHandler(activity, validated::add, request).execute();
        return await(() -> validated.isEmpty() ? null : validated.get(0));
    }

    /** The game's reservation at the proxy (the form LGCore.getBillingReservationHttpReqParams builds). */
    private String reserve(String productId, String price, String currency) throws Exception {
        // Incremented before use, so the first reservation of a test is shop-1.
        shopOrders++;
        // Only remoteIp is URL-encoded; every other value goes into the form as given.
        String form = "appId=LGTEST01&userHash=u1&productId=" + productId + "&location=US&currency=" + currency
            + "&price=" + price + "&appStoreCode=GOOGLE&shopOrderId=shop-" + shopOrders
            + "&cpId=TEST01_GG&serviceUrlPass=Y&remoteIp=" + URLEncoder.encode("127.0.0.1", "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(PROXY + "/BGW/purchase").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The proxy's JSON reply carries the orderId used as the reservation id in later
        // purchases.
        return new JSONObject(read(connection.getInputStream())).getString("orderId");
    }

    /**
     * A purchase through LGInAppBilling: its checks against Google's product, then the library's purchase, which the
     * user pays for in Play's purchase activity; its result comes back as LGCore.sendBillingResult hands it on.
     */
    private BillingResult purchase(String productId, ProductType type, String reservationId, String bgw) throws Exception {
        boolean subscription = type == ProductType.SUBSCRIPTION;
        List<String> ids = new ArrayList<>(Arrays.asList(productId));
        // GooglePlay returns details only for products it sells, so sells must be called for this
        // product first; price and currency come from those details.
        LGProductInfoModel google = (subscription ? billing.getSubscriptionProductDetails(ids) : billing.getProductDetails(ids)).get(0);
        // Cleared before the purchase, so the await at the end returns this purchase's result and
        // not an earlier one.
        results.clear();
        // The model must be accepted with code 0 before doPurchase.
        assertEquals(0, billing.checkAndSetInputBillingModel("u1", "game-token", bgw, PROXY, LGInAppBillingModel.create(
            "TEST01_GG", google.currency(), null, google.price(), productId, reservationId, "0", subscription, false, "tx1")));
        billing.doPurchase();
        // doPurchase starts GooglePlay's buy intent as an IntentSender; its request code is read
        // back so the answer can go to onActivityResult.
        int requestCode = await(() -> shadowOf(activity).getLastIntentSenderRequest()).requestCode;
        // The answer is the paid intent, which also adds the purchase to GooglePlay's owned list.
        billing.onActivityResult(requestCode, Activity.RESULT_OK, play.paid(type.toString(), productId));
        return await(() -> results.isEmpty() ? null : results.get(0));
    }

    /**
     * Google Play's billing service as a test binds it (Play can't be had here): it sells and owns only what the test
     * put in, consumes what it owns, and its buy intent starts a purchase activity that the test answers.
     */
    public static class GooglePlay extends IInAppBillingService.Stub {
        /**
         * Keyed type:sku, e.g. subs:vip.month, with the detail JSON stored as a string.
         */
        private final Map<String, String> products = new ConcurrentHashMap<>(); // by type:sku
        /**
         * Keyed type:token, e.g. inapp:token-1; owning a purchase with the same token again
         * replaces it.
         */
        private final Map<String, JSONObject> owned = new ConcurrentHashMap<>(); // by type:token
        /**
         * Tokens in the order they were consumed.
         */
        public final BlockingQueue<String> consumed = new LinkedBlockingQueue<>();
        /**
         * Set by getBuyIntent and read by purchase, which may run on another thread.
         */
        private volatile String payload; // the developer payload of the last buy intent
        /**
         * Gives order GPA.N and token token-N; the first purchase is GPA.1 with token-1.
         */
        private int purchases;

        /** A new one, bound as Play's billing service for the application. */
        public static GooglePlay bind(Application app) {
            GooglePlay play = new GooglePlay();
            // Binding to the billing action in the Play package now returns this object.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), play);
            return play;
        }

        /** Play sells the product at this price in USD. */
        public void sells(String type, String sku, long micros) throws JSONException {
            // The price string is micros over a million, e.g. 2990000 gives $2.99 and 990000 gives
            // $0.99.
            products.put(type + ":" + sku, new JSONObject().put("productId", sku).put("type", type)
                .put("price_amount_micros", micros).put("price_currency_code", "USD").put("price", "$" + micros / 1e6)
                .toString());
        }

        /** The user owns this purchase. */
        public void owns(String type, JSONObject purchase) {
            owned.put(type + ":" + purchase.optString("purchaseToken"), purchase);
        }

        /** A purchase of the product made now, with the developer payload of the last buy intent. */
        public JSONObject purchase(String sku) throws JSONException {
            purchases++;
            // Each call is a new purchase with state 0, carrying whatever payload the last buy
            // intent gave.
            return new JSONObject().put("orderId", "GPA." + purchases).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("developerPayload", payload)
                .put("purchaseToken", "token-" + purchases);
        }

        /** The purchase activity's answer when the user paid: the purchase, which the user owns from now on. */
        public Intent paid(String type, String sku) throws JSONException {
            JSONObject purchase = purchase(sku);
            owns(type, purchase);
            // Response code 0 with the purchase and the fixed signature string that getPurchases
            // also returns.
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Every API version and product type is reported as supported.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            // Only products sold for this type are listed; unknown ids are left out without an
            // error.
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (products.containsKey(type + ":" + sku)) {
                    details.add(products.get(type + ":" + sku));
                }
            }
            Bundle reply = new Bundle();
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Kept so that the purchase the test answers with carries this payload.
            payload = developerPayload;
            Bundle reply = new Bundle();
            // Targets the purchase action; nothing handles it here, and the test answers through
            // onActivityResult instead.
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
            // A replacement is treated as a plain buy of the new product; the old ones are
            // ignored.
            return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The continuation token is ignored: all owned purchases of the type come in one
            // reply, with a signature at the same index as each purchase.
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
                if (purchase.getKey().startsWith(type + ":")) {
                    data.add(purchase.getValue().toString());
                    signatures.add("c2lnbmVk");
                }
            }
            Bundle reply = new Bundle();
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Only inapp keys are looked up, so a subscription is never consumed; a token not
            // owned, e.g. one already consumed, gives 8.
            if (owned.remove("inapp:" + purchaseToken) == null) {
                return 8; // not owned
            }
            consumed.add(purchaseToken);
            return 0;
        }
    }

    /** Runs the main looper until the value is there (10 s at most). */
    private static <T> T await(Supplier<T> value) {
        // Returns the first non-null value; after each null it fails once 10 s have passed,
        // otherwise it runs the main looper and sleeps 5 ms.
        long deadline = System.currentTimeMillis() + 10000;
        for (T t = value.get(); ; t = value.get()) {
            if (t != null) {
                return t;
            }
            assertTrue("no answer in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole stream and decodes it as UTF-8.
        in.transferTo(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
