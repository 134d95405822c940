/*
 * Wraps the outcome of a subscription check in the shared ActionResult shape. Success is built
 * from a confirmation's return parameter; failure is built from an error or a message.
 */
package jp.quatenex.common.android.billing.subscription.model;

import jp.quatenex.common.android.billing.ActionResult;
import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.model.ConfirmResult;

public class SubscriptionValidationResult extends ActionResult {

	/**
	 * Sets the success flag and takes the confirmation's returnParam field, so confirmResult must
	 * not be null.
	 */
	public SubscriptionValidationResult(ConfirmResult confirmResult) {
		this.result = true;
		this.returnParam = confirmResult.returnParam;
	}

	public SubscriptionValidationResult(BillingError e) {
		super(e);
	}
	
	public SubscriptionValidationResult(String message) {
		super(message);
	}
	
	@Override
	public String toString() {
		return "RestoreResult [result=" + result + ", returnParam="
				+ returnParam + ", error=" + error + "]";
	}
}
