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

public class RestoreConfirmAPIImpl extends HttpPostAPICaller implements RestoreConfirmAPI{

	public static BillingLog log = new BillingLog("billing");
	public RestoreConfirmAPIImpl(){
	}
	
	@Override
	public RestoreConfirmResult confirmRestore(String restoreConfirmUrl, RestoreReceipt receipt) {
		log.debug("confirmRestore url : " + restoreConfirmUrl);
		
		RestoreConfirmResult result = new RestoreConfirmResult();
		
		LinkedHashMap<String,String> paramMap = (LinkedHashMap<String,String>) ParameterUtil.makeRestoreConfirmListParam(receipt);
		
		try {
		    HttpUrlEncodedRequest rtcAPIRequest = new HttpUrlEncodedRequest(restoreConfirmUrl, paramMap);
			
			HttpAPICallResult callResult = executeAPICall(rtcAPIRequest);
			
			if(callResult.status == 0 && callResult.responseBody != null){
				String responseBody = callResult.responseBody;
				
				log.debug("confirmRestore response:" + responseBody);
				
				JSONObject resultJson = new JSONObject(responseBody);
				
				result.status = resultJson.getInt("status");
				result.message = resultJson.optString("msg", "");
				result.errorCode = resultJson.optString("errorCode", "");
				result.returnParam = resultJson.optString("returnParam", "");
				result.level = resultJson.optString("level", "");
				result.retry = resultJson.optBoolean("retriable", false);
				
				if(result.isSucceed()) {
					JSONArray products = resultJson.optJSONArray("products");
					result.products = getProductArray(products);
				}
				
			}else if(callResult.responseBody == null){
				result.status = 92;
				
			}else {
				result.status = callResult.status;
				result.message = callResult.message;
			}
		} catch ( JSONException e) {
			log.debug("BillingAPI confirmRestore JSONException",e);
			result.status = 99;
			result.message = "ClientProtocolException";
		}
		
		return result;
	}

	private  ArrayList<RestoreProduct> getProductArray(JSONArray products) throws JSONException {
		ArrayList<RestoreProduct> restoreProductList = new ArrayList<RestoreProduct>();
		
		if(products != null){
			int prodCount = products.length();
			log.debug("getProductArray count:" + prodCount);
			for(int i=0; i< prodCount; i++){
				RestoreProduct restoreProduct = new RestoreProduct();
				
				JSONObject obj = products.getJSONObject(i);
				restoreProduct.originalStoreOrderNo = obj.optString("originalStoreOrderNo");
				restoreProduct.purchaseState = obj.optInt("purchaseState");
				restoreProduct.productId = obj.getString("productId");
				restoreProduct.status = obj.getInt("status");
				restoreProduct.message = obj.optString("msg");
				
				restoreProductList.add(restoreProduct);
			}
		}
		
		return restoreProductList;
	}
	
}
