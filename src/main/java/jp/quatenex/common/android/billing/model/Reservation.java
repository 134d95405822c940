/*
 * Ties one purchase attempt to the context, handler and listener that act on it. It also carries
 * the order id and confirm URL, which are filled in through setters as the flow goes on. The order
 * id starts as an empty string rather than null, while the confirm URL stays null until
 * setConfirmUrl is called.
 */
package jp.quatenex.common.android.billing.model;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;

public class Reservation {
    private String confirmUrl;
    private String nhnOrderId;

    public BillingListener listener;
    public BillingShopApiHandler handler;
    public PurchaseInfo purchaseInfo;
    public Context context;

    public Reservation(Context context, BillingShopApiHandler handler, BillingListener listener, PurchaseInfo purchaseInfo) {
        this.context = context;
        this.handler = handler;
        this.purchaseInfo = purchaseInfo;
        this.listener = listener;
        this.nhnOrderId = "";
    }
    
    public String getOrderId() {
        return nhnOrderId;
    }

    public void setOrderId(String orderId) {
        this.nhnOrderId = orderId;
    }

    public String getConfirmUrl() {
        return confirmUrl;
    }
    
    public void setConfirmUrl(String confirmUrl) {
        this.confirmUrl = confirmUrl;
    }

    @Override
    public String toString() {
        // Leaves out the confirm URL, handler, listener and context.
        return "Reservation [nhnOrderId=" + nhnOrderId + ", purchaseInfo=" + purchaseInfo + "]";
    }
}
