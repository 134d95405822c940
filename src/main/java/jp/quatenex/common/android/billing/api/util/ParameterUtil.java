/*
 * Builds request parameters for the billing APIs: form maps for purchase and restore confirmation,
 * and JSON bodies for the fail log and the order reservation. LinkedHashMap keeps keys in
 * insertion order. A later put with an existing key replaces the value but keeps the first
 * position. JSON errors are rethrown unchecked as IllegalStateException.
 */
package jp.quatenex.common.android.billing.api.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

/**
 * API 파라미터를 만듭니다. 목록 파라미터는 LinkedHashMap 입니다.
 */
public class ParameterUtil {

	public static Map<String, String> makePurchaseConfirmListParam(ConfirmInfo ci) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("orderId", ci.nhnOrderId);
		params.put("userId", ci.userId);
		params.put("signedData", ci.signedData);
		params.put("signature", ci.signature);
		// String.valueOf turns a null pg into the text "null", which is then sent. Other fields
		// stay null and are dropped when HttpUrlEncodedRequest builds the body.
		params.put("pgCode", String.valueOf(ci.pg));
		params.put("iabVersion", ci.iabVersion);
		// Only Google V3 confirm info adds product id, purchase token and store order id.
		if (ci instanceof ConfirmInfoGoogleV3) {
			ConfirmInfoGoogleV3 ciV3 = (ConfirmInfoGoogleV3) ci;
			params.put("productId", ciV3.productId);
			params.put("purchaseToken", ciV3.purchaseToken);
			params.put("storeOrderId", ciV3.storeOrderId);
		}
		// Additional info goes last, skipping null values and stringifying the rest; a key equal
		// to a fixed one overrides it, e.g. an entry "userId" replaces ci.userId.
		for (Map.Entry<String, Object> entry : ci.additionalInfo.entrySet()) {
			if (entry.getValue() != null) {
				params.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return params;
	}

	public static Map<String, String> makeRestoreConfirmListParam(RestoreReceipt receipt) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("iabVersion", receipt.getIabVersion());
		JSONArray receipts = new JSONArray();
		try {
			// Each receipt info is a pair: index 0 is the signed data and index 1 the signature; a
			// shorter array throws ArrayIndexOutOfBoundsException.
			for (String[] info : receipt.getReceiptInfos()) {
				receipts.put(new JSONObject().put("signedData", info[0]).put("signature", info[1]));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// All receipts travel as one form value holding a JSON array of signedData/signature
		// objects.
		params.put("receipts", receipts.toString());
		return params;
	}

	public static JSONObject makeErrorLogJSonParam(String version, List<PurchaseFailInfo> list) {
		JSONObject data = new JSONObject();
		try {
			JSONArray logs = new JSONArray();
			for (PurchaseFailInfo info : list) {
				// org.json drops a key whose put value is null, so null fields are simply absent
				// from a log entry.
				logs.put(new JSONObject().put("issueTime", info.issueTime).put("userHash", info.userHash)
						.put("orderId", info.orderId).put("receipt", info.receipt).put("productId", info.productId)
						.put("statusCode", info.statusCode).put("statusMsg", info.statusMsg)
						.put("confirmUrl", info.confirmUrl).put("pgCode", info.pgCode)
						.put("extra", new JSONObject(info.getExtraData())));
			}
			// The body is {"version": version, "logs": [...]}; an empty list sends an empty array.
			data.put("version", version).put("logs", logs);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return data;
	}

	public static JSONObject makeReservationJSonParam(PurchaseInfo pi) {
		JSONObject data = new JSONObject();
		try {
			// pg, productType and locale are stringified, so null becomes "null"; consumable stays
			// a JSON boolean.
			data.put("pg", String.valueOf(pi.pg)).put("userHash", pi.userHash).put("productId", pi.productId)
					.put("productType", String.valueOf(pi.productType)).put("consumable", pi.consumable)
					.put("returnParam", pi.returnParam).put("locale", String.valueOf(pi.locale));
			// apiParam entries go last and overwrite fixed keys of the same name, such as
			// "userHash".
			for (Map.Entry<String, String> entry : pi.apiParam.entrySet()) {
				data.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return data;
	}
}
