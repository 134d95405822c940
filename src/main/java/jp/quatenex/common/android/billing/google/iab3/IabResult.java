/*
 * Pairs a billing response code with a message. 0 counts as success, and any other code counts as
 * failure, including negative codes made by IabHelper. SkuDetailResult extends it to carry query
 * results.
 */
package jp.quatenex.common.android.billing.google.iab3;

/**
 * Google Play 결제 서비스의 response code 와 메시지. 0 이 성공입니다.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	/**
	 * The message defaults to an empty string, never null.
	 */
	public IabResult(int response) {
		this(response, "");
	}

	public IabResult(int response, String message) {
		setResponse(response, message);
	}

	public void setResponse(int response) {
		setResponse(response, "");
	}

	public void setResponse(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mResponse + " " + mMessage;
	}
}
