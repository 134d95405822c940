/*
 * Stand-in for Google Play in-app billing v3 (the SkuDetails of Google's IAB helper, as forked into
 * jp.quatenex.common.android.billing.google.iab3): a product as Play's JSON describes it.
 */
package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    final String mItemType;
    private final String mJson;
    private final JSONObject json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
