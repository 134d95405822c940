/*
 * Starts HTTP requests asynchronously. send builds a fresh HttpClientWrap with the requested
 * timeouts and queues a HttpClientThreadApacheHttpClient task on a shared thread pool, and that
 * task later reports through the callback. getHttpClient lazily creates a scheme registry and base
 * parameters shared by all requests, then copies the parameters for each request so timeouts stay
 * per call. Each wrap gets its own connection manager, which the task shuts down when it finishes.
 */
package com.linecorp.lgcore.util.httpclient;

import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.apachewrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.game.network.android.http.apachewrap.HttpClientWrap;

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
    
    /**
     * Shared by every instance. It runs at most five threads, uses an unbounded queue so extra
     * requests wait rather than being rejected, and lets idle threads, core ones included, end
     * after 120 seconds.
     */
    protected static ExecutorService ex;
    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        ex = pool;
    }
    
    @Override
    public void send(String method, boolean isHttpsUrl, 
            String uri, Map< String, String > params, 
            Map< String, String > props, String requestBody, 
            HttpClient.Response callback, int connectionTimeOutInMilliSeconds, int readTimeOutInMilliSeconds) 
                    throws Exception 
    {
        HttpClientWrap client = getHttpClient(connectionTimeOutInMilliSeconds, readTimeOutInMilliSeconds);
        if (client == null) {
            // A null client comes only from a failed scheme registration; send then throws instead
            // of queueing, and the callback is not invoked.
            throw new Exception("getHttpClient fail.");
        }
        ex.execute(new HttpClientThreadApacheHttpClient(
                method, isHttpsUrl, uri, params, props, requestBody, callback, client));
        
    }
    private static HttpParams paramsForHttpClient = null;
    private static SchemeRegistry schregForHttpClient = null;
    /**
     * Synchronized so the two static fields are initialised once, even when several threads send
     * at the same time.
     */
    private static synchronized HttpClientWrap getHttpClient(int connectionTimeOutInMilliSeconds, int readTimeOutInMilliSeconds) {    

        if (schregForHttpClient == null) {
            schregForHttpClient = new SchemeRegistry();
            try {
            	schregForHttpClient.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            	schregForHttpClient.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
            } catch( Exception e ) {
                Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);    
                // Resetting to null makes a later call retry the registration instead of keeping a
                // half-filled registry.
                schregForHttpClient = null;
                return null;
            }
        }
        if( paramsForHttpClient == null ) {
            paramsForHttpClient = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
            HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);    
        }
        // Copied so the per-request timeouts never touch the shared base; for example, a 5000 ms
        // read timeout set for one request leaves the next request's copy unaffected.
        HttpParams paramsForRequest = paramsForHttpClient.copy();
        HttpConnectionParams.setSoTimeout(paramsForRequest, readTimeOutInMilliSeconds);
        HttpConnectionParams.setConnectionTimeout(paramsForRequest, connectionTimeOutInMilliSeconds);
        
        // Each request gets a new ThreadSafeClientConnManager on the shared registry, and the task
        // shuts it down after its single request.
        return new HttpClientWrap(new ThreadSafeClientConnManager(paramsForRequest, schregForHttpClient), paramsForRequest);
    } 
}
