/*
 * Runnable task that performs one request with Apache HttpClient and reports the outcome through
 * HttpClient.Response. It builds the URI from reqUrl, the scheme and the query parameters, chooses
 * GET or POST, sets headers, executes, and passes the status and response stream, gunzipped when
 * needed, to the callback. Status 6000 means the device is offline, and -1 means execution failed
 * or the response had no status line. The wrapper's connection manager is shut down right after
 * the callback returns, so the callback must read the stream inside onResponse.
 */
package com.linecorp.common.android.growthy.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.NetworkReachability;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {

    private String reqMethod;
    private boolean isHttps;
    private String reqUrl;
    private Map<String, String> param;
    private Map<String, String> prop;
    private String requestBody;
    private HttpClient.Response callback;
    private HttpClientWrap httpClientWrap;
    
    public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps,
            String reqUrl, Map<String, String> param,
            Map<String, String> prop, String requestBody,
            HttpClient.Response callback, HttpClientWrap httpClientWrap) {
        super();
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.param = param;
        this.prop = prop;
        this.requestBody = requestBody;
        // A no-op callback replaces null so that run can call onResponse on every path without
        // checks.
        this.callback = callback != null ? callback : new HttpClient.Response() {
            public void onResponse(InputStream content, int status, Exception exception) {}
        };
        this.httpClientWrap = httpClientWrap;
    }

    public void run() {

        if (!NetworkReachability.isNetworkConnected()) {
            // 6000: network offline
            callback.onResponse(null, 6000, null);
            return;
        }
        HttpResponse result = null;
        HttpClientWrap httpclient = httpClientWrap;
        Uri.Builder builder = new Uri.Builder();
        if(isHttps) {
            builder.scheme("https");
            String tmp = reqUrl;
            if(reqUrl.startsWith("https://")) {
                tmp = reqUrl.substring("https://".length());
            }
            builder.encodedAuthority(tmp);
        } else {
            builder.scheme("http");
            String tmp = reqUrl;
            if(reqUrl.startsWith("http://")) {
                tmp = tmp.substring("http://".length());
            }
            builder.encodedAuthority(tmp);
        }
        
        // Each entry is added as an encoded query parameter; a null map adds none.
        if (param != null) {
            for (Iterator<String> keys = param.keySet().iterator(); keys
                    .hasNext();) {
                String key = keys.next();
                builder.appendQueryParameter(key, param.get(key));
            }
        }

        try {
            HttpUriRequest httpUriRequest;
            // GET is used only when there is no body and the method is not POST, so any body
            // forces POST. For example, "PUT" with a body is sent as POST, and "DELETE" without
            // one as GET.
            if (requestBody == null && !"POST".equalsIgnoreCase(reqMethod)) {
                
                httpUriRequest = new HttpGet(builder.build().toString());
            } else {
                HttpPost httpPost = new HttpPost(builder.build().toString());
                httpUriRequest = httpPost;
                if (requestBody != null) {
                    httpPost.setEntity(new StringEntity(requestBody, "UTF-8"));
                }
            }

            // This is set before the prop loop, and setHeader replaces an existing header, so a
            // caller-supplied Accept-Encoding overrides it.
            httpUriRequest.setHeader("Accept-Encoding", "gzip, deflate");

            if (prop != null) {
                for (Iterator<String> keys = prop.keySet().iterator(); keys
                        .hasNext();) {
                    String key = keys.next();
                    httpUriRequest.setHeader(key, prop.get(key));
                }
            }

            result = httpclient.execute(httpUriRequest);
        } catch (Exception e) {
            callback.onResponse(null, -1, e);
            httpclient.getConnectionManager().shutdown();
            return;
        } catch (Throwable e) {
            callback.onResponse(null, -1, null);
            httpclient.getConnectionManager().shutdown();
            throw e;
        }

        // A missing response or status line is reported as -1, the same status as an execution
        // failure.
        if (result != null && result.getStatusLine() != null) {
            int statusCode = result.getStatusLine().getStatusCode();
            if (result.getEntity() == null) {
                callback.onResponse(null, statusCode, null);
            } else {
                try {
                    // Only a Content-Encoding containing "gzip" is wrapped; any other encoding is
                    // passed on as received.
                    if (isGZipHttpResponse(result)) {
                        InputStream inStream = new GZIPInputStream(result
                                .getEntity().getContent());
                        callback.onResponse(inStream, statusCode, null);
                    } else {
                        InputStream inStream = result.getEntity().getContent();
                        callback.onResponse(inStream, statusCode, null);
                    }
                } catch (Exception e) {
                    // A failure while opening the content stream keeps the HTTP status and passes
                    // the exception.
                    callback.onResponse(null, statusCode, e);
                }
            }
        } else {
            callback.onResponse(null, -1, null);
        }

        httpclient.getConnectionManager().shutdown();
    }

    /**
     * Returns true when the entity's Content-Encoding value contains "gzip" anywhere, so "x-gzip"
     * also matches; an absent or empty header gives false.
     */
    private boolean isGZipHttpResponse(HttpResponse response) {
        Header contentEncoding = response.getEntity().getContentEncoding();
        if (contentEncoding == null) {
            return false;
        }

        String headerValue = contentEncoding.getValue();

        if (TextUtils.isEmpty(headerValue)) {
            return false;
        }
        if (headerValue.contains("gzip")) {
            return true;
        } else {
            return false;
        }
    }
    
}
