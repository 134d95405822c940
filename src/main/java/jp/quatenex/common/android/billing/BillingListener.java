package jp.quatenex.common.android.billing;

/**
 * 결제 결과를 받는 리스너.
 */
public interface BillingListener {
	void onPurchaseResult(BillingResult result);
}
