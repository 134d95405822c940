/*
 * Sends a purchase-reservation request through the inherited executeAPICall and turns the JSON
 * reply into a ReservationResult. reservePurchaseByJson builds a JSON request from PurchaseInfo
 * and hands it to reservePurchase, which does the call and the parsing. Parse and response
 * failures are not thrown: they are folded into the result's status, 92 for a non-zero call status
 * or malformed JSON and 99 for other exceptions.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpJsonRequest;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매예약 API 호출 클래스
 */
@Deprecated
public class ReservationAPIImpl extends HttpPostAPICaller implements ReservationAPI {
	public static BillingLog log = new BillingLog("billing");

	/**
	 * Keys read from the reservation response JSON.
	 */
	final private String paramReserveStatus = "status";
	final private String paramReserveError = "errorCode";
	final private String paramReserveMsg = "msg";
	final private String paramReserveOrderId = "orderId";
	final private String paramReserveExtras ="extras";

	final private int retryMax = 3;
	private int retryCount = 0;
	
	@Override
	public ReservationResult reservePurchase(HttpPostRequest request) {
		log.debug("reservePurchase start " + request.getTargetUrl());
		// Runs before every request, including those coming from reservePurchaseByJson.
		HttpUtil.checkApiDelay();
		ReservationResult reserveResult = new ReservationResult();
		// This call sits outside the try, so anything it throws reaches the caller instead of
		// becoming a status code.
		HttpAPICallResult httpResult = executeAPICall(request);
		try{
			// Any non-zero call status becomes 92, and the call's own message is replaced by a
			// fixed text.
			if (httpResult.status == 0  ) {
				String responseBody = httpResult.responseBody;
				log.debug("reservePurchase response:" + responseBody);
				JSONObject json = new JSONObject(responseBody);
				// A missing or non-integer status throws JSONException and yields status 92; the
				// other fields are optional and default to empty strings.
				reserveResult.status = json.getInt(paramReserveStatus);
				reserveResult.message = json.optString(paramReserveMsg, "");
				reserveResult.errorCode = json.optString(paramReserveError, "");
				reserveResult.nhnOrderId = json.optString(paramReserveOrderId, "");
				// Extras stay null when the response has no extras object.
				reserveResult.extras = getMapFromJson(json.optJSONObject(paramReserveExtras));
			}else{
				// response entity error
				reserveResult.status = 92;
				reserveResult.message = "response Entity error";			
			}
		}catch(JSONException e) {
			log.debug("BillingAPI reservePurchase JSONException");
			reserveResult.status = 92;
			reserveResult.message = "JSONException";
		}catch(Exception e) {
			log.debug("BillingAPI reservePurchase Exception");
			reserveResult.status = 99;
			reserveResult.message = "Exception";
		}
		return reserveResult;
	}

	public ReservationResult reservePurchaseByJson(String reserveUrl, PurchaseInfo info) {
		log.debug("reservePurchaseByJson url : " + reserveUrl);
		JSONObject jsonParam = ParameterUtil.makeReservationJSonParam(info);
		HttpJsonRequest request = new HttpJsonRequest(reserveUrl, jsonParam);
		return reservePurchase(request);
	}
	
	/**
	 * Returns null for a null object rather than an empty map; every value is stored as its string
	 * form, so {"count":1} becomes "count" mapped to "1".
	 */
	private static Map<String, String> getMapFromJson(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}
		Iterator<String> keys = jobj.keys();
		Map<String, String> result = new HashMap<String, String>();
		while(keys.hasNext()) {
			String key = keys.next();
			String value = jobj.optString(key);
			result.put(key, value);
		}
		return result;
	}
}
