/*
 * Queues each request on a shared pool of five threads with an unbounded queue, where idle threads
 * end after 120 seconds. The worker is given null as its SSL socket factory, so HTTPS connections
 * keep the platform default. Any failure is reported by the worker through the callback, not
 * thrown from send.
 */
package com.linecorp.common.android.scc.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {

	private static final String TAG = HttpClientImplHttpUrlConnection.class
			.getName();

	protected static ExecutorService ex;
	static {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 120L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		ex = pool;
	}

	@Override
	public void send(final String reqMethod, final boolean isHttps,
			final String reqUrl, final Map<String, String> param,
			final Map<String, String> prop, final String requestBody,
			final HttpClient.Response callback, final int connectionTOMillis,
			final int readTOMillis) throws Exception {

		HttpClientThreadHttpUrlConnection clientThread = new HttpClientThreadHttpUrlConnection(
				reqMethod, isHttps, reqUrl, param, prop, requestBody, callback,
				connectionTOMillis, readTOMillis, null);
		ex.execute(clientThread);

	}

}
