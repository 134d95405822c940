/*
 * Sets success, return parameter and error directly rather than through the parent's failure
 * constructors; toString prints all three.
 */
package jp.quatenex.common.android.billing;

/**
 * 결제 결과. public 필드가 그대로 어플리케이션에 전달됩니다.
 */
public class BillingResult extends ActionResult {

	public BillingResult(boolean result, String returnParam, BillingError error) {
		this.result = result;
		this.returnParam = returnParam;
		this.error = error;
	}

	@Override
	public String toString() {
		return "BillingResult [result=" + result + ", returnParam=" + returnParam + ", error=" + error + "]";
	}
}
