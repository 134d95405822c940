/*
 * Connects a billing manager to Google Play in-app billing (API version 3) and keeps a small local
 * database journal so that interrupted purchases can be resumed. A purchase runs in this order:
 * onPurchaseStart checks support and the journal, a reservation task runs, onCompleteReserve
 * launches the store flow, and the store's result is written to the journal and sent for server
 * confirmation. onCompleteConfirm then consumes the item or deletes its journal row. RestoreThread
 * re-confirms purchases the store still reports as owned. Every store call first passes
 * checkSetupHelper, and every journal access goes through the shared dbHelper field, which may be
 * null.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.task.ConfirmAsyncTask;
import jp.quatenex.common.android.billing.api.task.ReserveAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.control.BillingManagerPlugin;
import jp.quatenex.common.android.billing.google.bo.ConfirmNullIntentAsyncTask;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabException;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.iab3.SimplePurchase;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.ProductType;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

/**
 * Only one instance exists per process, stored on PG.GOOGLE; the constructor is private, so
 * create() is the only way to build it.
 */
public final class BillingManagerGooglePlugin extends BillingManagerPlugin {
    public static final PG NAME = PG.GOOGLE;
    /**
     * Divisor that turns the store's price in micros into a price in currency units, for example
     * 1990000 micros / 1000000 = 1.99.
     */
    private static final BigDecimal MICRO = new BigDecimal(1000000);
    private static BillingLog log = new BillingLog("billing_plugin_google");

    /**
     * Created lazily by setupIAB and kept after that, so every store call checks it for null or
     * incomplete setup before using it.
     */
    private IabHelper iabHelper = null;
    /**
     * Journal of purchases in progress, keyed by order id. It becomes null after disposeIab, and
     * from then on the db wrapper methods do nothing.
     */
    private BillingDBHelper dbHelper = null;
    /**
     * Set by onPurchaseStart and read later by purchaseStartIab3 and by the null-intent path in
     * handleActivityResult, so it always refers to the most recent purchase started.
     */
    private Reservation reservation = null;
    /**
     * Activity used to launch the store purchase screen; it is captured when the purchase starts
     * and used only after the reservation completes.
     */
    private Activity purchaseActivity;

    private BillingManagerGooglePlugin() {

    }

    /**
     * Synchronized so that two threads calling at the same time cannot both see no plugin and
     * register two instances.
     */
    public static final synchronized void create() {
        if (NAME.getPlugin() == null) {
            NAME.setPlugin(new BillingManagerGooglePlugin());
        }
    }

