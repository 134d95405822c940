/*
 * Stand-in for Google Play in-app billing v3 (Google's IabHelper as forked into
 * jp.quatenex.common.android.billing.google.iab3; Play's billing service can't be had here). It answers unpaid:
 * setup succeeds, the queries return what it holds (nothing unless a test put products or owned purchases in),
 * and a purchase flow ends as cancelled by the user unless a test's own call said the user pays for that product.
 * No key is made and no signature is given.
 */
package jp.quatenex.common.android.billing.google.iab3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    private static final Map<String, SkuDetails> skus = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Set<String> paying = new HashSet<>();
    private static int purchaseCount = 0;

    private final Context mContext;
    private boolean mSetupDone = false;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(SimplePurchase purchase, IabResult result);
    }

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Test hook: Play knows this product. */
    public static synchronized void addSkuDetails(SkuDetails details) {
        skus.put(details.mItemType + ":" + details.getSku(), details);
    }

    /** Test hook: the user owns this purchase. */
    public static synchronized void addOwned(Purchase purchase) {
        owned.add(purchase);
    }

    /** Test hook: the user pays for the next purchase flow of this product. */
    public static synchronized void payNextPurchase(String sku) {
        paying.add(sku);
    }

    /** Test hook: forget every product, purchase and payment. */
    public static synchronized void reset() {
        skus.clear();
        owned.clear();
        paying.clear();
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
        }
    }

    public void dispose() {
        mSetupDone = false;
        mPurchaseListener = null;
    }

    public int isBillingSupported(int apiVersion) throws RemoteException {
        return 0;
    }

    public SkuDetailResult querySkuDetails(String itemType, ArrayList<String> moreSkus) {
        SkuDetailResult result = new SkuDetailResult(0, "OK");
        synchronized (IabHelper.class) {
            for (String sku : moreSkus) {
                SkuDetails details = skus.get(itemType + ":" + sku);
                if (details != null) {
                    result.getSkuDetailList().add(details);
                }
            }
        }
        return result;
    }

    public GetPurchaseResult queryInventory(String itemType) throws IabException {
        GetPurchaseResult result = new GetPurchaseResult();
        result.setResponseCode(0);
        synchronized (IabHelper.class) {
            for (Purchase purchase : owned) {
                if (purchase.mItemType.equals(itemType)) {
                    result.getPurchaseList().add(purchase);
                }
            }
        }
        return result;
    }

    public int consume(SimplePurchase purchase) throws IabException {
        synchronized (IabHelper.class) {
            for (Purchase p : owned) {
                if ("inapp".equals(p.mItemType) && p.getToken().equals(purchase.mToken)) {
                    owned.remove(p);
                    return 0;
                }
            }
        }
        return 8; // BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
    }

    public void consumeAsync(SimplePurchase purchase, OnConsumeFinishedListener listener) {
        int response;
        try {
            response = consume(purchase);
        } catch (IabException e) {
            response = -1;
        }
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(response, response == 0 ? "Successful consume" : "Item not owned"));
        }
    }

    public void launchPurchaseFlow(Activity act, List<String> oldSkus, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        mPurchaseListener = listener;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (skus.containsKey(itemType + ":" + sku) && paying.remove(sku)) {
                purchaseCount++;
                try {
                    JSONObject json = new JSONObject().put("orderId", "GPA.0000-" + purchaseCount)
                        .put("packageName", mContext.getPackageName()).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", extraData).put("purchaseToken", "token-" + purchaseCount);
                    purchase = new Purchase(itemType, json.toString(), "");
                    owned.add(purchase);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (purchase == null) {
            EndPurchaseFlow(new IabResult(1, "User canceled."));
        } else {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
    }

    public void EndPurchaseFlow(IabResult result) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /** Each flow of the stand-in ends at once, so no activity result is awaited. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
