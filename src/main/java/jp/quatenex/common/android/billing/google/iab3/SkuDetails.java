/*
 * Parses one product details JSON in the constructor, which throws JSONException on bad text.
 * Getters read product id, price text, price in micros and currency code, giving an empty string
 * or 0 when a key is absent.
 */
package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 가 준 상품 정보 (DETAILS_LIST 의 JSON).
 */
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

	/**
	 * Micros are one millionth of a currency unit; for example, a price of 1.99 reads as 1990000.
	 */
	public long getPriceAmountMicros() {
		return json.optLong("price_amount_micros");
	}

	public String getPriceCurrencyCode() {
		return json.optString("price_currency_code");
	}

	@Override
	public String toString() {
		return "SkuDetails(type:" + mItemType + "):" + mJson;
	}
}
