package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.game.commons.android.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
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
        ex.execute(new HttpClientThreadApacheHttpClient(reqMethod,
                isHttps, reqUrl, param, prop, requestBody, callback, 
                getHttpClient(connectionTimerMillis, readTimerMillis)));
    }
    
    private static SchemeRegistry schregForHttpClient = null;
    private static HttpParams paramsForHttpClient = null;
    
    private static HttpClientWrap getHttpClient(int connectionTimerMillis, int readTimerMillis) {
        // HTTPSとHTTP両方接続できるようあえて、SchemeRegistryにregisterを行っている
        if(schregForHttpClient == null) {
            schregForHttpClient = new SchemeRegistry();
            try {
                schregForHttpClient.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                schregForHttpClient
                        .register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
            } catch (Exception e) {
                Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);
                return null;
            }
            
        }

        if(paramsForHttpClient == null) {
            paramsForHttpClient = new BasicHttpParams();
            //タイムアウトの設定
            HttpConnectionParams.setSoTimeout(paramsForHttpClient,
                    readTimerMillis);
            HttpConnectionParams.setConnectionTimeout(paramsForHttpClient,
                    connectionTimerMillis);

            HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
            HttpProtocolParams.setVersion(paramsForHttpClient,
                    HttpVersion.HTTP_1_1);
        }

        return new HttpClientWrap(new ThreadSafeClientConnManager(paramsForHttpClient, schregForHttpClient),
                paramsForHttpClient);
    }
}
