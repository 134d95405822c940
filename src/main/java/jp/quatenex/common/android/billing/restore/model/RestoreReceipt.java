/*
 * Collects one in-app billing version string and a growing list of two-element string arrays for a
 * restore confirm. Each array holds the signed data at index 0 and its signature at index 1.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * restore confirm 에 보내는 영수증 (signedData, signature) 목록.
 */
public class RestoreReceipt {
	private final String iabVersion;
	private final List<String[]> receiptInfos = new ArrayList<String[]>();

	public RestoreReceipt(String iabVersion) {
		this.iabVersion = iabVersion;
	}

	public void addReceiptInfo(String signedData, String signature) {
		receiptInfos.add(new String[] { signedData, signature });
	}

	public String getIabVersion() {
		return iabVersion;
	}

	public List<String[]> getReceiptInfos() {
		return receiptInfos;
	}
}
