/*
 * Carries one purchase JSON object to the online manager, which sends it unchanged.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONObject;

class GrowthyPurchaseEvent extends GrowthyEvent {
    private final JSONObject mPurchase;

    GrowthyPurchaseEvent(JSONObject purchase) {
        mPurchase = purchase;
    }

    JSONObject getPurchase() {
        return mPurchase;
    }
}
