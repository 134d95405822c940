package jp.quatenex.common.android.billing.google.iab3;

/**
 * Google Play 결제 서비스 호출 실패 (서비스 연결 끊김, 잘못된 응답).
 */
public class IabException extends Exception {
	public IabException(String message) {
		super(message);
	}
}
