/*
 * Runs HTTP requests on a shared pool of up to five threads and returns a Future for each
 * Response. send builds the client on the caller's thread in getHttpClient, then submits an
 * HttpClientThreadApacheHttpClient task that uses it. Each client copies shared base parameters,
 * applies the call's timeouts, and gets its own ThreadSafeClientConnManager over one shared scheme
 * registry. The static timeout fields are overwritten by every call.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.apachewrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.game.network.android.http.apachewrap.HttpClientWrap;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@ParametersAreNonnullByDefault
public class HttpClientImplApacheHttpClient implements IHttpClientImpl {

    private static final String TAG = LGEnsure.assertNotNull(HttpClientImplApacheHttpClient.class
            .getName());

    /**
     * Five core and maximum threads, idle for up to 120 s. allowCoreThreadTimeOut lets the pool
     * shrink to zero threads. The unbounded queue means extra requests wait instead of being
     * rejected.
     */
    protected static ExecutorService ex;
    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60L * 2, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        ex = pool;
    }

    /**
     * Written on every getHttpClient call. HttpParamsHandler reads them once, when it is first
     * loaded, which happens after the first call has already set them.
     */
    private static long socketTimeout = 0;
    private static long connectionTimeout = 0;

    @Override
    public Future<Response> send(
            final String reqMethod,
            final boolean isHttps,
            final String reqUrl,
            final String txid,
            final Map<String, String> param,
            final Map<String, String> header,
            @Nullable
            final String requestBody,
            final long connectionTimeout,
            final long socketTimeout
            ) throws Exception {

        // getHttpClient takes the socket timeout first and the connection timeout second, the
        // reverse of send's parameter order.
        return ex.submit(new HttpClientThreadApacheHttpClient(
                reqMethod, isHttps, reqUrl, txid, param, header, requestBody, getHttpClient(socketTimeout, connectionTimeout)));
    }

    private static HttpClientWrap getHttpClient(final long socketTimeout, final long connectionTimeout) {
        HttpClientImplApacheHttpClient.socketTimeout = socketTimeout;
        HttpClientImplApacheHttpClient.connectionTimeout = connectionTimeout;
        HttpParams params = HttpParamsHandler.instance.copy();
        // The long timeouts are narrowed to int, so values above Integer.MAX_VALUE wrap around.
        HttpConnectionParams.setSoTimeout(params, (int)socketTimeout);
        HttpConnectionParams.setConnectionTimeout(params, (int)connectionTimeout);
        // Each call gets a new connection manager and client, but all calls share
        // SchemeRegistryHandler's registry.
        return new HttpClientWrap(new ThreadSafeClientConnManager(
                params,
                SchemeRegistryHandler.instance
                ),
                params
                );
    }

    /**
     * Holds the base parameters, with UTF-8 content charset and HTTP/1.1. getHttpClient only ever
     * copies them and never changes them.
     */
    private static class HttpParamsHandler {
        private static HttpParams instance = new BasicHttpParams();
        static {
            HttpConnectionParams.setSoTimeout(instance, (int)socketTimeout);
            HttpConnectionParams.setConnectionTimeout(instance, (int)connectionTimeout);
            HttpProtocolParams.setContentCharset(instance, "UTF-8");
            HttpProtocolParams.setVersion(instance, HttpVersion.HTTP_1_1);
        }
    }

    /**
     * If FixedSSLSocketFactoryForHttpClient.getInstance throws, the error is only logged. The
     * registry then keeps plain http on port 80 but has no https scheme.
     */
    private static class SchemeRegistryHandler {
        private static SchemeRegistry instance = new SchemeRegistry();
        static {
            try {
                instance.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                instance.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
            } catch (Exception e) {
                Log.e(TAG, "<catch>.SchemeRegistry failure e:" + e.getLocalizedMessage(), e);
            }
        }
    }

}