    /**
     * The value returned comes only from super.init, because IAB setup finishes asynchronously. A
     * restore of consumable items runs from the setup callback only if setup succeeded, billing
     * version 3 reports 0 (supported) and GoogleConfig.restoreAtsetup is on.
     */
    @Override
    public boolean init(BillingManager manager, Context context) {
        boolean result = super.init(manager, context);
        setupIAB(context, new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess() && isV3BillingSupported() == 0 && GoogleConfig.restoreAtsetup) {
                    log.debug("onIabSetupFinished restore start");
                    restoreAllItem(true);
                }
            }
        });
        return result;
    }

    /**
     * iab3 setup
     */
    public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
        // A null context makes the listener receive code -2001 synchronously, and no helper is
        // created. Otherwise both helpers are created once and reused. If setup has already
        // finished, the listener gets code 0 at once instead of setup starting a second time.
        log.debug("setupIAB");
        if (context == null) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(-2001, "context is null"));
            }

            return;
        }

        if (iabHelper == null) {
            iabHelper = new IabHelper(context);
        }

        if (dbHelper == null) {
            dbHelper = new BillingDBHelper(context);
        }

        if (iabHelper.isSetupDone()) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(0, "Setup already done."));
            }
            return;
        }

        // The wrapper only logs the setup result before passing it on, so the caller's listener
        // may be null.
        OnIabsetupFinishedListenerImpl listenerImpl = new OnIabsetupFinishedListenerImpl(listener);
        iabHelper.startSetup(listenerImpl);

        return;
    }

    /**
     * Adapter that logs the setup result and then forwards it to an optional caller listener.
     */
    private class OnIabsetupFinishedListenerImpl implements IabHelper.OnIabSetupFinishedListener {
        IabHelper.OnIabSetupFinishedListener listener = null;

        public OnIabsetupFinishedListenerImpl(IabHelper.OnIabSetupFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            log.debug("setupIab3 result " + result);
            if (listener != null) {
                listener.onIabSetupFinished(result);
            }
        }
    }

    /**
     * iab3 dispose
     */
    public void disposeIab() {
        // The iabHelper reference is kept after dispose, while dbHelper is dropped. From then on,
        // journal reads return null and writes are skipped until setupIAB creates a new one.
        log.debug("disposeIab");
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        dbHelper = null;
    }

    /**
     * 초기화가 진행되었는지 확인 후 초기화 해준다.
     */
    private boolean checkSetupHelper() {
        // This check does not wait. If the helper exists but setup is not done, it starts setup
        // with no listener and returns false, so the current caller fails its request and a later
        // call may succeed.
        if (iabHelper == null) {
            log.debug("checkSetupHelper false. iab helper null");
            return false;
        } else if (!iabHelper.isSetupDone()) {
            log.debug("checkSetupHelper false. start setup");
            iabHelper.startSetup(null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 지원 여부 확인
     */
    public int isV3BillingSupported() {
        // Returns 0 when billing version 3 is supported. It returns -2002 when setup is not ready,
        // -1001 when the service call throws, and otherwise whatever non-zero code the store gives
        // back. Callers treat anything other than 0 as unsupported.
        if (!checkSetupHelper()) {
            return -2002;
        }
        int support = 0;
        try {
            support = iabHelper.isBillingSupported(3);
        } catch (RemoteException e) {
            log.error("isBillingSupported", e);
            support = -1001;
        }
        log.debug("isV3BillingSupported support " + support);
        return support;
    }

    /**
     * The reservation and activity must be stored before purchaseStartIab3 runs, because that
     * method and the later callbacks read the fields rather than taking parameters.
     */
    @Override
    public void onPurchaseStart(Activity context, Reservation reservation) {
        this.reservation = reservation;
        this.purchaseActivity = context;
        purchaseStartIab3();
    }

    @Override
    public void onCompleteReserve(Reservation reservation, ReservationResult reservationResult) {
        // With the test flag virtualPurchase on, the store is never contacted and a fake receipt
        // goes straight to server confirmation.
        if (BillingTestConfig.virtualPurchase) {
            virtualConfirm(reservation);
        } else {
            requestPurchaseMarket(reservation);
        }
    }

    /**
     * After a successful real confirm, a consumable moves to journal step 4 and is consumed
     * asynchronously, while a non-consumable's row is deleted at once. A failed confirm reports an
     * error and leaves the step-3 row in place, so the next purchase of the same product retries
     * the confirm. The subscription block below runs whether or not the confirm succeeded.
     */
    @Override
    public void onCompleteConfirm(ConfirmInfo ci, ConfirmResult confirmResult) {
        log.debug("ci = " + ci + ", result = " + confirmResult);
        if (confirmResult.isSucceed()) {
            ConfirmInfoGoogleV3 ciV3 = (ConfirmInfoGoogleV3) ci;
            if (ciV3.virtualConfirm) {
                log.debug("virtualConfirm. do not consume.");
                return;
            } else if (ciV3.consumable) {
                // Step 4 is written before consuming. If the consume fails or the process dies,
                // the next purchase of this product finds step 4 and retries the consume instead
                // of confirming again.
                PurchaseDbData dbData = new PurchaseDbData(ciV3, 4, System.currentTimeMillis());
                dbInsertOrUpdate(dbData);
                consumePurchaseAsync(ciV3.productId, ciV3.purchaseToken, new OnConsumeFinishedListenerImpl(ciV3));
            } else {
                log.debug("delete purchase log");
                dbDeleteByOrderId(ciV3.nhnOrderId);
            }
        } else {
            BillingError error = new BillingError(4, 401, confirmResult.message);
            mManager.sendFailResult(error);
        }

        // 구독 상품이면 구독 이력을 db 에 기록
        if(ci != null && ci.additionalInfo.containsKey("productType") && ci.additionalInfo.get("productType").equals(ProductType.SUBSCRIPTION.toString())) {
            // The cast assumes that any ConfirmInfo carrying a productType of SUBSCRIPTION was
            // built by this class.
            ConfirmInfoGoogleV3 ciV3 = (ConfirmInfoGoogleV3) ci;
            log.debug("ciV3 = " + ciV3);

            if(StringUtils.isBlank(ciV3.storeOrderId)) {
                return;
            }

            if(!confirmResult.retry) {
                // The rebuilt record passes storeOrderId in the argument position that other calls
                // fill with the reservation's order id. The step-10 row is therefore keyed by the
                // store order id, which is the key confirmSubsPurchase looks up to skip
                // subscriptions it has already recorded.
                ciV3 = new ConfirmInfoGoogleV3(ciV3.url, ciV3.storeOrderId, ciV3.userId, ciV3.signedData, ciV3.signature,
                        ciV3.pg, ciV3.iabVersion, ciV3.productId, ciV3.purchaseToken, ciV3.consumable);
                // Step 10 marks subscription history. purchaseStartIab3 leaves such rows
                // untouched, and they are written only when the confirm result is not flagged as a
                // retry.
                dbInsertOrUpdate(new PurchaseDbData(ciV3, 10, System.currentTimeMillis()));
            }
        }
    }

    /**
     * Finishes the asynchronous consume started in onCompleteConfirm and removes the journal row
     * for the confirmed order.
     */
    private class OnConsumeFinishedListenerImpl implements IabHelper.OnConsumeFinishedListener {
        ConfirmInfoGoogleV3 ci;

        public OnConsumeFinishedListenerImpl(ConfirmInfoGoogleV3 ci) {
            this.ci = ci;
        }

        @Override
        public void onConsumeFinished(SimplePurchase purchase, IabResult result) {
            log.debug("onConsumeFinished " + purchase.mSku + " result:" + result);
            // Success and response 8 both delete the row, since in either case nothing is left to
            // consume. Any other failure keeps the step-4 row so that a later purchase retries the
            // consume.
            if (result.isSuccess()) {
                log.debug("delete purchase log");
                dbDeleteByOrderId(ci.nhnOrderId);
            } else if (result.getResponse() == 8) {
                log.debug("BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED. delete purchase log");
                dbDeleteByOrderId(ci.nhnOrderId);
            }
        }
    }

    /**
     * Runs the checks that come before reserving. If billing is unsupported, the purchase fails
     * with the device model and OS release attached. If a journal row exists for the same product,
     * it is handled by its step, and only some outcomes abort the new purchase. Otherwise a
     * reservation task starts.
     */
    private void purchaseStartIab3() {
        int supported = isV3BillingSupported();
        if (supported != 0) {
            BillingError error = new BillingError(1, 21, "BillingSupported_fail_" + supported);
            error.addReason("model", android.os.Build.MODEL);
            error.addReason("os", android.os.Build.VERSION.RELEASE);
            mManager.sendFailResult(error);
            return;
        }

        // Only the first journal row with a matching productId is looked at, so leftover work for
        // other products does not block this purchase.
        PurchaseDbData failedData = getFailedDbData(reservation.purchaseInfo);
        if (failedData != null) {
            String checkFailedData = "";
            ConfirmInfoGoogleV3 ci = failedData.ci;
            // Step 3 means the store purchase succeeded but the confirm never finished. The
            // confirm is re-sent in the background, and the new purchase is refused with an error.
            if (failedData.purchaseStep == 3) {
                // 결제 중 실패. confirm 재시도 필요
                checkFailedData = "checkFailedData_confirmFailData_exist";
                confirmServerV3(ci);
            } else if (failedData.purchaseStep == 4) {
                // confirm 성공. consume 재시도 필요
                if (ci.consumable || reservation.purchaseInfo.consumable) {
                    if (consumePurchase(ci.productId, ci.purchaseToken).isSuccess()) {
                        // 성공
                        log.debug("consume Failed Data. delete db data " + ci.productId);
                        dbDeleteByOrderId(ci.nhnOrderId); // 현재 flow 와 무관하므로 db 값 바로 삭제
                    } else {
                        // 실패
                        log.error("consume Failed Data. consume fail");
                        checkFailedData = "checkFailedData_consumeFailData_exist:";
                    }
                } else {
                    log.debug("confirmFailData non consumable");
                }
            } else if (failedData.purchaseStep == 10) {
                // 구독 이력은 그대로 둔다
            }else {
                // 현재 요청 전에 구글 결제 실패. 현재 db 에 남은 것 무시
                log.debug("delete db data " + failedData);
                // Rows at any other step are deleted, and the purchase continues to the
                // reservation.
                dbDeleteByOrderId(ci.nhnOrderId); // 현재 flow 와 무관하므로 db 값 바로 삭제
            }

            // Only a non-empty message stops the purchase. A successful retry of a step-4 consume,
            // a non-consumable step-4 row, a step-10 row and a deleted row all fall through to the
            // reservation. A non-consumable step-4 row stays in the journal.
            if (StringUtils.isNotEmpty(checkFailedData)) {
                BillingError error = new BillingError(1, 22, checkFailedData);
                error.addReason("nhnOrderId", ci.nhnOrderId);
                mManager.sendFailResult(error);
                return;
            }
        }

        ReserveAsynTask task = new ReserveAsynTask(reservation);
        task.execute();
        return;
    }

    /**
     * Returns the first row, in selectAll order, whose productId equals the requested one,
     * whatever its step. It returns null when there is no match or when the journal has been
     * released.
     */
    private PurchaseDbData getFailedDbData(PurchaseInfo pi) {
        if (dbHelper == null) {
            return null;
        }

        List<PurchaseDbData> list = dbHelper.selectAll();

        for (PurchaseDbData dbData : list) {
            ConfirmInfoGoogleV3 ci3 = dbData.ci;
            if (pi.productId.equals(ci3.productId)) {
                return dbData;
            }
        }

        return null;
    }

    /**
     * When several rows come back for one order id, the first exact match on nhnOrderId wins. If
     * none matches, or there is only one row, the first row is returned.
     */
    private PurchaseDbData getPurchaseDbData(String orderId) {
        if (dbHelper == null) {
            return null;
        }

        ArrayList<PurchaseDbData> list = dbHelper.selectByOrderId(orderId);
        if(list == null || list.isEmpty()) {
            return null;
        }
        if(list.size() > 1) {
            // 혹시 orderId 가 구매 로그 없이 쌓일 경우 equals로 한번 필터링 처리
            for (PurchaseDbData pdd : list) {
                if(orderId.equals(pdd.ci.nhnOrderId)) {
                    return pdd;
                }
            }
        }
        return list.get(0);
    }

    /**
     * Looks up the product's price, builds the developer payload that carries the order and
     * confirm data through the store, rejects payloads that are too long, and then launches the
     * store flow.
     */
    private void requestPurchaseMarket(Reservation reservation) {
        if (reservation == null) {
            BillingError error = new BillingError(3, 99);
            error.addReason("reservation", "reservation is null");
            mManager.sendFailResult(error);
            return;
        }
        // This single-id lookup always queries with the inapp item type, whatever the
        // reservation's productType is.
        SkuDetailResult skuDetailResult = getSkuDetails(reservation.purchaseInfo.productId);
        log.debug("SkuDetailResult : " + skuDetailResult);
        if (skuDetailResult.isFailure()) {
            log.debug("skuDetailResult : " + skuDetailResult);
            BillingError error = new BillingError(3, 99);
            error.addReason("skudetails", "getSkuDetails Failure");
            mManager.sendFailResult(error);
            return;
        }
        String developerPayload = null;
        List<SkuDetails> skuDetails = null;
        // With exactly one SKU detail, the version 3 payload also carries the price and currency;
        // otherwise the shorter payload that includes userHash is used. Dividing by 10^6 always
        // gives a terminating decimal, so divide needs no rounding mode. setScale then rounds
        // half-up to two places, for example 1234500 micros becomes 1.2345 and then 1.23.
        if (skuDetailResult != null && skuDetailResult.getSkuDetailList().size() == 1) {
            skuDetails = skuDetailResult.getSkuDetailList();
            SkuDetails skuDetail = skuDetails.get(0);

            developerPayload = PayloadUtil.makePayloadV3(reservation.getOrderId(), reservation.getConfirmUrl(),
                    String.valueOf(3),
                    reservation.purchaseInfo.consumable,
                    reservation.purchaseInfo.productType.toString(),
                    new BigDecimal(skuDetail.getPriceAmountMicros()).divide(MICRO).setScale(2, BigDecimal.ROUND_HALF_UP).toString(),
                    skuDetail.getPriceCurrencyCode());

        } else {
            developerPayload = PayloadUtil.makePayload(reservation.purchaseInfo.userHash, reservation.getOrderId(), reservation.getConfirmUrl(), String.valueOf(
                    3), reservation.purchaseInfo.consumable, reservation.purchaseInfo.productType.toString());
        }

        log.debug("developerPayload length : " + developerPayload.length());
        log.debug("developerPayload : " + developerPayload);
        // Payloads of 255 characters or more are refused before the store screen opens, so an
        // oversized payload never reaches the store.
        if (developerPayload.length() >= 255) {
            BillingError error = new BillingError(3, 99);
            error.addReason("developerPayload", "payload length over");
            mManager.sendFailResult(error);
            return;
        }
        v3Purchase(purchaseActivity, reservation.purchaseInfo, developerPayload);
    }

    /**
     * Binds the payload and productId into the listener, so the purchase callback can rebuild the
     * order data even when the store returns no purchase.
     */
    protected void v3Purchase(Activity purchaseActivity, PurchaseInfo pi, String developerPayload) {
        IabHelper.OnIabPurchaseFinishedListener purchaseListener = new OnIabPurchaseFinishedListenerImpl(developerPayload, pi.productId);
        v3Purchase(purchaseActivity, pi.oldSkus, pi.productId, pi.productType.toString(), GoogleConfig.requestCodePurchase, purchaseListener, developerPayload);
    }

    /**
     * Fails the request through the manager if setup is not complete; otherwise it hands every
     * argument to the helper's purchase flow.
     */
    protected void v3Purchase(Activity purchaseActivity, List<String> oldSkus, String productId, String purchaseItemType,
                                     int purchaseRequestCode,
                                     IabHelper.OnIabPurchaseFinishedListener purchaseListener,
                                     String developerPayload) {

        log.debug("v3PurchaseStart");
        if (!checkSetupHelper()) {
            BillingError error = new BillingError(3, 99);
            error.addReason("v3Purchase", "checkSetupHelper false");
            mManager.sendFailResult(error);
            return;
        }

        iabHelper.launchPurchaseFlow(purchaseActivity, oldSkus, productId, purchaseItemType, purchaseRequestCode, purchaseListener, developerPayload);
    }

    /**
     * Receives the store result, then journals the purchase and sends it for server confirmation.
     */
    private class OnIabPurchaseFinishedListenerImpl implements IabHelper.OnIabPurchaseFinishedListener {
        String developerPayload = "";
		String productId;

        public OnIabPurchaseFinishedListenerImpl(String developerPayload, String productId) {
            this.developerPayload = developerPayload;
			this.productId = productId;
        }

        /**
         * The payload is parsed from the one sent first, so the failure path and the null-purchase
         * path can still report the right order id.
         */
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            DeveloperPayload payload = PayloadUtil.separatePayload(developerPayload);
            log.debug("onIabPurchaseFinished result:" + result + " Purchase:" + purchase);
            if (result.isFailure()) {
                onPurchaseFailed(result, payload); // error msg 보내고, consume 처리
                return;
            }

            if (purchase == null) {
                mManager.sendFailInCurrentJob(payload.nhnOrderId, new BillingError(3, 1, "purchase info null"));
                return;
            }
            // 구매 정보에 developerPayload 가 있으면 그 값을 사용
            if (purchase.getDeveloperPayload() != null)
                payload = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
            // This record keeps both order ids: the payload's order id for confirmation and
            // journal deletion, and the store's order id as the last argument.
            ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(payload.confirmUrl, payload.nhnOrderId, payload.userId, purchase.getOriginalJson(), purchase.getSignature(),
                    PG.GOOGLE, String.valueOf(3), purchase.getSku(), purchase.getToken(), payload.consumable, purchase.getOrderId());
            ci.additionalInfo.put("productType", payload.productType);
            // The row is written at step 3 before the confirm starts, so a confirm lost to a crash
            // or a network error is found and retried by the next purchase of this product.
            PurchaseDbData dbData = new PurchaseDbData(ci, 3, System.currentTimeMillis());
            dbInsertOrUpdate(dbData);
            new ConfirmAsyncTask(ci).execute();
        }

        /**
         * Response 1 is reported with error code 2, and every other failure with error code 1. For
         * response code 7, consumables are restored and consumed, and subscriptions are
         * re-confirmed, but only for this listener's product.
         */
        void onPurchaseFailed(IabResult result, DeveloperPayload payload) {
            // Error msg 전송
            int responseCode = result.getResponse();
            String message = result.getMessage();
            int errorCode = responseCode == 1 ? 2 : 1;
            mManager.sendFailInCurrentJob(payload.nhnOrderId, new BillingError(3, errorCode, message));

            // consume 처리
            if (responseCode == 7) {
                if (payload.consumable) {
                    restoreAndConsume(productId);
                } else if (ProductType.SUBSCRIPTION.toString().equals(payload.productType)) {
                    restoreSubs(productId);
                }
            }
        }
    }

    /**
     * Builds a confirmation from the normal payload with placeholder receipt, signature and token.
     * The virtualConfirm flag makes onCompleteConfirm return before any consume or journal change.
     */
    private void virtualConfirm(Reservation reservation) {
        log.debug("virtualConfirm");
        PurchaseInfo pi = reservation.purchaseInfo;
        DeveloperPayload payload = PayloadUtil.separatePayload(PayloadUtil.makePayload(reservation.purchaseInfo.userHash, reservation.getOrderId(), reservation.getConfirmUrl(),
                String.valueOf(3), reservation.purchaseInfo.consumable, reservation.purchaseInfo.productType.toString()));
        ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(payload.confirmUrl, payload.nhnOrderId, payload.userId, "receipt",
                "signature", PG.GOOGLE, String.valueOf(3), pi.productId, "testToken", payload.consumable);
        ci.virtualConfirm = BillingTestConfig.virtualPurchase;

        confirmServerV3(ci);
    }

    /**
     * Posting to the main looper makes the AsyncTask be created and executed on the UI thread,
     * which AsyncTask requires. This matters because callers include RestoreThread and other
     * background paths. The synchronized modifier only covers the posting.
     */
    private synchronized void confirmServerV3(final ConfirmInfo ci) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {

            @Override
            public void run() {
                new ConfirmAsyncTask(ci).execute();
            }
        };
        handler.post(r);
    }

    /**
     * Same main-thread posting as confirmServerV3, but the task used is the one for purchases
     * recovered after a null result intent.
     */
    private synchronized void confirmNullIntentServerV3(final ConfirmInfo ci) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {

            @Override
            public void run() {
                new ConfirmNullIntentAsyncTask(ci).execute();
            }
        };
        handler.post(r);
    }

    /**
     * Journal writes are silently skipped once dbHelper has been released, so callers never need
     * their own null check.
     */
    private void dbInsertOrUpdate(PurchaseDbData dbData) {
        if (dbHelper == null) {
            log.debug("dbInsertOrUpdate dbHelper null");
            return;
        }

        dbHelper.insertOrUpdate(dbData);
    }

    /**
     * The delete is keyed by order id and skipped without error when dbHelper is null.
     */
    private void dbDeleteByOrderId(String orderId) {
        if (dbHelper == null) {
            log.debug("dbDeleteByOrderId dbHelper null");
            return;
        }

        dbHelper.deleteByOrderId(orderId);
    }

    /**
     * 동일 productId 에 대한 restore 를 요청한다. 주로 이미 구매한 productId 에 대한 구매 시도 후에 호출한다.
     */
    private void restoreAndConsume(String productId) {
        // Scans both item types, since onlySubs is false, and confirms only purchases of this
        // product. onlyConsumable stays false here; only the purchase flow started by
        // payload.consumable leads to this call.
        RestoreThread restoreThread = new RestoreThread();
        restoreThread.productId = productId;
        restoreThread.start();
    }

    /**
     * 구독아이템에 대한 restore
     */
    private void restoreSubs(String productId) {
        // With onlySubs set, the inapp pass is skipped and only subscriptions of this product are
        // re-confirmed.
        RestoreThread restoreThread = new RestoreThread();
        restoreThread.onlySubs = true;
        restoreThread.productId = productId;
        restoreThread.start();
    }

    /**
     * productId keeps its empty default, so every SKU is a candidate. With onlyConsumable true,
     * the inapp pass skips non-consumable purchases.
     */
    private void restoreAllItem(boolean onlyConsumable) {
        RestoreThread restoreThread = new RestoreThread();
        restoreThread.onlyConsumable = onlyConsumable;
        restoreThread.start();
    }

    /**
     * 아이템 restore 처리
     */
    private class RestoreThread extends Thread {
        /**
         * The empty string means no product filter. Any other value limits confirmation to
         * purchases whose SKU equals it exactly.
         */
        public String productId = "";
        public boolean onlyConsumable = false;
        public boolean onlySubs = false;

        /**
         * Store queries block, so they run on this thread rather than the caller's. The inapp pass
         * comes first and the subs pass always runs.
         */
        public void run() {
            log.debug("RestoreThread start");

            if(!onlySubs){
                restore("inapp");
            }
            restore("subs");
        }

        /**
         * A failed query or an empty list ends this pass only; the other item type is still
         * processed.
         */
        public void restore(String itemType){
            GetPurchaseResult getPurchaseResult = getPurchases(itemType);
            if (getPurchaseResult == null || !getPurchaseResult.isSuccessed()) {
                log.debug("restore result fail, itemType = " + itemType);
                return;
            }

            ArrayList<Purchase> list = (ArrayList<Purchase>) getPurchaseResult.getPurchaseList();
            if (list == null || list.size() == 0) {
                log.debug("restoreConsumableItem list 0, itemType = " + itemType);
                return;
            }

            for (Purchase purchase : list) {
                if ("inapp".equals(itemType)) {
                    confirmPurchase(purchase);
                } else {
                    confirmSubsPurchase(purchase);
                }
            }
        }

        /**
         * 일반 아이템에 대한 confirm
         */
        public void confirmPurchase(Purchase purchase){
            // Purchases whose payload is tagged iabVersion 2 are skipped. Each accepted purchase
            // is journaled at step 3 and confirmed, following the same path as a fresh purchase.
            DeveloperPayload payload = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
            log.debug(payload.toString());
            if (payload.iabVersion.equals(String.valueOf(2))) {
                return;
            }

            if (onlyConsumable && !payload.consumable) {
                return;
            }

            if (StringUtils.isEmpty(productId) || productId.equals(purchase.getSku())) {
                log.debug("restoreConsumableItem " + purchase.getSku());
                ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(payload.confirmUrl, payload.nhnOrderId, payload.userId, purchase.getOriginalJson(), purchase.getSignature(),
                        PG.GOOGLE, String.valueOf(3), purchase.getSku(), purchase.getToken(), payload.consumable);
                PurchaseDbData dbData = new PurchaseDbData(ci, 3, System.currentTimeMillis());
                dbInsertOrUpdate(dbData);
                confirmServerV3(ci);
            }
        }

        /**
         * 구독 아이템에 대한 confirm
         */
        public void confirmSubsPurchase(Purchase purchase){
            // A subscription is skipped if the journal already holds a row under its store order
            // id, which is the key onCompleteConfirm writes at step 10. This prevents the same
            // subscription from being confirmed on every restore.
            DeveloperPayload payload = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
            log.debug("restore subs DeveloperPayload = " + payload.toString());
            if(payload.iabVersion.equals(String.valueOf(2))){
                return;
            }

            if(StringUtils.isEmpty(productId) || productId.equals(purchase.getSku())){
                PurchaseDbData dbData = getPurchaseDbData(purchase.getOrderId());
                if(dbData != null) {
                    log.debug("restore subs already exists,  purchaseDbData = " + dbData);
                    return;
                }

                ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(payload.confirmUrl, payload.nhnOrderId, payload.userId, purchase.getOriginalJson(), purchase.getSignature(),
                        PG.GOOGLE, String.valueOf(3), purchase.getSku(), purchase.getToken(), payload.consumable, purchase.getOrderId());
                // Tagging productType as subs sends the confirm result into the
                // subscription-history branch of onCompleteConfirm.
                ci.additionalInfo.put("productType", "subs");
                ci.additionalInfo.put("confirmType", "init");
                confirmServerV3(ci);
            }
        }
    }

    /**
     * iab result handler
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the purchase request code is handled; all other request codes are ignored. A null
        // intent during a subscription purchase first tries to recover the purchase from the
        // store's owned list, then ends the flow with -1002.
        if (!checkSetupHelper()) {
            log.debug("handleActivityResult checkSetupHelper false");
            return;
        }

        // Pass on the activity result to the helper for handling
        if (GoogleConfig.requestCodePurchase == requestCode) {

            if (!iabHelper.isSetupDone()) {
                log.debug("handleActivityResult fail. iab setup false");
                iabHelper.EndPurchaseFlow(new IabResult(-1008, "iab setup false"));
                return;

            } else if (data == null) {
                log.error("Null data in IAB activity result.");
                if (reservation != null && reservation.purchaseInfo != null && reservation.purchaseInfo.productType == ProductType.SUBSCRIPTION
                        && !StringUtils.isEmpty(this.reservation.purchaseInfo.productId)) {
                    confirmForNullItent();
                }

                iabHelper.EndPurchaseFlow(new IabResult(-1002, "Null data in IAB result"));
                return;
            }

            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Confirms only subscriptions of the reserved product bought within the last 30000 ms. For
     * example, a purchase made 12000 ms ago is confirmed and one made 45000 ms ago is not. Either
     * an old purchase or a version 2 payload returns from the method, which ends the scan of the
     * remaining purchases.
     */
    private void confirmForNullItent() {
        GetPurchaseResult result = getSubsPurchases();
        if (result == null || !result.isSuccessed()) {
            log.debug("Null data in IAB activity result: getSubsPurchases result is failed");
            return;
        }

        ArrayList<Purchase> list = (ArrayList<Purchase>) result.getPurchaseList();
        if (list == null || list.size() == 0) {
            log.debug("Null data in IAB activity result: getSubsPurchases result is empty");
            return;
        }

        for (Purchase purchase : list) {
            DeveloperPayload payload = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
            if(payload.iabVersion.equals(String.valueOf(2))){
                return;
            }
            if(reservation.purchaseInfo.productId.equals(purchase.getSku())) {
                log.error("Null data in IAB activity result: purchase = " + purchase);
                long purchaseTime = purchase.getPurchaseTime();
                if(System.currentTimeMillis() - purchaseTime > 30000) {
                    return;
                }

                Date date = new Date();
                date.setTime(purchase.getPurchaseTime());

                ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(payload.confirmUrl, payload.nhnOrderId, payload.userId, purchase.getOriginalJson(), purchase.getSignature(),
                        PG.GOOGLE, String.valueOf(3), purchase.getSku(), purchase.getToken(), payload.consumable);
                ci.additionalInfo.put("confirmType", "nullIntent");
                ci.additionalInfo.put("productType", payload.productType);
                confirmNullIntentServerV3(ci);
            }
        }
    }

    /**
     * Wraps one id in a list so the same 1 to 20 count limit applies.
     */
    public SkuDetailResult getSkuDetails(String productId) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(productId);
        return getSkuDetails(list);
    }

    /**
     * Requires setup and between 1 and 20 ids; otherwise it returns a local -1 result without
     * calling the store. Inapp item type only.
     */
    public SkuDetailResult getSkuDetails(ArrayList<String> productIds) {
        if (!checkSetupHelper()) {
            log.debug("getSkuDetails false. Setup IAB3");
            return new SkuDetailResult(-1, "init fail");
        }

        if (productIds == null || productIds.size() == 0) {
            log.debug("getSkuDetails zero");
            return new SkuDetailResult(-1, "sku count zero");
        } else if (productIds.size() > 20) {
            log.debug("getSkuDetails size over " + productIds.size());
            return new SkuDetailResult(-1, "sku count over. maximum count is 20");
        }

        return iabHelper.querySkuDetails("inapp", productIds);
    }

    /**
     * Same checks as getSkuDetails, but queries the subs item type.
     */
    public SkuDetailResult getSkuSubsDetails(ArrayList<String> productIds) {
        if (!checkSetupHelper()) {
            log.debug("getSkuSubsDetails false. Setup IAB3");
            return new SkuDetailResult(-1, "init fail");
        }

        if (productIds == null || productIds.size() == 0) {
            log.debug("getSkuSubsDetails zero");
            return new SkuDetailResult(-1, "sku count zero");
        } else if (productIds.size() > 20) {
            log.debug("getSkuSubsDetails size over " + productIds.size());
            return new SkuDetailResult(-1, "sku count over. maximum count is 20");
        }

        return iabHelper.querySkuDetails("subs", productIds);
    }

    /**
     * sync consume
     */
    public IabResult consumePurchase(String productId, String purchaseToken) {
        // Blocks until the store answers. Response 8 counts as success, like 0, so a token that is
        // already consumed does not keep a journal row alive. With the consumeFail test flag, the
        // token is replaced so the consume is expected to fail.
        log.debug("consumePurchase " + productId);
        if (BillingTestConfig.consumeFail) {
            purchaseToken = "testFailToken";
            log.debug("consume with testToken");
        }
        IabResult result = new IabResult(-1);
        if (!checkSetupHelper()) {
            log.debug("iab3 is not setup");
            result.setResponse(-1, "setup_fail");
            return result;
        }

        try {
            int consumeResult = iabHelper.consume(new SimplePurchase(productId, purchaseToken));
            if (consumeResult == 0 || consumeResult == 8) {
                result.setResponse(0);
            } else {
                result.setResponse(consumeResult);
            }
        } catch (IabException e) {
            log.error("consumePurchase", e);
            result.setResponse(-1, e.getMessage());
        }
        return result;
    }

    /**
     * async consume
     */
    public void consumePurchaseAsync(String productId, String purchaseToken, IabHelper.OnConsumeFinishedListener listener) {
        // When setup is not ready, the listener is called synchronously with -1; otherwise the
        // helper calls it when the consume finishes.
        log.debug("consumePurchaseAsync " + productId);
        if (BillingTestConfig.consumeFail) {
            purchaseToken = "testFailToken";
            log.debug("consume with testToken");
        }
        if (!checkSetupHelper()) {
            log.debug("iab3 is not setup");
            if (listener != null) {
                listener.onConsumeFinished(new SimplePurchase(productId, purchaseToken), new IabResult(-1, "setup_fail"));
            }
            return;
        }

        iabHelper.consumeAsync(new SimplePurchase(productId, purchaseToken), listener);
    }

    /**
     * 구독 퍼차스 로그 조회
     */
    public GetPurchaseResult getSubsPurchases() {
        // Lists owned subscriptions through the same blocking query as getPurchases.
        return getPurchases("subs");
    }

    public GetPurchaseResult getPurchases() {
        return getPurchases("inapp");
    }

    /**
     * Setup failure and IabException both produce a result with code -1. Callers still check for
     * null, since the helper's own return value is passed through unchanged.
     */
    public GetPurchaseResult getPurchases(String itemType) {
        log.debug("getPurchases");
        GetPurchaseResult result = null;
        if (!checkSetupHelper()) {
            log.debug("getPurchases false. Setup IAB3");
            result = new GetPurchaseResult();
            result.setResponseCode(-1);
            return result;
        }

        try {
            result = iabHelper.queryInventory(itemType);
            log.debug("getPurchaseList result " + result.isSuccessed());
        } catch (IabException e) {
            log.debug("getPurchaseList exception", e);
            result = new GetPurchaseResult();
            result.setResponseCode(-1);
            return result;
        }

        return result;
    }

    @Override
    public void onDestroyContext() {

    }

    /**
     * Each call returns a new restore action instance.
     */
    @Override
    public RestoreAction getRestoreAction() {
        return new RestoreActionGoogleV3();
    }

    @Override
    public SubscriptionValidationAction getSubscriptionValidationAction() {
        return new SubscriptionValidationActionGoogleV3();
    }

    @Override
    public void onSuccessResult(String productId, String nhnOrderId) {

    }

    @Override
    public void onFailResult(BillingError error) {

    }
}
