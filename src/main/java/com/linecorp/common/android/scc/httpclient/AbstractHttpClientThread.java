/*
 * Holds one request's method, https flag, URL, param and prop maps, body, callback, and connect
 * and read timeouts in milliseconds, for a subclass's run.
 */
package com.linecorp.common.android.scc.httpclient;

import java.util.Map;

/**
 * One request, as the client threads run it.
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
