package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.Response;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * <p>http well api call.</p>
 *
 * @see HttpClientImplHttpUrlConnection
 * @see HttpClientThreadHttpUrlConnection
 */
public class HttpClient {
    private static final String TAG = LGEnsure.assertNotNull(HttpClient.class.getName());

    // for constructing IHttpClientImpl
    public static final boolean MODE_HTTP = false;
    public static final boolean MODE_HTTPS=true;


    // httpclient's some timer config.
    private static long CONNECTION_TIMEOUT_ms = 10000L;
    private static long READ_TIMEOUT_ms = 10000L;
    private static long ASYNC_TIMEOUT_ms=3000L;

    private final static IHttpClientImpl httpClient = new HttpClientImplHttpUrlConnection();
    private static ExecutorService callback_executor = new ThreadPoolExecutor( 0, 5, 2 * 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>() );

    public static void setConnectionTimeout(long timeout, TimeUnit unit) {
        CONNECTION_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(timeout, unit);
    }

    public static void setReadTimeout(long timeout, TimeUnit unit) {
        READ_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(timeout, unit);
    }

    public static void setAsyncWaitTimeout(long timeout, TimeUnit unit) {
        ASYNC_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(timeout, unit);
    }

    /**
     * <p>send async post method api.</p>
     *
     * @param isHttps https or http mode.
     * @param url full url, include schem, host:port, path
     * @param txid api unique id
     * @param param client get param
     * @param header http header
     * @param requestbody client post body
     * @param listener invoker.
     * @param cacheManager cache manager
     * @return async {@link Response} result(maybe data-load from inner async-thread pool)
     */
    public static Response aSyncPost(final boolean isHttps,
                                     final String url,
                                     final String txid,
                                     final Map<String, String> param,
                                     final Map<String, String> header,
                                     final String requestbody,
                                     final ResultListener listener,
                                     final CacheManager cacheManager) {
        LGEnsure.logParams(TAG, "aSyncPost",
                           "isHttps", isHttps,
                           "url", url,
                           "txid", txid,
                           "param", param,
                           "header", header == null ? null : header.keySet(),
                           "requestbody", requestbody,
                           "listener", listener,
                           "cacheManager", cacheManager);
        return new Async(cacheManager, callback_executor, ASYNC_TIMEOUT_ms).reqWith(new Callable<Future<Response>>() {
            @Override
            public Future<Response> call() throws Exception {
                Log.d(TAG, "API EXECUTE[POST]!");
                return httpClient.send(IHttpClientImpl.TYPE_POST, isHttps, url, txid, param, header, requestbody,
                                       CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms);
            }
        }, makeCacheKey(url, param, requestbody),
            listener,
            Response.class,
            Constants.error_client_response,
            Constants.http_timeout_response);

    }

