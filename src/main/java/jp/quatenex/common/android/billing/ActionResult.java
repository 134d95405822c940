/*
 * Base result shared by the billing actions: success flag, return parameter and error. The message
 * constructor builds a failure with the fixed codes 5 and 99.
 */
package jp.quatenex.common.android.billing;

/**
 * 결제, restore, 구독 확인 결과의 공통 부분.
 */
public class ActionResult {
	public boolean result;
	public String returnParam = "";
	public BillingError error;

	public ActionResult() {
	}

	public ActionResult(BillingError error) {
		this.result = false;
		this.error = error;
	}

	public ActionResult(String message) {
		this(new BillingError(5, 99, message));
	}
}
