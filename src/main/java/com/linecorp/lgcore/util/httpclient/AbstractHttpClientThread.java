package com.linecorp.lgcore.util.httpclient;

import java.util.Map;

/**
 * One request, run on an executor; the subclasses send it with one library each.
 */
public abstract class AbstractHttpClientThread implements Runnable {
	protected String reqMethod;
	protected boolean isHttps;
	protected String reqUrl;
	protected Map<String, String> param;
	protected Map<String, String> prop;
	protected String requestBody;
	protected HttpClient.Response callback;
	protected int connectionTimerMillis;
	protected int readTimerMillis;
}
