/*
 * Runs requests through Apache HttpClient on a shared thread pool. send builds a fresh
 * HttpClientWrap for each request and queues a worker thread that executes it. The scheme registry
 * and base parameters are built once under the class lock and then reused. Each client gets its
 * own copy of those parameters carrying the caller's timeouts.
 */
package com.linecorp.common.android.scc.httpclient;

import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.common.android.scc.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientImplApacheHttpClient implements IHttpClientImpl {

	private static final String TAG = HttpClientImplApacheHttpClient.class
			.getName();

	protected static ExecutorService ex;
	static {
		// Fixed at five threads with an unbounded queue, so extra requests wait instead of being
		// rejected. Allowing core threads to time out lets idle threads end after 120 seconds.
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

		HttpClientWrap client = getHttpClient(connectionTOMillis, readTOMillis);
		// A null client becomes an exception, which HttpClient turns into status 600 for the
		// callback.
		if (client == null) {
			throw new Exception("getHttpClient fail.");
		}
		HttpClientThreadApacheHttpClient clientThread = new HttpClientThreadApacheHttpClient(
				reqMethod, isHttps, reqUrl, param, prop, requestBody, callback,
				client);
		ex.execute(clientThread);
	}

	private static SchemeRegistry schregForHttpClient = null;
	private static HttpParams paramsForHttpClient = null;

	private static synchronized HttpClientWrap getHttpClient(int connectionTOMillis,
			int readTOMillis) {

		// Plain sockets are registered for http on port 80, and the wrapped SSL factory for https
		// on port 443.
		if (schregForHttpClient == null) {
			schregForHttpClient = new SchemeRegistry();
			try {
				schregForHttpClient.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));

				schregForHttpClient.register(new Scheme("https",
						FixedSSLSocketFactoryForHttpClient.getInstance(), 443));

			} catch (Exception e) {
				Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);
				// Resetting to null makes the next call try to build the registry again, rather
				// than keeping a half-filled one.
				schregForHttpClient = null;
				return null;
			}
		}

		// The timeouts set here come only from the first caller. They do not matter much, because
		// the copy below overwrites them on every call.
		if (paramsForHttpClient == null) {
			paramsForHttpClient = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(paramsForHttpClient,
					readTOMillis);

			HttpConnectionParams.setConnectionTimeout(paramsForHttpClient,
					connectionTOMillis);

			HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
			HttpProtocolParams.setVersion(paramsForHttpClient,
					HttpVersion.HTTP_1_1);
		}

		// A copy is used so that one request's timeouts never change the shared base parameters.
		HttpParams params = paramsForHttpClient.copy();
		HttpConnectionParams.setSoTimeout(params, readTOMillis);
		HttpConnectionParams.setConnectionTimeout(params, connectionTOMillis);

		// Each request gets its own connection manager, which the worker thread shuts down once
		// the response has been handled.
		return new HttpClientWrap(new ThreadSafeClientConnManager(
				params, schregForHttpClient), params);

	}
}
