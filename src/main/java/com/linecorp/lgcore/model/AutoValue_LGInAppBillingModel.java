/*
 * Immutable record of one in-app purchase: ids, price and currency as strings, a reservation order
 * and status, two Boolean flags and a txid. The constructor takes all ten values by position in
 * the order cpId, currency, oldProductId, price, productId, reservationOrderId, reservationStatus,
 * isSubscription, isVirtualPurchase, txid, so swapping two String arguments compiles without any
 * error.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGInAppBillingModel extends LGInAppBillingModel {

    private final String cpId;
    private final String currency;
    private final String oldProductId;
    /**
     * The price is kept as text exactly as given, so no rounding or number parsing happens here;
     * any caller that compares prices has to parse them itself.
     */
    private final String price;
    private final String productId;
    private final String reservationOrderId;
    private final String reservationStatus;
    /**
     * Boxed Booleans allow null as a third state beside true and false, so a caller that tests
     * isSubscription() directly in an if statement throws a NullPointerException when the value
     * was never set.
     */
    private final Boolean isSubscription;
    private final Boolean isVirtualPurchase;
    private final String txid;

    AutoValue_LGInAppBillingModel(String cpId, String currency, String oldProductId, String price, String productId, String reservationOrderId, String reservationStatus, Boolean isSubscription, Boolean isVirtualPurchase, String txid) {
        this.cpId = cpId;
        this.currency = currency;
        this.oldProductId = oldProductId;
        this.price = price;
        this.productId = productId;
        this.reservationOrderId = reservationOrderId;
        this.reservationStatus = reservationStatus;
        this.isSubscription = isSubscription;
        this.isVirtualPurchase = isVirtualPurchase;
        this.txid = txid;
    }

    @Override public String cpId() {
        return cpId;
    }

    @Override public String currency() {
        return currency;
    }

    @Override public String oldProductId() {
        return oldProductId;
    }

    @Override public String price() {
        return price;
    }

    @Override public String productId() {
        return productId;
    }

    @Override public String reservationOrderId() {
        return reservationOrderId;
    }

    @Override public String reservationStatus() {
        return reservationStatus;
    }

    @Override public Boolean isSubscription() {
        return isSubscription;
    }

    @Override public Boolean isVirtualPurchase() {
        return isVirtualPurchase;
    }

    @Override public String txid() {
        return txid;
    }

    /**
     * Prints all ten fields in constructor order, with null fields written as null.
     */
    @Override public String toString() {
        return "LGInAppBillingModel{"
                + "cpId=" + cpId
                + ", currency=" + currency
                + ", oldProductId=" + oldProductId
                + ", price=" + price
                + ", productId=" + productId
                + ", reservationOrderId=" + reservationOrderId
                + ", reservationStatus=" + reservationStatus
                + ", isSubscription=" + isSubscription
                + ", isVirtualPurchase=" + isVirtualPurchase
                + ", txid=" + txid
                + "}";
    }
}
