/*
 * Runs each HTTP request asynchronously. send wraps its arguments in an
 * HttpClientThreadHttpUrlConnection task and submits it to a single static pool that every
 * instance shares. It returns a Future that yields the Response once the task finishes, and the
 * pool is built once when the class loads.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>HttpConn-HttpClient inner Impl of {@link IHttpClientImpl}.</p>
 *
 * @see HttpClient
 * @see HttpClientThreadHttpUrlConnection
 */
public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {

    protected static ExecutorService ex;
    static {
        // Five core threads with an unbounded queue, so requests beyond five wait in line instead
        // of being rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(
            5,
            5,
            2 * 60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>()
        );
        // Lets even the core threads exit after 120 idle seconds, so an unused pool holds no
        // threads.
        pool.allowCoreThreadTimeOut(true);
        ex = pool;
    }

    @Override
    public Future<Response> send(String reqMethod,
                                 boolean isHttps,
                                 String reqUrl,
                                 String txid,
                                 Map<String, String> param,
                                 Map<String, String> header,
                                 String requestBody,
                                 long connectionTimerMillis,
                                 long readTimerMillis) throws Exception {
        // Passing null as the socket factory keeps each connection's default SSL setup.
        return ex.submit(new HttpClientThreadHttpUrlConnection(reqMethod, isHttps, reqUrl, txid, param,
                header, requestBody, connectionTimerMillis, readTimerMillis, null));

    }

}
