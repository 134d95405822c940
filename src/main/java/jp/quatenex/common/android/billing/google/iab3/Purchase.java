/*
 * Parses the purchase JSON once in the constructor, which throws JSONException on malformed text,
 * and keeps the raw text and signature beside it. Getters use opt reads, so a missing key gives an
 * empty string or 0 instead of throwing.
 */
package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 가 준 구매 정보 (INAPP_PURCHASE_DATA 의 JSON) 와 그 서명.
 */
public class Purchase {
	final String mItemType;
	final String mOriginalJson;
	final String mSignature;
	private final JSONObject json;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public String getDeveloperPayload() {
		// Unlike the other getters, an absent payload gives null; separatePayload accepts null and
		// returns an empty DeveloperPayload.
		return json.optString("developerPayload", null);
	}

	public String getToken() {
		return json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
