/*
 * Posts a URL-encoded restore-confirmation request built from a RestoreReceipt and parses the JSON
 * reply into a RestoreConfirmResult. The product list is parsed only when the parsed result
 * reports success. A non-zero call status is copied through, a null body gives 92 and any
 * JSONException gives 99. Nothing here retries; the parsed retriable flag is only passed on to the
 * caller.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlEncodedRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreConfirmAPIImpl extends HttpPostAPICaller implements RestoreConfirmAPI {
	public static BillingLog log = new BillingLog("billing");

	public RestoreConfirmAPIImpl() {
	}
	
	@Override
	public RestoreConfirmResult confirmRestore(String restoreConfirmServerUrl, RestoreReceipt receipt) {
		log.debug("confirmRestore url : " + restoreConfirmServerUrl);
		RestoreConfirmResult restoreResult = new RestoreConfirmResult();

		// Requires the helper to return a LinkedHashMap, which keeps parameter insertion order;
		// any other map type throws ClassCastException before the request is sent.
		LinkedHashMap<String, String> restoreListParam = (LinkedHashMap<String, String>)ParameterUtil.makeRestoreConfirmListParam(receipt);
		
		HttpUrlEncodedRequest request = new HttpUrlEncodedRequest(restoreConfirmServerUrl, restoreListParam);

		try {
			HttpAPICallResult apiResult = executeAPICall(request);
			// Parsing needs both a zero call status and a body.
			if (apiResult.status == 0  && apiResult.responseBody != null) {
					String responseBody = apiResult.responseBody;
					log.debug("confirmRestore response:" + responseBody);
					JSONObject json = new JSONObject(responseBody);
					// A missing status throws JSONException, so the result becomes 99.
					restoreResult.status = json.getInt("status");
					restoreResult.message = json.optString("msg", "");
					restoreResult.errorCode = json.optString("errorCode", "");
					restoreResult.returnParam = json.optString("returnParam", "");
					restoreResult.level = json.optString("level", "");
					restoreResult.retry = json.optBoolean("retriable", false);

					// Products are read only on success; otherwise products keeps the result's
					// default value.
					if (restoreResult.isSucceed()) {
						ArrayList<RestoreProduct> productArray = getProductArray(json.optJSONArray("products"));
						restoreResult.products = productArray;
					}
				
				}else if(apiResult.responseBody == null)
				{
					// response entity error
					restoreResult.status = 92;
				}else
				{
					restoreResult.status = apiResult.status;
					restoreResult.message = apiResult.message;
				}

		}catch(JSONException je) {
			log.debug("BillingAPI confirmRestore JSONException", je);
			restoreResult.status = 99;
			restoreResult.message = "ClientProtocolException";
		}
		return restoreResult;
	}
	
	/**
	 * A null array yields an empty list, never null. Each element must have productId and status;
	 * purchaseState defaults to 0 and the string fields to empty.
	 */
	private ArrayList<RestoreProduct> getProductArray(JSONArray productArray) throws JSONException {
		ArrayList<RestoreProduct> result = new ArrayList<RestoreProduct>();
		if (productArray != null) {
			int length = productArray.length();
			log.debug("getProductArray count:" + length);
			for (int i = 0; i < length; i++) {
				RestoreProduct product = new RestoreProduct();
				JSONObject json = productArray.getJSONObject(i);
				product.originalStoreOrderNo = json.optString("originalStoreOrderNo");
				product.purchaseState = json.optInt("purchaseState");
				product.productId = json.getString("productId");
				product.status = json.getInt("status");
				product.message = json.optString("msg");

				result.add(product);
			}
		}
		return result;
	}
}
