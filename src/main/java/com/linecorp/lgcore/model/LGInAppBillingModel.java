/*
 * Abstract value type for an in-app billing item, with a static factory that builds the
 * AutoValue_LGInAppBillingModel implementation and a typeToken that names that concrete class.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGInAppBillingModel {

    public abstract String txid();

    public abstract String productId();

    public abstract String price();

    public abstract String currency();

    public abstract String cpId();

    public abstract String reservationOrderId();

    public abstract String reservationStatus();

    public abstract String oldProductId();


    /**
     * Parameters come in alphabetical order, not accessor order, and are passed on by position;
     * since most are Strings, a swapped argument still compiles.
     */
    public static LGInAppBillingModel create(
        String cpId,
        String currency,
        String oldProductId,
        String price,
        String productId,
        String reservationOrderId,
        String reservationStatus,
        Boolean isSubscription,
        Boolean isVirtualPurchase,
        String txid){

        return new AutoValue_LGInAppBillingModel(
            cpId,
            currency,
            oldProductId,
            price,
            productId,
            reservationOrderId,
            reservationStatus,
            isSubscription,
            isVirtualPurchase,
            txid);
    }

    @Deprecated
    public abstract Boolean isVirtualPurchase();

    public abstract Boolean isSubscription();

    /**
     * Returns the concrete class, so a reflection-based parser given this Type can instantiate it,
     * which it cannot do with the abstract class.
     */
    public static Type typeToken()
    {
        return AutoValue_LGInAppBillingModel.class;
    }

}
