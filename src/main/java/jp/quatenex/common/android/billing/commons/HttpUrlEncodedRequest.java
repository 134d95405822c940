/*
 * Turns an ordered parameter map into a form-encoded body, keeping the map's key order.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * application/x-www-form-urlencoded POST. 값이 null 인 항목은 보내지 않습니다.
 */
public class HttpUrlEncodedRequest extends HttpPostRequest {
	private final LinkedHashMap<String, String> params;

	public HttpUrlEncodedRequest(String targetUrl, LinkedHashMap<String, String> params) {
		this.targetUrl = targetUrl;
		this.params = params;
		this.contentType = "application/x-www-form-urlencoded";
	}

	@Override
	public byte[] createRequestBodyData() throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Skipping here also keeps URLEncoder.encode from ever receiving a null value.
			if (entry.getValue() == null) {
				continue;
			}
			// Separators go only between pairs actually written, so skipped nulls leave no stray
			// '&': {a=1, b=null, c="x y"} gives a=1&c=x+y.
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are both encoded; URLEncoder writes a space as '+' and '&' as %26.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return getBytesFromString(body.toString());
	}
}
