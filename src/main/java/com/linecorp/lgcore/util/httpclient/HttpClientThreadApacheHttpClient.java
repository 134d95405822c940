/*
 * Runnable task that performs one HTTP request with the given HttpClientWrap and passes the raw
 * response stream, status code and any exception to a HttpClient.Response callback. run derives
 * the scheme and authority from the URL, picks GET or POST, sets headers and executes the request.
 * When Content-Encoding mentions gzip, it wraps the content in a GZIPInputStream. The callback
 * runs before the connection manager is shut down, so it has to finish reading the stream before
 * it returns.
 */
package com.linecorp.lgcore.util.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.network.android.http.apachewrap.HttpClientWrap;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {
    private String method;
    private boolean isHttpsUrl;
    private String uri;
    private Map< String, String > params;
    private Map< String, String > props;
    private HttpClient.Response callback;
    private String requestBody;
    private HttpClientWrap httpClientWrap;
    
    public HttpClientThreadApacheHttpClient(String method, boolean isHttpsUrl, 
            String uri, Map< String, String > params, 
            Map< String, String > props, String requestBody, 
            HttpClient.Response _callback, HttpClientWrap httpClientWrap) 
    {
        this.method = method;
        this.isHttpsUrl = isHttpsUrl;
        this.uri = uri;
        this.params = params;
        this.props = props;
        this.requestBody = requestBody;
        // A null callback is replaced by one that does nothing, so run can report without null
        // checks.
        this.callback = _callback != null ? _callback : new HttpClient.Response() {
            public void onResponse(InputStream content, int status, Exception exception) {}
        };
        this.httpClientWrap = httpClientWrap;
    }
    
    @Override
    public void run() {
        HttpClientWrap httpClient = httpClientWrap;
        
        Uri.Builder builder = new Uri.Builder();
        String sendUrl = null;
        
        if (isHttpsUrl) {
            builder.scheme("https");
            
            if( uri.startsWith("https://") ) {
                sendUrl = uri.substring("https://".length());
            } else if ( uri.startsWith("http://") ) {
                sendUrl = uri.substring("http://".length());
            } else {
                sendUrl = uri;
            }
            
            if (sendUrl.contains(":11000")) {
                sendUrl = sendUrl.replace(":11000", "");
            }
            
        }
        else {
            builder.scheme("http");
            
            if( uri.startsWith("http://") ) {
                sendUrl = uri.substring("http://".length());
            } else if ( uri.startsWith("https://") ) {
                sendUrl = uri.substring("https://".length());
            } else {
                sendUrl = uri;
            }
        }
        
        // The remainder, path included, is set as the encoded authority, and params are appended
        // as encoded query parameters in map order.
        builder.encodedAuthority(sendUrl);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }

        HttpResponse resp = null;
        try {
            HttpUriRequest req = null;
            
            // GET when there is no body and POST was not requested, POST otherwise
            if(requestBody==null && !"POST".equalsIgnoreCase(method)){
                // For example, "PUT" with a null body sends a GET, while "GET" with a body sends a
                // POST.
                req = new HttpGet(builder.build().toString());
            } else {
                req = new HttpPost(builder.build().toString());
                if (requestBody != null) {
                    ((HttpPost)req).setEntity(new StringEntity(requestBody, "UTF-8"));
                }
            }
            
            // Set before props, so a props entry named Accept-Encoding overrides it.
            req.setHeader("Accept-Encoding", "gzip, deflate");
            
            if (props != null) {
                for (String key : props.keySet()) {
                    req.setHeader(key, props.get(key));
                }
            }
            
            resp = httpClient.execute(req);
        } catch (Exception e) {
            // Execution failures report status -1 with the exception and shut down here, because
            // returning early skips the shutdown at the end.
            callback.onResponse(null, -1, e);
            httpClientWrap.getConnectionManager().shutdown();
            return;
        } catch (Throwable e) {
            // Throwables that are not Exceptions are reported as -1 with no exception, then
            // rethrown after shutdown.
            callback.onResponse(null, -1, null);
            httpClientWrap.getConnectionManager().shutdown();
            throw e;
        }
        if (resp == null || resp.getStatusLine() == null) {
            // -1 also signals a response without a status line, with null content and no
            // exception.
            callback.onResponse(null, -1, null);
            
        } else {
            if (resp.getEntity() == null) {
                callback.onResponse(null, resp.getStatusLine().getStatusCode(), null);
            } else {
                try {
                    if (isGZipHttpResponse(resp)) { // Content-Encoding reports gzip
                        // The stream is handed over unread, and the connection manager is shut
                        // down once the callback returns, so reading must finish inside
                        // onResponse.
                        callback.onResponse(
                                new GZIPInputStream(resp.getEntity().getContent()), 
                                resp.getStatusLine().getStatusCode(), null);
                    } else {
                        callback.onResponse(
                                resp.getEntity().getContent(), 
                                resp.getStatusLine().getStatusCode(), null);
                    }
                } catch (Exception e) {
                    // Reached when getting the content or opening the gzip stream throws, or when
                    // onResponse itself throws; in that last case the callback is called a second
                    // time, this time with the exception.
                    callback.onResponse(null, resp.getStatusLine().getStatusCode(), e);
                }
            }
        } 
        httpClientWrap.getConnectionManager().shutdown();
    }
    
    /**
     * True only for a non-empty Content-Encoding value that contains "gzip" in lower case.
     */
    private boolean isGZipHttpResponse(HttpResponse resp) {
        Header header = resp.getEntity().getContentEncoding();
        if (header == null) {
            return false;
        }
        String contentEncoding = header.getValue();
        return !TextUtils.isEmpty(contentEncoding) 
                && contentEncoding.contains("gzip");
    }
}
