/*
 * Performs one blocking HTTP request on a pool thread and turns the outcome into a Response. call
 * first makes the URL scheme match isHttps and appends the query parameters. It then configures
 * and connects an HttpURLConnection, writes the optional body, and reads either the normal stream
 * or the error stream, unzipping gzip. Every path ends in the finally block, which builds the
 * Response from the status code, headers, body text and any caught exception, then disconnects.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.collect.ImmutableMap;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p>HttpURLConnection-HttpClientThread.</p>
 *
 * @see AbstractHttpClientThread
 */
public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread<Response> {
    private final static String TAG = LGEnsure.assertNotNull(HttpClientThreadHttpUrlConnection.class.getName());
    /**
     * Optional; when null, the connection's default SSL socket factory is used.
     */
    private final SSLSocketFactory sslSocketFactory;

    /**
     * Only stores the request settings, mostly in fields inherited from AbstractHttpClientThread;
     * nothing is checked or opened until call runs.
     */
    public HttpClientThreadHttpUrlConnection(final String reqMethod,
                                             final boolean isHttps,
                                             final String reqUrl,
                                             final String txid,
                                             final Map<String, String> param,
                                             final Map<String, String> header,
                                             final String requestBody,
                                             final long connectionTimerMillis,
                                             final long readTimerMillis,
                                             final SSLSocketFactory sslSocketFactory) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.connectionTimerMillis = connectionTimerMillis;
        this.readTimerMillis = readTimerMillis;
        this.sslSocketFactory = sslSocketFactory;

    }

    @Override
    public Response call() throws Exception {
        InputStream data = null;
        // Long.MIN_VALUE marks that no status code has been obtained yet; the IOException handler
        // below relies on this.
        long resCode = Long.MIN_VALUE;
        HttpURLConnection conn = null;
        // Starts as an empty map, so a request that fails before the headers are read still yields
        // a non-null header map.
        Map<String, List<String>> headerFields = ImmutableMap.of();
        Exception error = null;
        Response response;
        try {
            String sendUrl = "";
            String reqUrl = this.reqUrl;
            Log.i(TAG, "reqUrl:" + reqUrl);
            // With a null URL, sendUrl stays empty, new URL then throws MalformedURLException, and
            // the outer catch records the client-internal error code.
            if (reqUrl == null) {
                Log.e(TAG, "request url is null!");
            } else {
                if (isHttps) {
                    if (!reqUrl.startsWith("https")) {
                        if (reqUrl.startsWith("http://")) {
                            reqUrl = "https://" +  reqUrl.substring("http://".length());
                        } else {
                            reqUrl = "https://" + reqUrl;
                        }
                    }
                    if (reqUrl.contains(":11000")) {
                        sendUrl = reqUrl.replace(":11000", "");
                    } else {
                        sendUrl = reqUrl;
                    }
                } else {
                    if (!reqUrl.startsWith("http://")) {
                        if (reqUrl.startsWith("https://")) {
                            sendUrl = "http://" +  reqUrl.substring("https://".length());
                        } else {
                            sendUrl = "http://" + reqUrl;
                        }
                    } else {
                        sendUrl = reqUrl;
                    }
                }
                Log.i(TAG, "sendUrl:" + sendUrl);
            }

            // integrate param to url.
            StringBuffer urlSb = new StringBuffer();
            Map<String, String> paramMap = this.param;
            // A null param map throws NullPointerException here, which the outer catch turns into
            // the client-internal error.
            if (!paramMap.isEmpty()) {
                for (String key : paramMap.keySet()) {
                    if (urlSb.length() != 0) {
                        urlSb.append("&");
                    } else {
                        // The first key adds the base URL and "?", later keys add "&"; e.g. {a: "1
                        // 2", b: "x"} gives "...?a=1+2&b=x".
                        urlSb.append(sendUrl + "?");
                    }
                    urlSb.append(key + "=");
                    // Only values are UTF-8 URL-encoded, keys go in as given, and a null value
                    // becomes the text "null".
                    urlSb.append(URLEncoder.encode(String.valueOf(paramMap.get(key)), "UTF-8"));
                }
            } else {
                urlSb.append(sendUrl);
            }

            URL url = null;
            try {
                url = new URL(urlSb.toString());
            } catch (MalformedURLException e) {
                Log.e(TAG, "url: ", e);
                throw e;
            }
            conn = (HttpURLConnection) url.openConnection();
            // The custom factory applies only when one was given and the connection really is
            // HTTPS.
            if (sslSocketFactory != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            conn.setUseCaches(false);
            conn.setRequestMethod(reqMethod);

            // set timeout.
            conn.setConnectTimeout((int) connectionTimerMillis);
            // Both timeouts are cast from long to int, so values above Integer.MAX_VALUE wrap.
            conn.setReadTimeout((int) readTimerMillis);

            // Output is enabled only when there is a body, so requests without one never open an
            // output stream.
            if (this.requestBody != null) {
                conn.setDoOutput(true);
            }

            Map<String, String> headerMap = this.header;
            if (headerMap != null) {
                Log.d(TAG, "check! header" + this.header.keySet());
                for (String key : headerMap.keySet()) {
                    conn.setRequestProperty(key, headerMap.get(key));
                }
            }

            conn.setDoInput(true);

            Log.d(TAG, "URL " + conn.getURL().toString());
            Log.d(TAG, "UseCaches " + conn.getUseCaches());
            Log.d(TAG, "RequestMethod " + conn.getRequestMethod());
            Log.d(TAG, "ConnectTimeout " + conn.getConnectTimeout());
            Log.d(TAG, "DoOutput " + conn.getDoOutput());
            Log.d(TAG, "RequestProperties.size() " + conn.getRequestProperties().size());

            conn.connect();

            // The body is written after connect using the platform default charset.
            if (requestBody != null) {
                OutputStream out = new BufferedOutputStream(conn.getOutputStream());
                out.write(requestBody.getBytes());
                out.flush();
                out.close();
            }

            // For error statuses, getResponseCode succeeds but getInputStream throws, so resCode
            // is already set and the catch reads the error stream instead.
            try {
                resCode = conn.getResponseCode();
                data = conn.getInputStream();

                if (conn.getContentEncoding() != null && conn.getContentEncoding().equalsIgnoreCase("gzip")) {
                    data = new GZIPInputStream(data);
                }

                headerFields = conn.getHeaderFields();
                Log.d(TAG, " success. data:" + data);
            } catch (IOException e) {
                // An IOException whose message mentions "authentication challenge" is treated as
                // status 401.
                if (e.getMessage() != null && e.getMessage().contains("authentication challenge")) {
                    resCode = 401;
                }
                // If no status code was obtained and the case is not the 401 one, the exception is
                // rethrown to the outer catch.
                if (resCode == Long.MIN_VALUE) {
                    throw e;
                }

                Log.e(TAG, " catch. IOException e:" + e.toString());
                if (data != null) {
                    data.close();
                }
                // read the error body instead
                data = conn.getErrorStream();
                // The error body is unzipped only when it exists and is gzip-encoded.
                if (data != null && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    data = new GZIPInputStream(data);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, " catch. e:" + e.toString());
            // Every failure, including rethrown IO and URL errors, replaces any status code with
            // ERROR_CLIENT_INTERNAL and keeps the exception in the Response.
            resCode = Constants.ERROR_CLIENT_INTERNAL;
            error = e;
        } finally {
            Log.d(TAG, " finally. resCode:" + resCode);
            // The body is read here, before disconnect; a missing stream gives an empty string,
            // and a null txid becomes "".
            HttpResData httpData = HttpResData.create(headerFields, data == null ? "" : convertStreamToString(data));
            response = Response.create(LGEnsure.notNull(txid, ""), httpData, resCode, error);
            if (conn != null) {
                Log.d(TAG, " end:" + conn);
                conn.disconnect();
            }
        }
        return response;
    }
}
