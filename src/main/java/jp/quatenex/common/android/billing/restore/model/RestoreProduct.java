/*
 * Plain record for one restored product: original store order number, product id, purchase state,
 * status and message, all listed by toString for logs.
 */
package jp.quatenex.common.android.billing.restore.model;

/**
 * restore 된 상품 하나.
 */
public class RestoreProduct {
	public String originalStoreOrderNo;
	public String productId;
	public String message;
	public int purchaseState;
	public int status;

	@Override
	public String toString() {
		return "RestoreProduct [originalStoreOrderNo=" + originalStoreOrderNo + ", productId=" + productId
				+ ", purchaseState=" + purchaseState + ", status=" + status + ", message=" + message + "]";
	}
}
