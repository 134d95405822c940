/*
 * Callback that receives the result of one subscription validation.
 */
package jp.quatenex.common.android.billing.subscription.model;

public interface SubscriptionValidationListener {
	void onValidationResult(SubscriptionValidationResult result);
}
