/*
 * Posts a batch of purchase-failure records to a log server as a JSON text body and reports
 * whether the server accepted it. Success needs both a zero transport status and a zero status
 * field in the JSON reply.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.List;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpTextRequest;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;

import org.json.JSONObject;

public class ErrorLogAPIImpl extends HttpPostAPICaller {
	
	public static BillingLog log = new  BillingLog("billing");
	/**
	 * log 서버에 fail에 대한 로그를 포맷에 맞게 전달한다.
	 * 
	 * @param failLogUrl : fail log url
	 * @param version : 로그 커런트 버전 정보
	 * @param list : 전달할 fail log 정보
	 */
	public boolean sendFailLog(String failLogUrl, String version, List<PurchaseFailInfo> list) {
		
		log.debug("sendFailLog url : " + failLogUrl);
		
		boolean result = false;

		JSONObject data = ParameterUtil.makeErrorLogJSonParam(version, list);

		HttpAPICallResult callResult = executeAPICall(new HttpTextRequest(failLogUrl, data.toString()));
		// Any exception here, including a body that is not JSON or has no status, yields false
		// instead of propagating.
		try {
			if (callResult.status == 0) {
				String body = callResult.responseBody;
				log.debug("sendFailLog response:" + body);
				JSONObject jsonObject = new JSONObject(body);
				
				int status = jsonObject.getInt("status");
				// A reply such as {"status":3} still parses but leaves result false.
				if (status == 0) {
					result = true;
				}
			}else{
				log.debug("sendFailLog response null");
			}
		} catch (Exception e) {
			log.debug("ErrorLogAPIImpl Exception", e);
			result = false;
		}

		return result;
	}
}
