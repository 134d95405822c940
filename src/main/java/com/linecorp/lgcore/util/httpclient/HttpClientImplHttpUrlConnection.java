/*
 * Queues each HTTP request on a class-wide pool of five threads by wrapping the arguments in an
 * HttpClientThreadHttpUrlConnection task. send returns once the task is queued, and the response
 * arrives later through the callback.
 */
package com.linecorp.lgcore.util.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
	private final static String TAG = HttpClientImplHttpUrlConnection.class.getName();
	
	/** スレッドプール */
	protected static ExecutorService ex;
	static {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(5,5,120L,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
		// Idle threads expire after 120 seconds, and the unbounded queue holds tasks beyond five
		// instead of rejecting them.
		pool.allowCoreThreadTimeOut(true);
		ex = pool;
	}
	
	@Override
	public void send(String reqMethod, boolean httpsFlg, String reqUrl
			, Map<String, String> param, Map<String, String> prop, String requestBody
			, HttpClient.Response callback, int connectionTOMillis, int readTOMillis) throws Exception {
		
		ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod, httpsFlg, reqUrl
				, param, prop, requestBody, callback, connectionTOMillis, readTOMillis, null));
	}
}
