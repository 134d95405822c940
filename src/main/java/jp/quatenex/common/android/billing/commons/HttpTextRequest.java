/*
 * Sends one string as the body, encoded as UTF-8 to match the charset named in the content type;
 * the method stays the inherited POST.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;

/**
 * text/plain POST.
 */
public class HttpTextRequest extends HttpPostRequest {
	private final String text;

	public HttpTextRequest(String targetUrl, String text) {
		this.targetUrl = targetUrl;
		this.text = text;
		this.contentType = "text/plain; charset=UTF-8";
	}

	@Override
	public byte[] createRequestBodyData() throws UnsupportedEncodingException {
		return getBytesFromString(text);
	}
}
