/*
 * Holds the response code of an owned-purchases query and the purchases collected so far;
 * IabHelper.queryInventory fills the list page by page, and only a code of 0 counts as success.
 */
package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.List;

/**
 * 보유 구매 목록 조회 결과.
 */
public class GetPurchaseResult {
	private int responseCode;
	private final ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isSuccessed() {
		return responseCode == 0;
	}

	/**
	 * Returns the live list, not a copy, which is how queryInventory adds to it.
	 */
	public List<Purchase> getPurchaseList() {
		return purchaseList;
	}

	@Override
	public String toString() {
		return "GetPurchaseResult [responseCode=" + responseCode + ", purchaseList=" + purchaseList + "]";
	}
}
