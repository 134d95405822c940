/*
 * Sends a purchase-confirmation POST built from a ConfirmInfo and turns the reply into a
 * ConfirmResult keyed by the order id. The inherited executeAPICall returns a status code and
 * body. A zero status with a body is parsed as JSON, and other outcomes are copied or mapped to
 * fixed codes.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlEncodedRequest;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAPIImpl extends HttpPostAPICaller {
	
	public static BillingLog log = new  BillingLog("billing");
	
	/**
	 * 구매 확인 API를 수행한다. 
	 * @param: ConfirmInfo : nhnOrderId 및 api 통신에 필요한 파라미터를 담은 Info 객체
	 * @return: ConfirmResult : confirm 결과값
	 */
	public ConfirmResult confirmPurchase(ConfirmInfo confirmInfo) {
		
		log.debug("confirmPurchase url : " + confirmInfo.url);
		
		ConfirmResult result = new ConfirmResult(confirmInfo.nhnOrderId);
		
		Map<String, String> params = ParameterUtil.makePurchaseConfirmListParam(confirmInfo);
		
		try {
			// The cast requires ParameterUtil to return a LinkedHashMap; any other Map type throws
			// ClassCastException, which this method does not catch.
			HttpAPICallResult 	callResult 	= executeAPICall(new HttpUrlEncodedRequest(confirmInfo.url, (LinkedHashMap<String, String>)params));
	
			if (callResult.status == 0 && callResult.responseBody != null) {
				log.debug("confirmPurchase response:" +  callResult.responseBody );
				JSONObject jsonObject = new JSONObject(callResult.responseBody);
				// getInt throws JSONException if status is absent or not numeric, which lands in
				// the catch with status 99. The optional fields fall back to empty strings or
				// false.
				result.status = jsonObject.getInt("status");
				result.message = jsonObject.optString("msg", "");
				result.errorCode = jsonObject.optString("errorCode", "");
				result.returnParam = jsonObject.optString("returnParam", "");
				result.level = jsonObject.optString("level", "");
				result.retry = jsonObject.optBoolean("retriable", false);
			} else if (callResult.responseBody == null) {
				// This is checked before the plain status copy, so a missing body maps to 92
				// whatever status the transport reported.
				result.status = 92;
			} else {
				result.status = callResult.status;
				result.message = callResult.message;
			}
		} catch (JSONException e) {
			log.debug("BillingAPI confirmPurchase JSONException", e);
			result.status = 99; // response가 JSON 포맷이 아닐때 해당 예외가 발생함.
			result.message = "ClientProtocolException";
		}
		
		return result;
	}
}
