/*
 * Sends requests through Apache HttpClient. Each send builds a new HttpClientWrap on the caller's
 * thread, with its own connection manager and its own timeouts, then queues it with the request
 * data as a HttpClientThreadApacheHttpClient task on a shared pool. The scheme registry and the
 * base parameters are created lazily once and then reused by every client. The task shuts the
 * client's connection manager down after the request has been executed.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.game.commons.android.Log;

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

    private static final String TAG = HttpClientImplApacheHttpClient.class.getName();

    //最大スレッド数５、タイムアウト２分でスレッドプールを構築（超過分はキューで待機）
    protected static ExecutorService ex = createExecutor();

    private static ExecutorService createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // With core-thread timeout enabled, even the five core threads exit after 120 s idle, so
        // an idle pool holds no threads and the next task starts one again.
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
        // The client is built synchronously here, not on the pool; if the scheme registry cannot
        // be built, null comes back and the failure reaches the caller as this exception instead
        // of through the callback.
        HttpClientWrap client = getHttpClient(connectionTimerMillis, readTimerMillis);
        if(client == null) {
            throw new Exception("getHttpClient fail.");
        }
        ex.execute(new HttpClientThreadApacheHttpClient(reqMethod,
                isHttps, reqUrl, param, prop, requestBody, callback, 
                client));
    }
    
    private static SchemeRegistry schregForHttpClient = null;
    private static HttpParams paramsForHttpClient = null;
    
    /**
     * Synchronized because the two static fields are checked and filled lazily; without it,
     * concurrent sends could each build and overwrite them.
     */
    private static synchronized HttpClientWrap getHttpClient(int connectionTimerMillis, int readTimerMillis) {
        // HTTPSとHTTP両方接続できるようあえて、SchemeRegistryにregisterを行っている
        if(schregForHttpClient == null) {
            SchemeRegistry schreg = new SchemeRegistry();
            try {
                schreg.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                schreg
                        .register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
                schregForHttpClient = schreg;
            } catch (Exception e) {
                Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);
                // schregForHttpClient stays null on failure, so the next call tries the
                // registration again.
                return null;
            }
            
        }

        if(paramsForHttpClient == null) {
            paramsForHttpClient = new BasicHttpParams();

            HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
            HttpProtocolParams.setVersion(paramsForHttpClient,
                    HttpVersion.HTTP_1_1);
        }

        // Copied so the timeouts set below apply only to this client; the shared base keeps just
        // the charset and the HTTP/1.1 version.
        HttpParams params = paramsForHttpClient.copy();
        //タイムアウトの設定
        HttpConnectionParams.setSoTimeout(params,
                readTimerMillis);
        HttpConnectionParams.setConnectionTimeout(params,
                connectionTimerMillis);

        // Every call returns a new ThreadSafeClientConnManager, so clients share no connections.
        return new HttpClientWrap(new ThreadSafeClientConnManager(params, schregForHttpClient),
                params);
    }
}
