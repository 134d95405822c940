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

@Deprecated
public class ReservationAPIImpl extends HttpPostAPICaller implements ReservationAPI {
	public static BillingLog log = new BillingLog("billing");
	
	private final int retryMax = 3;
	private int retryCount = 0;
	
	private final String paramReserveStatus = "status";
	private final String paramReserveError = "errorCode";
	private final String paramReserveMsg = "msg";
	private final String paramReserveOrderId = "orderId";
	private final String paramReserveExtras = "extras";
	
	@Override
	public ReservationResult reservePurchase(HttpPostRequest request) {
		log.debug("reservePurchase start " + request.getTargetUrl());
		
		HttpUtil.checkApiDelay();
		
		ReservationResult reservationResult = new ReservationResult();
		
		HttpAPICallResult callResult = executeAPICall(request);
		
		try {
			if (callResult.status == 0) {
				String responseBody = callResult.responseBody;
				
				log.debug("reservePurchase response:" + responseBody);
				
				JSONObject resultJson = new JSONObject(responseBody);
				
				reservationResult.status = resultJson.getInt(paramReserveStatus);
				reservationResult.message = resultJson.optString(paramReserveMsg, "");
				reservationResult.errorCode = resultJson.optString(paramReserveError, "");
				reservationResult.nhnOrderId = resultJson.optString(paramReserveOrderId, "");
				JSONObject jsonExtras = resultJson.optJSONObject(paramReserveExtras);
				reservationResult.extras = getMapFromJson(jsonExtras);
			} else {
				reservationResult.status = 92;
				reservationResult.message = "response Entity error";
			}
		} catch (JSONException e) {
			log.debug("BillingAPI reservePurchase JSONException");
			reservationResult.status = 92;
			reservationResult.message = "JSONException";
		} catch (Exception e) {
			log.debug("BillingAPI reservePurchase Exception");
			reservationResult.status = 99;
			reservationResult.message = "Exception";
		}
		
		return reservationResult;
	}
	
	public ReservationResult reservePurchaseByJson(String reservationURL, PurchaseInfo purInfo) {
		log.debug("reservePurchaseByJson url : " + reservationURL);
		
		JSONObject paramObj = ParameterUtil.makeReservationJSonParam(purInfo);
		HttpJsonRequest request = new HttpJsonRequest(reservationURL, paramObj);
		return reservePurchase(request);
	}

	private static Map<String, String> getMapFromJson(final JSONObject json) {
		if (json == null) return null;
		
		Iterator<String> keyset = json.keys();
		
		Map<String, String> map = new HashMap<String, String>();
		
		while (keyset.hasNext()) {
			String key = keyset.next();
			String val = json.optString(key);
			map.put(key, val);
		}

		return map;
	}
}
