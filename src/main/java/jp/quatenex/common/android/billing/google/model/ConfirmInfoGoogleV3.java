/*
 * Extends ConfirmInfo with the Google purchase fields the confirm step needs: product id, purchase
 * token, whether the item is consumable, and Google's order number. The shorter constructor
 * delegates with a null storeOrderId, and virtualConfirm is not set by either constructor.
 */
package jp.quatenex.common.android.billing.google.model;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.model.ConfirmInfo;

/**
 * Google IAB v3 구매의 confirm 정보.
 */
public class ConfirmInfoGoogleV3 extends ConfirmInfo {
	public String productId;
	public String purchaseToken;
	public boolean consumable;
	/** Google 의 주문 번호 */
	public String storeOrderId;
	/**
	 * Not a constructor argument; stays false unless a caller sets it.
	 */
	public boolean virtualConfirm = false;

	public ConfirmInfoGoogleV3(String url, String nhnOrderId, String userId, String signedData, String signature, PG pg,
			String iabVersion, String productId, String purchaseToken, boolean consumable) {
		this(url, nhnOrderId, userId, signedData, signature, pg, iabVersion, productId, purchaseToken, consumable, null);
	}

	public ConfirmInfoGoogleV3(String url, String nhnOrderId, String userId, String signedData, String signature, PG pg,
			String iabVersion, String productId, String purchaseToken, boolean consumable, String storeOrderId) {
		super(url, nhnOrderId, userId, signedData, signature, pg, iabVersion);
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.consumable = consumable;
		this.storeOrderId = storeOrderId;
	}

	@Override
	public String toString() {
		// additionalInfo is a field inherited from ConfirmInfo; it is included so the log shows
		// the whole confirm state.
		return "ConfirmInfoGoogleV3 [" + super.toString() + ", productId=" + productId + ", purchaseToken="
				+ purchaseToken + ", consumable=" + consumable + ", storeOrderId=" + storeOrderId + ", virtualConfirm="
				+ virtualConfirm + ", additionalInfo=" + additionalInfo + "]";
	}
}
