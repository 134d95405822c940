/*
 * Reads a JSON receipt string in two ways: as a numeric nonce, or as its orders array turned into
 * RestoreProduct entries. Neither method throws on bad JSON; each logs the error and returns a
 * fallback value.
 */
package jp.quatenex.common.android.billing.google.util;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptAnalysis {
	private static BillingLog log = new BillingLog("billing_plugin_google");
	
	/**
	 * get nonce from signed data
	 * @param signedData
	 * @return nonce, or 0 if the data can't be parsed
	 */
	public static long getNonce(String signedData) {
		// Stays 0 when the string is not valid JSON. optLong also gives 0 when the nonce key is
		// missing or its value is not a number.
		long nonce = 0;
		try {
			JSONObject jo = new JSONObject(signedData);
			nonce = jo.optLong("nonce");

		} catch (JSONException e) {
			log.error("getNonce JSONException", e);
		}
		return nonce;
	}	
	
	/**
	 * 영수증을 RestoreProduct List 로 변환한다.
	 * @param signedData
	 * @return restore 목록
	 */
	public static ArrayList<RestoreProduct> getRestoreProducts(String signedData) {
		log.debug("receiptToRestoreProducts");
		ArrayList<RestoreProduct> products = new ArrayList<RestoreProduct>();

		if (signedData == null) {
			log.error("signedData is null");
			return products;
		}

		JSONArray jArray;
		int numProducts;
		try {
			JSONObject jObject = new JSONObject(signedData);
			jArray = jObject.optJSONArray("orders");
			// A receipt with no orders array loops zero times, so the caller gets an empty list,
			// not an error.
			numProducts = jArray != null ? jArray.length() : 0;
		} catch (JSONException e1) {
			log.error("verifyPurchase JSONException1",e1);
			return products;
		}

		for (int i = 0; i < numProducts; i++) {
			try {
				JSONObject object = jArray.getJSONObject(i);

				RestoreProduct rp = new RestoreProduct();
				rp.status = 0;
				// getInt and getString throw when the key is missing or the wrong type, so one
				// incomplete order ends the loop.
				rp.purchaseState = object.getInt("purchaseState");
				rp.productId = object.getString("productId");
				products.add(rp);
			} catch (JSONException e) {
				log.error("JSON exception: ", e);
				// Returns only the orders parsed before the bad one. For example, a malformed
				// third entry gives a list of two products.
				return products;
			}
		}
		return products;
	}

}
