/*
 * Product id, currency, price and displayPrice, all as strings, so the price is never parsed here.
 * create fills them by position, and typeToken names the same implementation for readers.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGProductInfoModel {

    public abstract String productId();

    public abstract String currency();

    public abstract String price();

    public abstract String displayPrice();

    public static LGProductInfoModel create(String productId, String currency, String price, String displayPrice) {
        return new AutoValue_LGProductInfoModel(productId, currency, price, displayPrice);
    }

    public static Type typeToken() {
        return AutoValue_LGProductInfoModel.class;
    }
}
