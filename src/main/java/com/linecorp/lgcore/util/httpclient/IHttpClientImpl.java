package com.linecorp.lgcore.util.httpclient;

import java.util.Map;

/**
 * One way of sending a request; HttpClient hands each request to it.
 */
public interface IHttpClientImpl {
	void send(String reqMethod, boolean httpsFlg, String reqUrl,
			Map<String, String> param, Map<String, String> prop, String requestBody,
			HttpClient.Response callback, int connectionTOMillis, int readTOMillis) throws Exception;
}
