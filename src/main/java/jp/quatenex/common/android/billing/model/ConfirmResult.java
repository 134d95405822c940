/*
 * Result of a purchase confirm request: only status 0 means success, the string fields start empty
 * rather than null, and retry defaults to false.
 */
package jp.quatenex.common.android.billing.model;

/**
 * 구매 confirm API 결과.
 */
public class ConfirmResult {
	public String orderId;
	public int status;
	public String message = "";
	public String errorCode = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry;

	public ConfirmResult(String orderId) {
		this.orderId = orderId;
	}

	public boolean isSucceed() {
		return status == 0;
	}

	@Override
	public String toString() {
		return "ConfirmResult [orderId=" + orderId + ", status=" + status + ", message=" + message + ", errorCode="
				+ errorCode + ", returnParam=" + returnParam + ", level=" + level + ", retry=" + retry + "]";
	}
}
