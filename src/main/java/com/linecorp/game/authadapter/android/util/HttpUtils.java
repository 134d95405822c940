/*
 * Static helpers that turn a map of parameters into query strings. makeRequestURLString appends
 * key=value pairs to a base URL and URL-encodes each value as UTF-8 through getUrlEncodedString.
 * makeParamString joins the pairs without any encoding. In both, pairs follow the map's iteration
 * order and null values become empty.
 */
package com.linecorp.game.authadapter.android.util;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The HTTP utilities.
 */
public class HttpUtils {

	public static final String TAG = "com.linecorp.game.authadapter.android.util.HttpUtils";

	/**
	 * The character set of the request/response string.
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";

	public static String makeRequestURLString(final String baseString, final Map<String, String> paramMap) {
		LGEnsure.logParams(TAG, "makeRequestURLString", //
				"url", baseString, //
				"paramMap", paramMap);

		final StringBuilder sb = new StringBuilder();
		sb.append(baseString);
		boolean isFirst = true;

		// An empty map returns the base string unchanged.
		for (final Map.Entry<String, String> entry : paramMap.entrySet()) {
			final String key = entry.getKey();
			final String value = entry.getValue();
			if (isFirst) {
				sb.append(baseString.contains("?") ? "&" : "?");
				isFirst = false;
			} else {
				sb.append('&');
			}
			// Only the value is encoded; the key is appended as given.
			sb.append(key);
			sb.append('=');
			final String encedVal = getUrlEncodedString(LGEnsure.notNull(value, ""));
			sb.append(encedVal);
		}
		return LGEnsure.assertNotNull(sb.toString());
	}

	public static String makeParamString(final Map<String, String> paramMap) {
		LGEnsure.logParams(TAG, "makeParamString", //
				"paramMap", paramMap);

		final StringBuilder sb = new StringBuilder();

		boolean isFirst = true;
		// For example, {a: "1", b: null} gives "a=1&b=", and an empty map gives "".
		for (final Map.Entry<String, String> entry : paramMap.entrySet()) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append('&');
			}
			sb.append(entry.getKey());
			sb.append('=');
			sb.append(LGEnsure.notNull(entry.getValue(), ""));
		}

		return LGEnsure.assertNotNull(sb.toString());
	}

	public static String getUrlEncodedString(final String decodedStrInUTF8) {
		Log.d(TAG, "is called. str:" + decodedStrInUTF8);
		try {
			// URLEncoder turns spaces into '+' and percent-encodes reserved characters, such as
			// "&" becoming "%26".
			return LGEnsure.assertNotNull(URLEncoder.encode(decodedStrInUTF8, DEFAULT_CHARSET));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString(), e);
		}
		// Reached only when the charset is reported unsupported; the input is then returned
		// unencoded.
		return decodedStrInUTF8;
	}
}
