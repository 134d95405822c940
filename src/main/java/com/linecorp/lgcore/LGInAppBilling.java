/*
 * Wraps an in-app billing library for the Google store. Construction sets debug mode, starts IAB
 * setup and initializes billing on the UI thread, and setupListener reports back whether SKU
 * details can be queried. checkAndSetInputBillingModel checks a reservation model against store
 * product details and stores the resulting PurchaseInfo in a static field, which doPurchase hands
 * to the library; onActivityResult forwards purchase results to the plugin. checkReservationResult
 * blocks the caller until an asynchronous HTTP check compares the server's reservation with a
 * store product. Product-detail queries return empty lists until setup has succeeded.
 */
package com.linecorp.lgcore;

import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPurchaseReservationModel;
import com.linecorp.lgcore.model.LGSubscriptionProductInfoModel;
import com.linecorp.lgcore.util.LGHttpCommunicator;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import jp.quatenex.common.android.billing.BillingConfig;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.billing.model.ProductType;

public class LGInAppBilling {
    private final static String TAG = "LGInAppBilling";

    /**
     * One Gson instance serializes the store product and the model into API params and parses the
     * reservation response.
     */
    private final Gson gson = new Gson();
    /**
     * Set to true for any server mode other than "real" or any log level other than "none"; it
     * drives BillingConfig's debug flag and whether setFailLog forces https.
     */
    private boolean isDebugMode = false;
    /**
     * Static, so every instance shares the PurchaseInfo built by the last successful
     * checkAndSetInputBillingModel, and doPurchase uses it; it is null until then, and a failed
     * check leaves the previous value in place.
     */
    private static PurchaseInfo purchaseInfo = null;

    /**
     * Fallback that only logs an error; it is replaced by the listener given to the five-argument
     * constructor or to setInAppBillingListeners.
     */
    private BillingListener billingListener = new BillingListener() {
        @Override
        public void onPurchaseResult(BillingResult result) {
            Log.e(TAG, "data going through default billing listener, you should setup a custom billing listener!");
        }
    };

    /**
     * Assigned only by the five-argument constructor, so it stays null with the deprecated one;
     * setUseSkuDetails clears it for setup response codes 3 and 5.
     */
    private BillingManagerGooglePlugin googlePlugin;

    /**
     * Built from the cpId with its first two characters dropped plus "_GG", e.g. "ABC123" gives
     * "C123_GG"; a mismatch with the model's cpId is only logged.
     */
    private String internalCpId = "";
    /**
     * Written only through setUseSkuDetails from setupListener; while false, both product-detail
     * queries return empty lists.
     */
    private boolean canUseSkuDetails = false;

    private void setFailLog(String url) {
        if (isDebugMode) {
            url += "/register/log";
        } else {
            if(!url.startsWith("https://")) {
                if(url.startsWith("http://")){
                    url = "https://" + url.substring(7);
                } else {
                    url = "https://" + url;
                }
            }
            url += "/register/log";
        }

        Log.d(TAG, "failLog url:" + url);
        InAppBilling.setFailLog(LGResourceUtil.getContext().getApplicationContext(),
                url);
    }

    /**
     * Registers the shop server handler under "SHOP_GOOGLE", the same shop key doPurchase passes
     * to the library.
     */
    @Deprecated
    public void setInAppBillingListeners(BillingListener billingListener,
                                         BillingShopApiHandler shopServerApi) {
        this.billingListener = billingListener;

        InAppBilling.setShopServer("SHOP_GOOGLE", shopServerApi);
    }

