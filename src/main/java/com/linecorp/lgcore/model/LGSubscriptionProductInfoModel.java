/*
 * Pairs a productId with its receipt string; create builds it from both strings, and there is no
 * typeToken.
 */
package com.linecorp.lgcore.model;

public abstract class LGSubscriptionProductInfoModel {

    public abstract String productId();

    public abstract String receipt();

    public static LGSubscriptionProductInfoModel create(String productId, String receipt) {
        return new AutoValue_LGSubscriptionProductInfoModel(productId, receipt);
    }
}
