package jp.quatenex.common.android.billing.api.request.helper;

/**
 * Http API 호출 결과. status 0 성공, 91 네트워크 오류, 92 응답 오류.
 */
public class HttpAPICallResult {
	public int status;
	public String message;
	public String responseBody;
}
