/*
 * Static front end for asynchronous HTTP requests. aSyncPost and aSyncGet fetch one cached
 * implementation, pass it the current static timeouts, and hand the request over, with results
 * arriving later through the Response callback. The timeouts are read at each call, so the setters
 * affect only requests sent afterwards.
 */
package com.linecorp.common.android.scc.httpclient;

import android.os.Build;

import com.linecorp.common.android.scc.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {

	public static final boolean MODE_HTTP = false;
	public static final boolean MODE_HTTPS = true;

	private static final String TAG = HttpClient.class.getName();

	public static void setConnectionTimeout(int connectionTOMillis) {
		HttpClient.connectionTOMillis = connectionTOMillis;
	}

	/**
	 * Default connect timeout of 5000 ms, used until setConnectionTimeout changes it.
	 */
	protected static int connectionTOMillis = 5000;

	public static void setReadTimeout(int readTOMillis) {
		HttpClient.readTOMillis = readTOMillis;
	}

	/**
	 * Default read timeout of 10000 ms.
	 */
	protected static int readTOMillis = 10000;

	private static IHttpClientImpl httpClientImpl = null;

	/**
	 * On SDK level 8 or lower the Apache-based implementation is chosen, otherwise the
	 * HttpURLConnection one. It is built lazily once and cached; the SDK level never changes at
	 * runtime, so the cached choice stays right.
	 */
	private static IHttpClientImpl getHttpClientImpl() {
		if (Build.VERSION.SDK_INT <= 8) {
			if (httpClientImpl == null) {
				httpClientImpl = new HttpClientImplApacheHttpClient();
			}
			return httpClientImpl;
		} else {
			if (httpClientImpl == null) {
				httpClientImpl = new HttpClientImplHttpUrlConnection();
			}
			return httpClientImpl;
		}
	}

	public static void aSyncPost(boolean isHttps, String url,
			Map<String, String> param, Map<String, String> prop,
			String requestBody, Response callback) {

		IHttpClientImpl httpClientImpl = getHttpClientImpl();

		Log.d(TAG, "HTTP URL : " + url);
		try {
			httpClientImpl.send("POST", isHttps, url, param, prop, requestBody,
					callback, connectionTOMillis, readTOMillis);
		} catch (Exception e1) {
			Log.e(TAG, "aSyncPost " + e1.getLocalizedMessage(), e1);
			if (callback != null) {
				// A synchronous failure inside send is reported as status 600 with a null stream,
				// not thrown to the caller.
				callback.onResponse(null, 600, e1);
			}
		}
	}

	public static void aSyncGet(boolean isHttps, String url,
			Map<String, String> param, Map<String, String> prop,
			Response callback) {

		IHttpClientImpl httpClientImpl = getHttpClientImpl();

		Log.d(TAG, "HTTP URL : " + url);
		try {
			httpClientImpl.send("GET", isHttps, url, param, prop, null,
					callback, connectionTOMillis, readTOMillis);
		} catch (Exception e1) {
			Log.e(TAG, "aSyncGet " + e1.getLocalizedMessage(), e1);
			if (callback != null) {
				callback.onResponse(null, 600, e1);
			}
		}
	}

	/**
	 * Joins entries as key=value separated by "&", URL-encoding only the values in UTF-8. For
	 * example, {a: "x y", b: "z"} gives "a=x+y&b=z", in the map's iteration order, and an empty
	 * map gives "".
	 */
	public static String mapToPostString(Map<String, String> params) {
		StringBuilder buf = new StringBuilder("");
		boolean isFirst = true;
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (isFirst) {
				isFirst = !isFirst;
			} else {
				buf.append("&");
			}
			buf.append(e.getKey());
			buf.append("=");
			try {
				buf.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}
		}
		return buf.toString();
	}

	public interface Response {
		public void onResponse(InputStream is, int statusCode, Exception e);
	}
}
