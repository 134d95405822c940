/*
 * Plain record of one failed purchase for the fail log, with fixed fields plus free-form extras.
 */
package jp.quatenex.common.android.billing.log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * fail log 한 건.
 */
public class PurchaseFailInfo {
	public long issueTime;
	public String userHash;
	public String orderId;
	public String receipt;
	public String productId;
	public String statusCode;
	public String statusMsg;
	public String confirmUrl;
	public String pgCode;
	/**
	 * A LinkedHashMap keeps extras in insertion order; adding an existing key replaces its value
	 * but keeps its first position.
	 */
	private final Map<String, String> extraData = new LinkedHashMap<String, String>();

	public void addExtraData(String key, String value) {
		extraData.put(key, value);
	}

	public Map<String, String> getExtraData() {
		return extraData;
	}
}
