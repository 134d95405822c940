package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {

    private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();

    //コアスレッド数０、最大スレッド数５、タイムアウト２分でスレッドプールを構築
    protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    
    @Override
    public void send(final String reqMethod,
            final boolean isHttps, final String reqUrl,
            final Map<String, String> param,
            final Map<String, String> prop,
            final String requestBody,
            final HttpClient.Response callback, 
            final int connectionTimerMillis,
            final int readTimerMillis) throws Exception {
        ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod,
                isHttps, reqUrl, param, prop, requestBody, callback, 
                connectionTimerMillis,
                readTimerMillis,null));
    }
}
