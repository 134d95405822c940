/*
 * Holds the target URL, method and content type that subclasses set in their constructors. The
 * method defaults to POST, and toString prints all three with the simple class name.
 */
package jp.quatenex.common.android.billing.commons;

/**
 * HttpURLConnection 으로 보내는 요청 정보.
 */
public abstract class HttpUrlConnectionRequest {
	protected String targetUrl;
	protected String contentType;
	protected String httpMethod = "POST";

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getContentType() {
		return contentType;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{targetUrl='" + targetUrl + "', httpMethod='" + httpMethod
				+ "', contentType='" + contentType + "'}";
	}
}
