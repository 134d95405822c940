/*
 * Extends IabResult with the parsed SkuDetails. querySkuDetails creates it with the response code
 * and adds details only when that code is 0.
 */
package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;

/**
 * 상품 정보 조회 결과.
 */
public class SkuDetailResult extends IabResult {
	private final ArrayList<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();

	public SkuDetailResult(int response, String message) {
		super(response, message);
	}

	/**
	 * Live list, not a copy; querySkuDetails adds to it directly.
	 */
	public ArrayList<SkuDetails> getSkuDetailList() {
		return skuDetailList;
	}

	@Override
	public String toString() {
		return "SkuDetailResult [" + super.toString() + ", skuDetailList=" + skuDetailList + "]";
	}
}
