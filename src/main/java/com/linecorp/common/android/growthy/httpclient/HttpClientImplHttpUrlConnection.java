/*
 * Sends requests through HttpURLConnection by queuing a HttpClientThreadHttpUrlConnection task on
 * a static pool of at most five threads, whose idle threads, core ones included, exit after 120
 * seconds. send returns at once, and results arrive only through the callback.
 */
package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {

    private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();

    //最大スレッド数５、タイムアウト２分でスレッドプールを構築（超過分はキューで待機）
    protected static ExecutorService ex = createExecutor();

    private static ExecutorService createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
    
    @Override
    public void send(final String reqMethod,
            final boolean isHttps, final String reqUrl,
            final Map<String, String> param,
            final Map<String, String> prop,
            final String requestBody,
            final HttpClient.Response callback, 
            final int connectionTimerMillis,
            final int readTimerMillis) throws Exception {
        // Null is passed as the socket factory, so HTTPS connections keep the connection's default
        // factory.
        ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod,
                isHttps, reqUrl, param, prop, requestBody, callback, 
                connectionTimerMillis,
                readTimerMillis,null));
    }
}
