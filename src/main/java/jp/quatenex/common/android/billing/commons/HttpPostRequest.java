/*
 * Base for POST requests that turn their content into body bytes; getBytesFromString gives
 * subclasses UTF-8 encoding.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;

/**
 * body 를 가지는 POST 요청.
 */
public abstract class HttpPostRequest extends HttpUrlConnectionRequest {

	public abstract byte[] createRequestBodyData() throws UnsupportedEncodingException;

	protected byte[] getBytesFromString(String s) throws UnsupportedEncodingException {
		return s.getBytes("UTF-8");
	}
}
