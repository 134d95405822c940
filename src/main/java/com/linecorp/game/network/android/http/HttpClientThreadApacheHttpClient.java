/*
 * Builds an HTTP GET or POST from a method name, URL, query map, header map and optional body,
 * runs it once through the given HttpClientWrap, and turns the outcome into a Response tagged with
 * the transaction id. call turns the URL into a scheme plus authority, appends query parameters
 * and headers, and executes the request. It then reads the body as a string, unzipping it first
 * when the entity's Content-Encoding mentions gzip. Every path, errors included, ends by shutting
 * down the wrap's connection manager, so each instance and its wrap serve a single call.
 */
package com.linecorp.game.network.android.http;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.apachewrap.HttpClientWrap;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

@ParametersAreNonnullByDefault
public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread<Response> {

    private static final String                                   TAG = LGEnsure.assertNotNull(HttpClientThreadApacheHttpClient.class.getName());
    private final String reqMethod;
    private final boolean                                         isHttps;
    private final String reqUrl;
    private final String txid;
    private final Map<String, String>                             param;
    private final Map<String, String>                             header;
    @Nullable
    private String                                                requestBody;
    private final HttpClientWrap                                  httpClientWrap;


    public HttpClientThreadApacheHttpClient(final String reqMethod, final boolean isHttps, final String reqUrl, final String txid,
                                            final Map<String, String> param, final Map<String, String> header, @Nullable final String requestBody, final HttpClientWrap httpClientWrap) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.httpClientWrap = httpClientWrap;
    }


    @Nullable
    @Override
    public Response call() throws Exception {

        final HttpClientWrap httpClientWrap = this.httpClientWrap;

        Uri.Builder builder = new Uri.Builder();
        String sendUrl = null;

        if (isHttps) {
            builder.scheme("https");

            if (reqUrl.startsWith("https://")) {
                sendUrl = reqUrl.substring("https://".length());
            } else if (reqUrl.startsWith("http://")) {
                sendUrl = reqUrl.substring("http://".length());
            } else {
                sendUrl = reqUrl;
            }

            // Only on the HTTPS branch, every ":11000" in the remainder is removed, so
            // "host:11000/a" is requested as "host/a" without that port.
            if (sendUrl.contains(":11000")) {
                sendUrl = sendUrl.replace(":11000", "");
            }

        } else {
            builder.scheme("http");

            if (reqUrl.startsWith("http://")) {
                sendUrl = reqUrl.substring("http://".length());
            } else if (reqUrl.startsWith("https://")) {
                sendUrl = reqUrl.substring("https://".length());
            } else {
                sendUrl = reqUrl;
            }
        }

        Log.i(TAG, "sendUrl:" + sendUrl);
        builder.encodedAuthority(sendUrl);
        if (param != null) {
            for (String key : param.keySet()) {
                builder.appendQueryParameter(key, param.get(key));
            }
        }

        // Declared outside the inner try so that the status check and the finally block can tell
        // whether execution produced a response or an exception.
        HttpResponse resp = null;
        Exception executeError = null;
        try {
            try {
                HttpUriRequest req = null;

                // The comparison with "GET" is case-sensitive, so any other value, including "get"
                // or "PUT", produces a POST.
                if ("GET".equals(this.reqMethod)) {
                    Log.d(TAG, "check! GET Apache.requestBody" + this.requestBody + ", requestURL:" + builder.build().toString());
                    req = new HttpGet(builder.build().toString());
                } else {
                    Log.d(TAG, "check! POST Apache.requestBody" + this.requestBody + ", requestURL:" + builder.build().toString());
                    req = new HttpPost(builder.build().toString());

                    if (this.requestBody != null) {
                        ((HttpPost) req).setEntity(new StringEntity(this.requestBody, "UTF-8"));
                    }
                }


                // Set before the caller's headers, so a caller entry with the same name replaces
                // it through setHeader.
                req.setHeader("Accept-Encoding", "gzip, deflate");

                if (this.header != null) {

                    Log.d(TAG, "check! header:" + this.header.keySet());
                    for (String key : this.header.keySet()) {
                        req.setHeader(key, this.header.get(key));
                    }
                }


                // 실제 호출
                resp = httpClientWrap.execute(req);

            } catch (final Exception e) {
                // Execution failures are not rethrown; they are kept and reported through the
                // no-response branch below.
                Log.d(TAG, "<catch.> =========== Exception:" + e.toString());
                executeError = e;
            }

            if (resp != null && resp.getStatusLine() != null) {

                // Boxed as Long for Response.create and reused in every later return, including
                // the read-failure one.
                final Long statusCode = (long) resp.getStatusLine().getStatusCode();

                //respond body 없는 경우 처리
                if (resp.getEntity() == null) {

                    Log.d(TAG, " 2. NO ENTITY! response:" + resp);
                    return Response.create(this.txid, null, statusCode, null);

                } else {

                    try {

                        // response body 처리성공
                        if (isGZipHttpResponse(resp)) {
                            Log.d(TAG, " 3. response(GZIPInputStream):" + resp.toString());

                            // The gzip stream wraps the raw entity content and is read into a
                            // string here, before finally shuts the connection manager down.
                            final InputStream gzipInputStream = new GZIPInputStream(resp.getEntity().getContent());
                            final String body = convertStreamToString(gzipInputStream);

                            return Response.create(this.txid, HttpResData.create(null, body), statusCode, null);

                        } else {
                            Log.d(TAG, " 3.5 response(InputStream):" + resp.toString());

                            final HttpEntity entity = resp.getEntity();

                            // Stays empty when the entity has no content stream, so callers get an
                            // empty body rather than null.
                            String body = "";

                            if (entity != null) {

                                InputStream is = entity.getContent();
                                if (is != null) {
                                    body = convertStreamToString(is);
                                }
                            }

                            return Response.create(txid, HttpResData.create(null, body), statusCode, null);
                        }

                    } catch (final Exception e) {
                        Log.d(TAG, " 4 catch.  getContent() error. >>Exception:" + e.toString());

                        // A failure while reading or unzipping keeps the real status code and
                        // attaches the exception, with no response data.
                        return Response.create(this.txid, null, statusCode, e);
                    }
                }


            } else {

                Log.d(TAG, " 1. NO response:" + resp);

                // With no status line there is no server status, so
                // Constants.ERROR_CLIENT_INTERNAL is used as the code, together with the stored
                // execution exception, which may be null.
                return Response.create(this.txid, null, Constants.ERROR_CLIENT_INTERNAL, executeError);
            }

        } finally {

            Log.d(TAG, " run end. response:" + resp);

            // Runs after every return and exception above and releases this wrap's connections, so
            // a wrap should not be handed to a second call.
            httpClientWrap.getConnectionManager().shutdown();
            Log.d(TAG, "finally. end of execute.");
        }
    }


    /**
     * True only when the entity carries a Content-Encoding header whose non-empty value contains
     * "gzip", matched case-sensitively. "deflate" or a missing header gives false, and the body is
     * then read as is.
     */
    private boolean isGZipHttpResponse(final HttpResponse response) {
        Header header = response.getEntity().getContentEncoding();
        Log.d(TAG, "isGZipHttpResponse[0]. header:" + header);

        if (header == null)
            return false;

        String contentEncoding = header.getValue();
        Log.d(TAG, "isGZipHttpResponse[1]. value:" + contentEncoding);

        return !TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip");
    }

}