    /**
     * Sets up debug mode and billing but never starts IAB setup, so canUseSkuDetails stays false
     * and checkAndSetInputBillingModel always ends with the market-unavailable code.
     */
    @Deprecated
    public LGInAppBilling(String cpId, String serverMode, String logLevel) {
        if(serverMode.equalsIgnoreCase("real")) {
            isDebugMode = false;
        } else { // SandBox(test) mode.
            isDebugMode = true;
        }

        if(!logLevel.equalsIgnoreCase("none")) {
            Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
            isDebugMode = true;
            Log.d(TAG, "isDebugMode:" + isDebugMode);
        }

        // cpId must have at least two characters or substring throws.
        internalCpId = cpId.substring(2) + "_GG";
        Log.d(TAG, "internalCpId:" + internalCpId + ", appId:" + cpId);
        Log.d(TAG, "check applicationContext:" + LGResourceUtil.getContext().getApplicationContext());

        BillingConfig.setDebug(isDebugMode);

        BillingManagerGooglePlugin.create();

        // Billing is initialized on the UI thread, which may run after the constructor has
        // returned.
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InAppBilling.initBilling(LGResourceUtil.getContext().getApplicationContext());
            }
        });
    }

    /**
     * Main setup. It derives debug mode from serverMode and logLevel, creates the Google plugin
     * and starts IAB setup, whose result arrives asynchronously in setupListener. It fixes the
     * purchase request code that onActivityResult matches, then initializes billing and registers
     * the shop server on the UI thread.
     */
    public LGInAppBilling(String cpId, String serverMode, String logLevel,
                          BillingListener billingListener,
                          BillingShopApiHandler shopServerApi) {
        if(serverMode.equalsIgnoreCase("real")) {
            isDebugMode = false;
        } else { // SandBox(test) mode.
            isDebugMode = true;
        }

        // Any log level other than "none" forces debug mode, even when serverMode is "real".
        if(!logLevel.equalsIgnoreCase("none")) {
            Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
            isDebugMode = true;
            Log.d(TAG, "isDebugMode:" + isDebugMode);
        }

        internalCpId = cpId.substring(2) + "_GG";
        Log.d(TAG, "internalCpId:" + internalCpId + ", appId:" + cpId);
        Log.d(TAG, "check applicationContext:" + LGResourceUtil.getContext().getApplicationContext());

        BillingConfig.setDebug(isDebugMode);

        BillingManagerGooglePlugin.create();

        // Set up IAB so that sku details can be queried; the result arrives in setupListener.
        googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
        googlePlugin.setupIAB(LGResourceUtil.getContext().getApplicationContext(), setupListener);

        this.billingListener = billingListener;

        // onActivityResult compares incoming request codes with this value to decide whether to
        // forward a result to the plugin.
        GoogleConfig.requestCodePurchase = LGCoreActivityResult.BILLING_REQUEST_CODE_FOR_PURCHASE.getCode();
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InAppBilling.initBilling(LGResourceUtil.getContext().getApplicationContext());

                // Registration happens when the UI thread runs this runnable, after initBilling in
                // the same runnable.
                InAppBilling.setShopServer("SHOP_GOOGLE", shopServerApi);
            }
        });
    }

    /**
     * Disposes the IAB helper only if the plugin reference is still held, then releases the
     * library's context.
     */
    public void dispose() {
        Log.d(TAG, "dispose.");

        if (googlePlugin != null) {
            googlePlugin.disposeIab();
        }

        // release context.
        InAppBilling.onDestroyContext();
    }

    /**
     * Checks a reservation before purchase and, if every check passes, builds the static
     * purchaseInfo for doPurchase. The order is: reservation status and order id, cpId presence,
     * productId/price/currency presence, store details found with the same currency and price
     * string, and for subscriptions the old product's store entry. The first check that fails
     * returns its error code; otherwise STAT_SUCCESS's code is returned.
     */
    public int checkAndSetInputBillingModel(final String mid,
                                            final String gameToken,
                                            final String billingGWUrl,
                                            final String proxyUrl,
                                            LGInAppBillingModel originalModel) {
        Log.d(TAG, "mid:" + mid + ", billingGWUrl:" + billingGWUrl + ", reservationCheckResult:" + reservationCheckResult);

        // Resets the shared reservation check result to its initial value of 99.
        this.reservationCheckResult = 99;

        // very important check point. (start)
        if(Integer.parseInt(originalModel.reservationStatus()) == LGCoreStatus.STAT_SUCCESS.getCode() &&
                ! TextUtils.isEmpty(originalModel.reservationOrderId())) {
            // nothing to do.
        } else {
            Log.d(TAG, "billing reservation fail:" + originalModel.reservationStatus());
            // Reached when the status is not the success code or the order id is empty; a
            // non-numeric reservationStatus throws from parseInt before this point.
            return LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode();
        }


        // input items check start.
        if(TextUtils.isEmpty(originalModel.cpId())){
            Log.d(TAG, "input cpid is null." + originalModel.cpId());
            return LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode();
        } else {
            Log.e(TAG, "checks CPID:" + originalModel.cpId() + ", internalCp:" + internalCpId);

            // A mismatching cpId is only logged, not rejected.
            if(!internalCpId.equals(originalModel.cpId())) {
                Log.d(TAG, "invalid cpId:" + originalModel.cpId() + ", but skip!");
            }
        }

        if(TextUtils.isEmpty(originalModel.productId())
                || TextUtils.isEmpty(originalModel.price())
                || TextUtils.isEmpty(originalModel.currency())){
            Log.d(TAG, "productId/price is null. getProductId:" + originalModel.productId()
                    + ", getPrice:" + originalModel.price()
                    + ", getCurrency:" + originalModel.currency());
            return LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode();
        }

        // A null isSubscription is treated as a one-time product.
        boolean isSubscription = false;

        if (originalModel.isSubscription() != null) {
            isSubscription = originalModel.isSubscription();
        }

        List<LGProductInfoModel> ggStoreInfo = null;

        // Single-element id list, reused below for the old subscription id lookup.
        List<String> ggPurchaseIds = new ArrayList<>();
        ggPurchaseIds.add(originalModel.productId());

        if (isSubscription) {
            ggStoreInfo = getSubscriptionProductDetails(ggPurchaseIds);
        } else {
            ggStoreInfo = getProductDetails(ggPurchaseIds);
        }

        // An empty result also occurs when IAB setup has not finished or has failed, because the
        // detail queries return empty lists while canUseSkuDetails is false.
        if(ggStoreInfo == null || ggStoreInfo.size() == 0) {
            Log.d(TAG, "ggStoreInfo:" + ggStoreInfo);
            return LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode();
        } else {
            // Compared as strings against the price format of getProductInfoModelList: 1990000
            // micros gives "1.99" and 100.00 gives "100", so a model price of "100.00" is refused.
            if (originalModel.currency().equals(ggStoreInfo.get(0).currency())
                    && originalModel.price().equals(ggStoreInfo.get(0).price())) {
                // accepted!
            } else {
                Log.d(TAG, "billing reservation information is not same with google play information. gg info:" +
                        ggStoreInfo.get(0).toString());
                return LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode();
            }
        }

        String oldPurchaseId = null;
        if (isSubscription) {
            // In case of upgrade/downgrade, old item can be null.
            oldPurchaseId = originalModel.oldProductId();

            if (oldPurchaseId != null && oldPurchaseId.length() > 0) {
                // The list can be reused because the new product's details are already held in
                // ggStoreInfo.
                ggPurchaseIds.clear();
                ggPurchaseIds.add(oldPurchaseId);
                List<LGProductInfoModel> oldIdStoreInfo = getSubscriptionProductDetails(ggPurchaseIds);

                // Only the old product's existence is checked; its price and currency are not
                // compared.
                if (oldIdStoreInfo == null || oldIdStoreInfo.size() == 0) {
                    // Product using oldProductId must be registered in the store (google)
                    Log.d(TAG, "oldIdStoreInfo:" + oldIdStoreInfo);
                    return LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode();
                }
            }
        }
        // input items check end.

        setFailLog(billingGWUrl);

        // all check clear!!
        purchaseInfo = setInputBillingModel(mid, gameToken, billingGWUrl, proxyUrl,
                ggStoreInfo.get(0), originalModel);
        Log.i(TAG, "[purchaseInfo] :" + purchaseInfo.toString());

        return LGCoreStatus.STAT_SUCCESS.getCode();
    }

    /**
     * Fills the fields shared by every purchase: user hash, product, payment gateway, a locale
     * built from the UI language and country constants, and consumable by default.
     */
    private PurchaseInfo getBasicPurchaseInfo(PG targetPG, String mid, String productId) {
        Log.d(TAG, "userId:" + mid + ", productId:" + productId);

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.userHash = mid;
        purchaseInfo.productId = productId;
        purchaseInfo.pg = targetPG;

        Log.i(TAG, "check languageCode:" + LGCoreConstants.languageCode
                + ", uiLanguageCode:" + LGCoreConstants.uiLanguageCode
                + ", countryCode:" + LGCoreConstants.countryCode);
        Log.i(TAG, "check default locale:" + Locale.getDefault().toString());

        // Uses the stored UI language and country, not the device default locale logged above.
        purchaseInfo.locale = new Locale(LGCoreConstants.uiLanguageCode, LGCoreConstants.countryCode);
        Log.i(TAG, "set locale:" + purchaseInfo.locale.toString());

        purchaseInfo.consumable = true; //default is consumable item

        return purchaseInfo;
    }

    /**
     * Builds the final PurchaseInfo. Reservation fields, both URLs and the game token go in as API
     * params, the matched store product as JSON, and the whole original model as JSON in
     * returnParam.
     */
    private PurchaseInfo setInputBillingModel
    (String mid, String gameJWT, String billingGWUrl, String proxyUrl, LGProductInfoModel madeFrom, LGInAppBillingModel originalModel)
    {
        //step1. required item
        PurchaseInfo purchaseInfo = getBasicPurchaseInfo(PG.GOOGLE, mid, originalModel.productId());

        Log.d(TAG, "check input Currency(" + originalModel.currency() + ")!");
        Log.d(TAG, "check Price(" + originalModel.price() + ")!");

        purchaseInfo.addApiParam("reservationOrderId", originalModel.reservationOrderId());
        purchaseInfo.addApiParam("reservationStatus", originalModel.reservationStatus());

        purchaseInfo.addApiParam("billingGWUrl", billingGWUrl); // The URL may be null.
        purchaseInfo.addApiParam("proxyUrl", proxyUrl); // The URL may be null.
        purchaseInfo.addApiParam("billingGameToken", gameJWT);

        purchaseInfo.addApiParam("googleProductInfo", gson.toJson(madeFrom));

        //step2. optional item
        if(originalModel.isSubscription() == null ?
                true : originalModel.isSubscription() == false) {
            // Null or false isSubscription gives a consumable INAPP product; true gives a
            // non-consumable SUBSCRIPTION, and oldSkus is set only when oldProductId is non-empty.
            purchaseInfo.consumable = true;
            purchaseInfo.productType = ProductType.INAPP;
        } else {
            purchaseInfo.consumable = false;
            purchaseInfo.productType = ProductType.SUBSCRIPTION;

            String oldProductId = originalModel.oldProductId();
            if (oldProductId != null && oldProductId.length() > 0) {
                List<String> oldSkus = new ArrayList<>();
                oldSkus.add(oldProductId);
                purchaseInfo.oldSkus = oldSkus;
            }
        }

        purchaseInfo.returnParam = this.gson.toJson(originalModel);

        return purchaseInfo;
    }

    /**
     * Purchases with whatever purchaseInfo holds: null if no check has succeeded yet, otherwise
     * the result of the most recent successful check. Results arrive at billingListener.
     */
    public void doPurchase() {
        Log.d(TAG, "[doPurchase] start");
        Log.i(TAG, "[doPurchase][purchaseInfo]:" + (purchaseInfo != null ? purchaseInfo.toString() : " is null."));
        InAppBilling.purchaseItem(LGResourceUtil.getActivity(), billingListener, "SHOP_GOOGLE",
                purchaseInfo);

        Log.d(TAG, "[doPurchase] end");
    }

    /**
     * Only results carrying the purchase request code are forwarded. The plugin is fetched from
     * PG.GOOGLE, so forwarding does not depend on the googlePlugin field being non-null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] - purchase is done. requestCode:" + requestCode
                + ", resultCode:" + resultCode + ", data:" + data);
        // for In-App type billing

        if (requestCode == GoogleConfig.requestCodePurchase) {
            ((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin()).handleActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean canUseSkuDetails() {
        Log.d(TAG, "canUseSkuDetails:" + canUseSkuDetails);
        return canUseSkuDetails;
    }
    /**
     * Receives the IAB setup outcome from setupListener. On failure with response code 3 or 5 the
     * plugin reference is dropped; any other failure code keeps it.
     */
    public void setUseSkuDetails(boolean useSkuDetails, int responseCode) {
        Log.d(TAG, "setUseSkuDetails:" + useSkuDetails);
        Log.d(TAG, "previous value - useSkuDetails:" + this.canUseSkuDetails);
        this.canUseSkuDetails = useSkuDetails;

        // For these setup response codes the plugin is dropped.
        if (!canUseSkuDetails) {
            if (responseCode == 3) {
                Log.i(TAG, "googlePluginIn is not available.");
                googlePlugin = null;
                return;
            }

            if (responseCode == 5) {
                Log.i(TAG, "googlePluginIn is not available.");
                googlePlugin = null;
                return;
            }
        }
    }

    /**
     * Lists owned subscriptions through googlePlugin, mapping each to its SKU and original JSON; a
     * failed query gives an empty list. It dereferences googlePlugin directly.
     */
    public List<LGSubscriptionProductInfoModel> getSubsPurchases() {
        Log.d(TAG, ">>> getSubsPurchases");

        ArrayList<LGSubscriptionProductInfoModel> result = new ArrayList<>();

        GetPurchaseResult getPurchaseResult = googlePlugin.getSubsPurchases();
        Log.d(TAG, "result.toString() = " + getPurchaseResult.toString());

        if (getPurchaseResult.isSuccessed()) {
            for (Purchase purchase : getPurchaseResult.getPurchaseList()) {
                result.add(LGSubscriptionProductInfoModel.create(purchase.getSku(), purchase.getOriginalJson()));
            }
        } else {
            Log.e(TAG, "getSubsPurchases is failed. result.getResponseCode() = " + getPurchaseResult.getResponseCode());
        }

        Log.d(TAG, "<<< getSubsPurchases");
        return result;
    }

    /**
     * The ids are cast to ArrayList, so passing another List type throws ClassCastException when
     * setup has succeeded; while canUseSkuDetails is false an empty list is returned without a
     * query.
     */
    public List<LGProductInfoModel> getSubscriptionProductDetails(List<String> productIds) {
        Log.d(TAG, ">>> getSubscriptionProductDetails");

        List<LGProductInfoModel> result = new ArrayList<>();

        if (canUseSkuDetails) {
            result = getProductInfoModelList(googlePlugin.getSkuSubsDetails((ArrayList<String>) productIds));
        }

        Log.d(TAG, "<<< getSubscriptionProductDetails");
        return result;
    }

    /**
     * Same as the subscription query but for in-app products, with the same ArrayList cast and
     * empty-list behaviour.
     */
    public List<LGProductInfoModel> getProductDetails(List<String> productIds) {
        Log.d(TAG, ">>> getProductDetails");

        List<LGProductInfoModel> result = new ArrayList<>();

        if (canUseSkuDetails) {
            result = getProductInfoModelList(googlePlugin.getSkuDetails((ArrayList<String>) productIds));
        }

        Log.d(TAG, "<<< getProductDetails");
        return result;
    }


    /**
     * Written by the HTTP callback: 0 when the reservation matches, 2 on any mismatch, and 91 for
     * an empty body or a status other than 200/201. 99 is the reset value from the initializer and
     * checkAndSetInputBillingModel.
     */
    private int reservationCheckResult = 99;
    /**
     * Sends an async GET to "<host>/BGW/purchase/<id>" and blocks the calling thread until the
     * callback answers. The callback compares the server's price, currency and productId with
     * googleProduct. The result is read back from the shared field, so concurrent calls write to
     * the same value.
     */
    public int checkReservationResult(final String gwServerHost, final String gameJwt, final String serverReservationId, final LGProductInfoModel googleProduct) {
        LGHttpCommunicator httpCommunicator = new LGHttpCommunicator();
        httpCommunicator.setConnectionTimeout(30 * 1000);
        httpCommunicator.setReadTimeout(30 * 1000);

        HashMap<String, String> params = new HashMap<>();

        // ImmutableMap.of throws NullPointerException for a null value, so gameJwt, the app id and
        // the device UUID must all be non-null.
        ImmutableMap<String, String> headers = ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded",
                "X-LGApp-GameToken", gameJwt,
                "X-Linegame-AppId", LGCore.getInstance().getAppId(),
                "X-Linegame-DeviceId", LGCore.getInstance().getCommonDeviceUUID());
        Log.d(TAG, "checks. headers:" + headers);

        String checkReservationUrl = gwServerHost + "/BGW/purchase/" + serverReservationId;

        Log.d(TAG, "checks. url:" + checkReservationUrl);

        // Taken here and released by the callback, so the acquire below waits for the result.
        final Semaphore resultLocker = new Semaphore(1);
        resultLocker.tryAcquire();

        httpCommunicator.sendRequestAsyncGet(checkReservationUrl,
                /*isHttpsCall*/true,
                params,
                headers,
                new LGHttpCommunicator.Listener() {
                    @Override
                    public void onResultServer(String resultText, int code, Exception e) {
                        Log.d(TAG, "checks. code:" + code);

                        // Network-style failures release the permit immediately so the caller can
                        // return 91.
                        if (TextUtils.isEmpty(resultText) || (code != 200 && code != 201)) {
                            Log.i(TAG, "assume reservation check network error!");
                            reservationCheckResult = 91;
                            resultLocker.release();
                            Log.i(TAG, "reservation check end.");
                            return;
                        }

                        Log.i(TAG, "googleProduct:" + googleProduct.toString());
                        Log.i(TAG, "content:" + resultText);

                        LGPurchaseReservationModel serverReservationModel = gson.fromJson(resultText, LGPurchaseReservationModel.typeToken());

                        // Starts at 0 and is changed to 2 if any comparison below fails.
                        reservationCheckResult = 0;

                        String serverPrice = serverReservationModel.price();
                        if (TextUtils.isEmpty(serverPrice)) {
                            Log.i(TAG, "receivedPrice is empty. receivedPrice:" + serverPrice);
                            serverPrice = "0.0";
                        }
                        // Strips only ".0" or ".00" endings, e.g. "120.00" becomes "120"; "1.50"
                        // stays as it is, and the comparison below is numeric anyway.
                        if (serverPrice.endsWith(".0") || serverPrice.endsWith(".00")) {
                            serverPrice = serverPrice.substring(0, serverPrice.indexOf("."));
                            Log.i(TAG, "receivedPrice:" + serverPrice);
                        }

                        String priceAmount = googleProduct.price();
                        if (TextUtils.isEmpty(priceAmount)) {
                            priceAmount = "0.0";
                        }

                        double amountCodeFromLineServer = 0;
                        double amountCodeFromGoogle = 0;

                        // If either parse fails, the Google amount is forced to 0, which the next
                        // check reports as a mismatch (2).
                        try {
                            amountCodeFromLineServer = Double.parseDouble(serverPrice);
                            amountCodeFromGoogle = Double.parseDouble(priceAmount);
                        } catch (Exception exception) {
                            Log.e(TAG, "invalid price type!");
                            amountCodeFromGoogle = 0;
                        }

                        // A zero price on either side counts as a mismatch, so a free product
                        // always gives 2. The amounts are compared as exact doubles: "1.99" from
                        // each side parses to the same value and matches.
                        if (amountCodeFromLineServer == 0 || amountCodeFromGoogle == 0 || (amountCodeFromLineServer != amountCodeFromGoogle) || !serverReservationModel.currency().equals(googleProduct.currency()) || !serverReservationModel.productId().equals(googleProduct.productId())) {
                            Log.i(TAG, "different reservation information!");
                            reservationCheckResult = 2;
                        }

                        // Released only after the result field is written, so the waiting caller
                        // reads the final value.
                        resultLocker.release();

                        Log.i(TAG, "reservation check end.");
                    }
                });

        try {
            Log.d(TAG, "Changed semaphore (lock)[step2].");
            resultLocker.acquire();
        } catch (InterruptedException e) {
            // On interrupt the method still returns the current field value, which may still be
            // the 99 reset value.
            Log.e(TAG, "semaphore (ensuring login data processing thread safety) interrupted.", e);
        }

        Log.i(TAG, "CHECK reservationCheckResult:" + reservationCheckResult);
        return reservationCheckResult;
    }

    /**
     * Converts SKU details into product models. A failed query gives an empty list; a successful
     * but empty one only logs an error.
     */
    private ArrayList<LGProductInfoModel> getProductInfoModelList(SkuDetailResult result) {
        ArrayList<LGProductInfoModel> productInfos = new ArrayList<>();

        if (result.isSuccess()) {
            Log.d(TAG, "getProductInfoModelList isSuccess! result:" + result.toString());
            ArrayList<SkuDetails> skuDetails = result.getSkuDetailList();

            if (skuDetails.isEmpty()) {
                Log.e(TAG, "skuDetails is empty. Please check your registration for GooglePlay");
            }

            double curPrice = 0;
            String convertedPrice = "";

            for (SkuDetails item : skuDetails) {
                Log.d(TAG, "detail:" + item.toString());

                // Converts micros to currency units, e.g. 1990000 becomes 1.99.
                curPrice = (item.getPriceAmountMicros() != 0) ? (double) item.getPriceAmountMicros() / (double) 1000000 : 0;

                // Truncate to two decimals and drop a trailing ".00".
                DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
                // DOWN truncates rather than rounds (1.999 gives "1.99"). The ENGLISH symbols keep
                // '.' as the separator whatever the device locale, so the ".00" check below works;
                // "0.50" keeps its decimals.
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                convertedPrice = decimalFormat.format(curPrice);
                Log.d(TAG, "cut:" + convertedPrice);

                if (convertedPrice.endsWith(".00")) {
                    convertedPrice = convertedPrice.substring(0, convertedPrice.length() - 3);
                }

                Log.d(TAG, "convertedPrice:" + convertedPrice);

                // Stores the SKU, currency code, the converted numeric price used in comparisons,
                // and the store's own display price.
                productInfos.add(LGProductInfoModel.create(item.getSku(), item.getPriceCurrencyCode(), convertedPrice, item.getPrice()));
            }

            return productInfos;
        } else {
            Log.e(TAG, "getProductInfoModelList getSkuDetail fail. result:" + result.toString());
        }

        return productInfos;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setupIAB receives it; the setup result decides canUseSkuDetails.
     */
    public IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (result.isSuccess()) {
                Log.i(TAG, "Can use SkuDetails. result:" + result.toString());
                setUseSkuDetails(true, result.getResponse());
            } else {
                Log.i(TAG, "Can not use SkuDetails. result:" + result.getResponse() + ", " + result.getMessage());
                setUseSkuDetails(false, result.getResponse());
            }
        }
    };
}
