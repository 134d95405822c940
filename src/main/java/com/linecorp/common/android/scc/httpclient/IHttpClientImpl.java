package com.linecorp.common.android.scc.httpclient;

import java.util.Map;

/**
 * Sends one request on its own thread and hands the answer to the callback.
 */
public interface IHttpClientImpl {
	void send(String reqMethod, boolean isHttps, String reqUrl, Map<String, String> param,
			Map<String, String> prop, String requestBody, HttpClient.Response callback,
			int connectionTimerMillis, int readTimerMillis) throws Exception;
}