    public static Response aSyncGet(final boolean isHttps,
                                    final String url,
                                    final String txid,
                                    final Map<String, String> param,
                                    final Map<String, String> header,
                                    final ResultListener listener,
                                    final CacheManager cacheManager) {
        LGEnsure.logParams(TAG, "aSyncGet",
                           "isHttps", isHttps,
                           "url", url,
                           "txid", txid,
                           "param", param,
                           "header", header == null ? null : header.keySet(),
                           "listener", listener,
                           "cacheManager", cacheManager);
  
        return new Async(cacheManager, callback_executor, ASYNC_TIMEOUT_ms).reqWith(new Callable<Future<Response>>() {
            @Override
            public Future<Response> call() throws Exception {
                Log.d(TAG, "API EXECUTE[GET]!");
                return httpClient.send(IHttpClientImpl.TYPE_GET, isHttps, url, txid, param, header, null,
                                       CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms);
            }
        }, makeCacheKey(url, param, ""),
            listener,
            Response.class,
            Constants.error_client_response,
            Constants.http_timeout_response);

    }
    public static String makeCacheKey(String url, Map<String, String> param, String requestBody)
    {
        StringBuilder keyStream = new StringBuilder();
        keyStream.append(url);
        //make key
        Map<String, String> sortedMap = new TreeMap<>();

        Log.i(TAG, "param:" + param.keySet());
        for (String s : param.keySet())
        {
            if (s.toUpperCase(Locale.ENGLISH).contains("TOKEN") || s.toUpperCase(Locale.ENGLISH).contains("REQUESTID"))
            {
                Log.d(TAG, "removed header:" + s);
                continue;// token and request id change on every call, keep them out of the key
            }
            sortedMap.put(s, param.get(s));
        }

        for (String s : sortedMap.keySet())
        {
            keyStream.append(sortedMap.get(s));
        }

        requestBody = Matcher.quoteReplacement(requestBody == null ? "" : requestBody);
        // 剔除body里的一些变量，方便复用, 去除token和txId和request Id
        requestBody = requestBody.replaceAll("(t|T)" + "(o|O)"
                            + "(k|K)" + "(e|E)" + "(n|N)" + "(\"|')"
                            + ":" + "(\"|')" + "[^\".]+", "");
        requestBody = requestBody.replaceAll("(t|T)" + "(x|X)"
                            + "(i|I)" + "(d|D)" + "(\"|')"
                            + ":" + "(\"|')" + "[^\".]+", "");
        //剔除request id
        requestBody = requestBody.replaceAll("(r|R)" + "(e|E)"
                            + "(q|Q)" + "(u|U)" + "(e|E)" + "(s|S)"
                            + "(t|T)" + "(i|I)" + "(d|D)" + "(\"|')"
                            + ":" + "(\"|')" + "[^\".]+", "");

        keyStream.append(requestBody);
        Log.i(TAG, "keyStream:" + keyStream.toString());
        String result = makeMD5(keyStream.toString());
        return result;
    }

    private static String makeMD5(String src)
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] msg = src.getBytes();
            byte[] digest = md.digest(msg);
            for (int i = 0; i < digest.length; i++)
            {
                sb.append(Integer.toString((digest[i] & 0xf0) >> 4, 16));
                sb.append(Integer.toString(digest[i] & 0x0f, 16));
            }
        } catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "Fail MD5", e);
        }

        // MD5 digest as hex string
        return sb.toString();
    }

    /**
     * send sync post method api via {@link HttpClient#CONNECTION_TIMEOUT_ms} and {@link HttpClient#READ_TIMEOUT_ms}.
     *
     * @param isHttps https or http mode.
     * @param url full url, include schem, host:port, path
     * @param txid api unique id
     * @param param client get param
     * @param header http header
     * @param requestBody client post body
     * @return sync {@link Response} result(on failure returns {@link Constants#error_client_response})
     */
    public static Response syncPost(boolean isHttps,
                                    String url,
                                    String txid,
                                    Map<String, String> param,
                                    Map<String, String> header,
                                    String requestBody) {

        try {
            Future<Response> data = httpClient.send(IHttpClientImpl.TYPE_POST, isHttps, url, txid, param, header, requestBody,
                                                    CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms);
            return data == null ? Constants.error_client_response : data.get();
        } catch (Exception e) {
            Log.e(TAG, "syncPost " + e.getLocalizedMessage(), e);
            return Constants.error_client_response;
        }
    }

    /**
     * send sync get method api via {@link HttpClient#CONNECTION_TIMEOUT_ms} and {@link HttpClient#READ_TIMEOUT_ms}.
     *
     * @param isHttps https or http mode.
     * @param url full url, include schem, host:port, path
     * @param txid api unique id
     * @param param client get param
     * @param header http header, get-api has no body, so only header data is sent.
     * @return sync {@link Response} result(on failure returns {@link Constants#error_client_response})
     */
    public static Response syncGet(boolean isHttps,
                                   String url,
                                   String txid,
                                   Map<String, String> param,
                                   Map<String, String> header) {
        try {
            Future<Response> data = httpClient.send(IHttpClientImpl.TYPE_GET, isHttps, url, txid, param, header, null,
                                                    CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms);
            return data == null ? Constants.error_client_response : data.get();
        } catch (Exception e) {
            Log.e(TAG, "syncGet " + e.getLocalizedMessage(), e);
            return Constants.error_client_response;
        }
    }



}
