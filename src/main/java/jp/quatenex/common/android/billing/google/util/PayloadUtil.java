/*
 * Builds the developer payload as compact JSON with short keys and parses it back into a
 * DeveloperPayload. Both builders share base's order, URL, version, consumable and type keys.
 * makePayloadV3 adds price and currency, and makePayload adds the user hash. separatePayload reads
 * every key with a default, so a payload from either builder fills the fields it carries and
 * leaves the rest empty.
 */
package jp.quatenex.common.android.billing.google.util;

import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.common.android.billing.google.model.DeveloperPayload;

/**
 * developer payload 를 짧은 key 의 JSON 으로 만들고 (Google 제한 255자 미만), 다시 풉니다.
 */
public class PayloadUtil {

	public static String makePayloadV3(String nhnOrderId, String confirmUrl, String iabVersion, boolean consumable,
			String productType, String price, String currency) {
		try {
			return base(nhnOrderId, confirmUrl, iabVersion, consumable, productType).put("p", price).put("cu", currency)
					.toString();
		} catch (JSONException e) {
			// The keys are fixed literals, so put is not expected to fail; the checked
			// JSONException is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public static String makePayload(String userHash, String nhnOrderId, String confirmUrl, String iabVersion,
			boolean consumable, String productType) {
		try {
			return base(nhnOrderId, confirmUrl, iabVersion, consumable, productType).put("u", userHash).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject base(String nhnOrderId, String confirmUrl, String iabVersion, boolean consumable,
			String productType) throws JSONException {
		// Example: base("A1", "u", "3", true, "inapp") gives
		// {"o":"A1","c":"u","v":"3","cs":true,"t":"inapp"}. A null argument leaves its key out,
		// because JSONObject.put with a null value removes the mapping.
		return new JSONObject().put("o", nhnOrderId).put("c", confirmUrl).put("v", iabVersion).put("cs", consumable)
				.put("t", productType);
	}

	/** payload 가 없거나 형식이 다르면 빈 값의 DeveloperPayload 를 돌려줍니다. */
	public static DeveloperPayload separatePayload(String developerPayload) {
		DeveloperPayload payload = new DeveloperPayload();
		if (developerPayload == null) {
			return payload;
		}
		try {
			JSONObject json = new JSONObject(developerPayload);
			payload.nhnOrderId = json.optString("o", "");
			payload.confirmUrl = json.optString("c", "");
			// Only makePayload writes "u", so a payload from makePayloadV3 gives an empty userId;
			// likewise price and currency are empty for makePayload.
			payload.userId = json.optString("u", "");
			payload.iabVersion = json.optString("v", "");
			payload.consumable = json.optBoolean("cs", false);
			payload.productType = json.optString("t", "");
			payload.price = json.optString("p", "");
			payload.currency = json.optString("cu", "");
		} catch (JSONException e) {
			// Only the constructor can throw here, since opt reads fall back instead. Text that is
			// not a JSON object gives a fresh empty payload.
			return new DeveloperPayload();
		}
		return payload;
	}
}
