/*
 * Product, currency, price and shopOrderId strings plus an Integer modelType; typeToken names the
 * implementing class for readers.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGReserveReqModel {

    public abstract String productId();

    public abstract String currency();

    public abstract String price();

    public abstract String shopOrderId();

    public abstract Integer modelType();

    public static Type typeToken() {
        return AutoValue_LGReserveReqModel.class;
    }
}
