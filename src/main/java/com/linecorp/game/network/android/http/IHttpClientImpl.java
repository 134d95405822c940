package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * <p>sender's inner Impl interface.</p>
 *
 * @see HttpClientImplHttpUrlConnection
 */
public interface IHttpClientImpl {
    String TYPE_POST = "POST";
    String TYPE_GET  =  "GET";
    // for constructing IHttpClientImpl
    boolean MODE_HTTP = HttpClient.MODE_HTTP;
    boolean MODE_HTTPS = HttpClient.MODE_HTTPS;

    /**
     * <p> HttpClient's request interface, each impl wraps a different sender lib.</p>
     *
     * @param reqMethod request requestMethod.[support post,get].
     * @param isHttps request isHttps mode.
     * @param reqUrl request full url,include schem host:port path, it's not request's param!
     * @param txid request txid.
     * @param param request's param, Maybe there isn't.
     * @param header request's header.
     * @param requestBody when post-method, then has'n null data.
     * @param connectionTimerMillis connect timeout in millis.
     * @param readTimerMillis read timeout in millis.
     * @return Future<Response> result of the sender lib.
     * @throws Exception when inner sender's interface invoke throw exception,
     *         HttpClient's caller must care this exception.
     */
    Future<Response> send(String reqMethod,
                          boolean isHttps,
                          String reqUrl,
                          String txid,
                          Map<String, String> param,
                          Map<String, String> header,
                          String requestBody,
                          long connectionTimerMillis,
                          long readTimerMillis) throws Exception;

}
