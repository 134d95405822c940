/*
 * Runnable task that performs one request with HttpURLConnection and reports through
 * HttpClient.Response. Apart from the offline case, the single callback comes from the finally
 * block. It builds the URL string from reqUrl, the query parameters and, if it is missing, a
 * scheme prefix; sets the method, timeouts and headers; writes any body; then reads the status and
 * stream, falling back to the error stream on an I/O failure once a status is known. Status 6000
 * means offline, and 6001 means the request failed with an exception. The connection is
 * disconnected after the callback returns.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.NetworkReachability;
import com.linecorp.game.commons.android.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {

    private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();
    /**
     * When non-null, this replaces the socket factory of HTTPS connections; when null, the default
     * is kept.
     */
    private SSLSocketFactory fixedSSLSocketFactoryForHttpClient;
    
    public HttpClientThreadHttpUrlConnection(String reqMethod,
            boolean isHttps, String reqUrl, Map<String, String> param,
            Map<String, String> prop, String requestBody,
            HttpClient.Response callback,
            int connectionTimerMillis,
            int readTimerMillis,
            SSLSocketFactory fixedSSLSocketFactoryForHttpClient) {
        super();
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.param = param;
        this.prop = prop;
        this.requestBody = requestBody;
        // A no-op callback replaces null so that the finally block can call it without checks.
        this.callback = callback != null ? callback : new HttpClient.Response() {
            public void onResponse(InputStream content, int status, Exception exception) {}
        };
        this.connectionTimerMillis = connectionTimerMillis;
        this.readTimerMillis = readTimerMillis;
        this.fixedSSLSocketFactoryForHttpClient = fixedSSLSocketFactoryForHttpClient;
    }

    public void run() {
        if (!NetworkReachability.isNetworkConnected()) {
            Log.e(TAG, "Netework is off-line");
            // 6000: network offline
            callback.onResponse(null, 6000, null);
            return;
        }

        InputStream resultIs = null;
        // Integer.MIN_VALUE marks that no status has been read yet; the IOException handler uses
        // it to tell a failure before any response from one after it.
        int httpStatusCode = Integer.MIN_VALUE;
        Exception e = null;
        
        HttpURLConnection con = null;

        try {
            // get URL Parameter.
            StringBuffer params = new StringBuffer();

            // Builds "reqUrl?k1=v1&k2=v2": the first key adds reqUrl and "?", later keys add "&".
            // Only values are form-encoded; keys go in raw. For example, {a:"x y"} with "host/p"
            // gives "host/p?a=x+y".
            if (param != null && !param.isEmpty()) {
                for (Iterator<String> keys = param.keySet().iterator(); keys.hasNext();) {
                    String key = keys.next();
                    if (params.length() != 0) {
                        params.append("&");
                    } else {
                        params.append(reqUrl + "?");
                    }
                    params.append(key + "=");
                    params.append(URLEncoder.encode(param.get(key), "UTF-8"));
                }
            } else {
                params.append(reqUrl);
            }

            if (isHttps) {
                if (!reqUrl.startsWith("https")) {
                    params.insert(0, "://");
                    params.insert(0, "https");
                }
            } else {
                if (!reqUrl.startsWith("http")) {
                    params.insert(0, "://");
                    params.insert(0, "http");
                }
            }

            URL url = new URL(params.toString());
            con = (HttpURLConnection) url.openConnection();
            if (fixedSSLSocketFactoryForHttpClient != null && con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setSSLSocketFactory(fixedSSLSocketFactoryForHttpClient);
            }
            con.setUseCaches(false);
            // An unsupported method name throws here and is reported as 6001 by the outer catch.
            con.setRequestMethod(reqMethod);

            con.setConnectTimeout(connectionTimerMillis);
            con.setReadTimeout(readTimerMillis);

            // set Body Parameter.
            if (requestBody != null) {
                // doOutput must be set before getOutputStream is called below; without a body, no
                // output stream is opened.
                con.setDoOutput(true);
            }

            // Property
            if (prop != null) {
                for (Iterator<String> keys = prop.keySet().iterator(); keys.hasNext();) {
                    String key = keys.next();
                    con.setRequestProperty(key, prop.get(key));
                }
            }
            con.setDoInput(true);

            // DEBUG
            Log.d(TAG, "URL " + con.getURL().toString());
            Log.d(TAG, "UseCaches " + con.getUseCaches());
            Log.d(TAG, "RequestMethod " + con.getRequestMethod());
            Log.d(TAG, "RequestBody " + this.requestBody);
            Log.d(TAG, "ConnectTimeout " + con.getConnectTimeout());
            Log.d(TAG, "DoOutput " + con.getDoOutput());
            Log.d(TAG, "RequestProperties.size() " + con.getRequestProperties().size());
            Log.d(TAG, "RequestProperties : " + con.getRequestProperties() );
            
            // send request.
            con.connect();

            if (requestBody != null) {
                OutputStream out = new BufferedOutputStream(con.getOutputStream());
                // getBytes() encodes the body with the platform default charset.
                out.write(requestBody.getBytes());
                out.flush();
            }

            try {
                // The status is read before the stream because getInputStream throws an
                // IOException for error statuses; with the code already set, the handler below
                // then switches to the error stream.
                httpStatusCode = con.getResponseCode();
                resultIs = con.getInputStream();

                if (con.getContentEncoding() != null
                        && con.getContentEncoding().equalsIgnoreCase("gzip")) {
                    resultIs = new GZIPInputStream(resultIs);
                }
            } catch (IOException e2) {
                
                if(e2.getMessage() != null && e2.getMessage().contains("authentication challenge")){
                    // HttpsURLConnection fails with IOException("authentication challenge")
                    // if username/password is invalid.
                    httpStatusCode = HttpURLConnection.HTTP_UNAUTHORIZED;
                }
                // No status means the request itself failed (for example, a connect timeout), so
                // the exception is rethrown to the outer catch and reported as 6001.
                if (httpStatusCode == Integer.MIN_VALUE) {
                    throw e2;
                }
                
                Log.e(TAG, " catch. IOException e:" + e2.toString());
                if(resultIs != null) {
                    resultIs.close();
                }
                // getErrorStream can return null when there is no body, and then the callback gets
                // null content along with the status.
                resultIs = con.getErrorStream();
                if (resultIs != null && "gzip".equalsIgnoreCase(con.getContentEncoding())) {
                    resultIs = new GZIPInputStream(resultIs);
                }
            }
            
        } catch (Exception e2) {
            // 意図せず発生した例外用 (6001)
            httpStatusCode = 6001;
            // Any exception, including an IOException rethrown above, replaces the status with
            // 6001 and is passed to the callback.
            e = e2;
            Log.e(TAG, "exception:" + e2.toString());
        } finally {
            // Runs on every path after the network check, so resultIs may be null. disconnect
            // follows the callback, so the stream must be read inside onResponse.
            callback.onResponse(resultIs, httpStatusCode, e);
            if(con != null) {
                con.disconnect();
            }
        }
    }

}
