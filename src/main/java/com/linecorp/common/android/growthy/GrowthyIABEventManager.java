/*
 * Asks Google Play's in-app billing service for the owned in-app purchases and forwards each
 * purchase not reported yet to GrowthyManager as a purchase event. trackPurchaseData binds the
 * service and returns at once. Once the service is connected, a background thread reads every
 * result page and then unbinds. The reported order ids are kept in private shared preferences, so
 * a purchase is forwarded only once across runs.
 */
package com.linecorp.common.android.growthy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Collects the in-app purchases the user owns from Google Play and hands each one not reported yet to
 * {@link GrowthyManager#enquePurchaseEvent(JSONObject)}.
 */
class GrowthyIABEventManager {
    private static final String TAG = GrowthyIABEventManager.class.getSimpleName();
    private static final String PREFS_NAME = "GROWTHY_IAB";
    private static final String KEY_REPORTED_ORDERS = "GROWTHY_Key_Reported_Orders";

    private final Context mContext;

    GrowthyIABEventManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Binds Play's billing service and reads the purchases on a background thread; returns at once.
     */
    void trackPurchaseData() {
        // The explicit package makes the bind reach only the Play Store's billing service; newer
        // Android versions also reject implicit service intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                final ServiceConnection self = this;
                // The billing calls block, so they run away from the main thread that delivers
                // onServiceConnected.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readPurchases(IInAppBillingService.Stub.asInterface(service));
                        } catch (Exception e) {
                            GLog.e(TAG, "cannot read purchases", e);
                        } finally {
                            // Unbinds whether the read succeeded or threw, so the connection is
                            // released either way.
                            unbind(self);
                        }
                    }
                }, "GrowthyIAB").start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        try {
            if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                GLog.d(TAG, "billing service is not available.");
                // A failed bind still releases the connection here; unbind swallows the error if
                // nothing is bound.
                unbind(connection);
            }
        } catch (Exception e) {
            GLog.e(TAG, "cannot bind billing service", e);
        }
    }

    /**
     * Synchronized so that two overlapping runs cannot both read the old reported set and forward
     * the same purchase twice.
     */
    private synchronized void readPurchases(IInAppBillingService service) throws Exception {
        if (service == null) {
            GLog.d(TAG, "no billing service.");
            return;
        }

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Copies the stored set, because the set returned by getStringSet must not be modified in
        // place.
        Set<String> reported = new HashSet<String>(prefs.getStringSet(KEY_REPORTED_ORDERS, new HashSet<String>()));
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(3, mContext.getPackageName(), "inapp", continuationToken);
            if (owned == null || owned.getInt("RESPONSE_CODE") != 0) {
                GLog.d(TAG, "getPurchases failed.");
                break;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; dataList != null && i < dataList.size(); i++) {
                JSONObject purchase = new JSONObject(dataList.get(i));
                // The key is the orderId, or the purchase token when the purchase has no orderId.
                String orderId = purchase.optString("orderId", purchase.optString("purchaseToken"));
                // add returns false for a key that is already stored, so each purchase is
                // forwarded once.
                if (reported.add(orderId)) {
                    // The signature at the same index goes with the purchase; a missing signature
                    // is sent as an empty string.
                    String signature = (signatureList != null && i < signatureList.size()) ? signatureList.get(i) : "";
                    GrowthyManager.enquePurchaseEvent(purchase.put("signature", signature));
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);

        // Saved only after the loop ends. If a page throws, nothing is saved, and the purchases
        // already forwarded in this run are forwarded again next time.
        prefs.edit().putStringSet(KEY_REPORTED_ORDERS, reported).apply();
    }

    private void unbind(ServiceConnection connection) {
        try {
            mContext.unbindService(connection);
        } catch (Exception e) {
            GLog.d(TAG, "not bound.");
        }
    }
}
