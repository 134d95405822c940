/*
 * Ten string fields of a purchase reservation, from orderId through registered; even price and
 * registered stay text. There is no create method, and typeToken names the implementing class for
 * readers that build it by type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGPurchaseReservationModel {

    public abstract String orderId();

    public abstract String userHash();

    public abstract String appId();

    public abstract String appStoreCode();

    public abstract String productId();

    public abstract String level();

    public abstract String price();

    public abstract String location();

    public abstract String currency();

    public abstract String registered();

    public static Type typeToken() {
        return AutoValue_LGPurchaseReservationModel.class;
    }
}
