/*
 * Sends HTTP POST requests through Apache HttpClient and reports every outcome as an HttpResData.
 * httpCallWithPOST turns the header and parameter maps into name-value lists and works out the
 * timeouts. It then hands off to requestHttpClient, which builds a new client for each call, using
 * either the default socket setup or FixedSSLSocketFactory. requestHttpClient builds the request
 * with getHttpMethod, runs it, and reads a 200 body as text. For any other result it records a
 * status code and the exception text. Each client's connection manager is shut down after its
 * single request, so no connections are shared between calls.
 */
package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;
import com.linecorp.game.guestlogin.android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Default implementation of the interface for HTTP communication.
 * The restriction of HttpClient is included in this implementation.
 *
 */
public class HttpManagerImpl implements HttpManager {

    private static final String TAG = HttpManagerImpl.class.getName();

    /**
     * These defaults apply only when the caller passes a timeout of 0: 10,000 ms to connect and
     * 20,000 ms between socket reads.
     */
    private static final int CONNECTION_TIMEOUT_MILLISEC = 10 * 1000;
    private static final int SOCKET_TIMEOUT_MILLISEC = 20 * 1000;
    /**
     * Encodes both URL-encoded form entities and raw string bodies in getHttpMethod.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Enum class for http method.
     *
     */
    private static enum Method {
        GET, POST, PUT, DELETE
    };

    /**
     * params must not be null, because its getters are called before any check. A null header map
     * leaves headerData null, so getHttpMethod adds no headers. A null parameter map leaves
     * requestData null, so no form entity is set.
     */
    @Override
    public HttpResData httpCallWithPOST(final String url, final boolean ssl, final int timeout,
            final HttpReqParams params) {
        Log.d(TAG, "is called. url:" + url + ", ssl:" + ssl + ", timeout:" + timeout);
        Log.d(TAG, "headers:" + params.getHeaders() + ", params:" + params.getParams());
        int connectionTimeout = CONNECTION_TIMEOUT_MILLISEC;
        int socketTimeout = SOCKET_TIMEOUT_MILLISEC;
        HttpResData resObj = null;
        List<NameValuePair> headerData = null;
        List<NameValuePair> requestData = null;

        if (params.getHeaders() != null) {
            headerData = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params.getHeaders().entrySet()) {
                headerData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        } else {
            Log.d(TAG, "headers field is empty");
        }

        if (params.getParams() != null) {
            requestData = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                requestData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        } else {
            Log.d(TAG, "params field is empty");
        }

        // The caller's timeout is in seconds and replaces both limits. For example, timeout 5
        // gives 5000 ms for connecting and 5000 ms for reading, while 0 keeps the 10 s / 20 s
        // defaults.
        if (timeout != 0) {
            connectionTimeout = timeout * 1000;
            socketTimeout = connectionTimeout;
        }

        // params.getEntity() becomes the raw body. If both a body and form parameters are present,
        // getHttpMethod sets the body last, so the body replaces the form entity.
        resObj = requestHttpClient(url, Method.POST, headerData, requestData, params.getEntity(),
                connectionTimeout, socketTimeout, ssl);
        return resObj;
    }

    /**
     * Convert from InputStream object to String object.
     *
     * @param is
     *            Target InputStream object
     * @return Converted String object
     */
    private static String convertStreamToString(final InputStream is) {
        Log.d(TAG, "is called.");
        BufferedReader reader;
        String line;
        StringBuffer buffer = new StringBuffer();

        // check NULL object
        if (is == null) {
            Log.e(TAG, "InputStream is null.");
            return null;
        }

        // make return string.
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            // Wrapping the IOException in IllegalStateException lets requestHttpClient tell a
            // body-read failure apart and reset the status to -1.
            throw new IllegalStateException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        Log.d(TAG, "is finished.");
        return buffer.toString();
    }

    /**
     * Access to the target URL according to HTTP method. Return the result
     * value from the server.
     *
     * @param url
     *            URL of target
     * @param method
     *            Enum object for HTTP method
     * @param headerData
     *            List object for HTTP header
     * @param requestData
     *            List object for parameters
     * @param connectionTimeout
     *            Timeout value for connection
     * @param socketTimeout
     *            Timeout value for socket connection
     * @return Object for HTTP response data
     */
    private static HttpResData requestHttpClient(final String url, final Method method,
            final List<NameValuePair> headerData, final List<NameValuePair> requestData,
            final String body, final int connectionTimeout, final int socketTimeout,
            final boolean ssl) {
        Log.d(TAG, "is called. url:" + url + ", method:" + method + ", headerData:" + headerData
                + ", requestData:" + requestData + ", body:" + body + ", connectionTimeout:"
                + connectionTimeout + ", socketTimeout:" + socketTimeout + ", ssl:" + ssl);

        // Variables
        InputStream is = null;
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        HttpResData httpResData = new HttpResData();
        // Starts at -1, so any failure before a status line arrives is reported with code -1 and
        // the exception text as body. This covers building the client, building the request,
        // connecting, and timeouts.
        int statusCode = -1;

        try {
            if (ssl) {
                httpClient = getFixedSSLHttpClient(url, connectionTimeout, socketTimeout);
            } else {
                httpClient = getDefaultHttpClient(connectionTimeout, socketTimeout);
            }
            HttpRequestBase httpMethod = getHttpMethod(url, method, headerData, requestData, body);
            // Each call gets a new client with its own timeouts, so settings never carry over
            // between calls.
            httpResponse = httpClient.execute(httpMethod);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.d(TAG, "StatusCode:[" + statusCode + "]");
            // Only 200 counts as success. Any other status, such as 404, is thrown as an
            // HttpException whose message is the code. The catch block then stores resCode 404 and
            // the body "org.apache.http.HttpException: 404".
            if (statusCode == HttpStatus.SC_OK) {
                is = httpResponse.getEntity().getContent();
                String result;
                try {
                    result = convertStreamToString(is);
                } catch (IllegalStateException e) {
                    // A failed body read would otherwise be reported with the 200 already
                    // received. Resetting to -1 marks it as a transport failure before the catch
                    // block records it.
                    statusCode = -1;
                    throw e;
                }
                Log.d(TAG, "Result of convertion: [" + result + "]");
                httpResData.setResCode(statusCode);
                httpResData.setResBody(result);
                httpResData.setResTime(System.currentTimeMillis());
            } else {
                throw new HttpException(String.valueOf(statusCode));
            }
        } catch (Exception e) {
            httpResData.setResCode(statusCode);
            httpResData.setResBody(e.toString());
            httpResData.setResTime(System.currentTimeMillis());
            Log.d(TAG, "Fail Status:[" + statusCode + "][" + e.toString() + "]");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (httpClient != null) {
                    // The client was built only for this request, so shutting down its manager
                    // releases its connection. Skipping this step would leave the connection open.
                    httpClient.getConnectionManager().shutdown();
                }
                Log.d(TAG, "End of HTTP CALL");
            } catch (IOException e) {
                Log.e(TAG, "Fail to close the objects", e);
            }
        }
        return httpResData;
    }

    /**
     * Get default instance of HTTP client.
     *
     * @return Default object of HTTP client
     */
    private static HttpClient getDefaultHttpClient(final int connectionTimeout,
            final int socketTimeout) {
        Log.d(TAG, "is called.");

        final HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
        final HttpClient httpClient = new DefaultHttpClient(httpParameters);

        return httpClient;
    }

    /**
     * Get HTTP method for specified method and the options.
     *
     * @param url
     *            URL of target
     * @param method
     *            Enum object for HTTP method
     * @param headerData
     *            List object for HTTP header
     * @param requestData
     *            List object for parameters
     * @return Object of HTTP method
     * @throws UnsupportedEncodingException
     *             Exception for Encoding
     */
    private static HttpRequestBase getHttpMethod(final String url, final Method method,
            final List<NameValuePair> headerData, final List<NameValuePair> requestData,
            final String body) throws UnsupportedEncodingException {
        Log.d(TAG, "is called.");

        HttpRequestBase httpMethod = null;

        // Only the POST branch copies headers. PUT sets entities but no headers, and GET and
        // DELETE ignore headers, parameters and body.
        switch (method) {
        case POST:
            httpMethod = new HttpPost(url);

            if (headerData != null && !headerData.isEmpty()) {
                for (NameValuePair pair : headerData) {
                    ((HttpPost) httpMethod).addHeader(pair.getName(), pair.getValue());
                }
                Log.d(TAG, "addHeader finished.");
            }

            // A non-null but empty list still sets an empty form entity. A later non-null body
            // replaces it through the second setEntity call.
            if (requestData != null) {
                ((HttpPost) httpMethod)
                        .setEntity(new UrlEncodedFormEntity(requestData, DEFAULT_CHARSET));
                Log.d(TAG, "requestData is set. setEntity()");
            }
            if (body != null) {
                ((HttpPost) httpMethod).setEntity(new StringEntity(body, DEFAULT_CHARSET));
                Log.d(TAG, "body is set. setEntity()");
            }
            break;

        case GET:
            httpMethod = new HttpGet(url);
            break;

        case PUT:
            httpMethod = new HttpPut(url);
            if (requestData != null) {
                ((HttpPut) httpMethod)
                        .setEntity(new UrlEncodedFormEntity(requestData, DEFAULT_CHARSET));
            }
            if (body != null) {
                ((HttpPut) httpMethod).setEntity(new StringEntity(body, DEFAULT_CHARSET));
            }
            break;

        case DELETE:
            httpMethod = new HttpDelete(url);
            break;

        // No case is left for the default branch, but reaching it would leave httpMethod null.
        default:
        }
        Log.d(TAG, "is finished.");
        return httpMethod;
    }

    /**
     * Registers only the https scheme on port 443, backed by FixedSSLSocketFactory.
     * SingleClientConnManager holds one connection, which matches the single request that
     * requestHttpClient makes per client.
     */
    private static HttpClient getFixedSSLHttpClient(final String url, final int connectionTimeout,
            final int socketTimeout) throws Exception {
        Log.d(TAG, "is called.");

        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("https", FixedSSLSocketFactory.getInstance(), 443));
        SingleClientConnManager mgr = new SingleClientConnManager(params, registry);

        return new DefaultHttpClient(mgr, params);
    }

    /**
     * Socket factory that writes the target host name into the socket's address
     * before layering SSL over it.
     *
     */
    private static class FixedSSLSocketFactory implements LayeredSocketFactory {
        /**
         * Shared by every SSL client this class builds. It is created on the first getInstance
         * call.
         */
        private static volatile FixedSSLSocketFactory singleton;

        /**
         * The library's default SSL socket factory. Every method forwards to it, and only layered
         * socket creation first adjusts the host name.
         */
        protected final SSLSocketFactory delegate;

        public static FixedSSLSocketFactory getInstance() {
            if (singleton == null) {
                singleton = new FixedSSLSocketFactory();
            }

            return singleton;
        }

        private FixedSSLSocketFactory() {
            this.delegate = SSLSocketFactory.getSocketFactory();
        }

        @Override
        public Socket createSocket() throws IOException {
            return this.delegate.createSocket();
        }

        @Override
        public Socket connectSocket(final Socket sock, final String host, final int port,
                final InetAddress localAddress, final int localPort, final HttpParams params)
                throws IOException, UnknownHostException, ConnectTimeoutException {
            return this.delegate.connectSocket(sock, host, port, localAddress, localPort, params);
        }

        @Override
        public boolean isSecure(final Socket sock) throws IllegalArgumentException {
            return this.delegate.isSecure(sock);
        }

        /**
         * Layers SSL over an existing socket. It first stores host in the socket's InetAddress,
         * then passes the unchanged arguments to the delegate.
         */
        @Override
        public Socket createSocket(final Socket socket, final String host, final int port,
                final boolean autoClose) throws IOException, UnknownHostException {
            injectHostname(socket, host);

            return this.delegate.createSocket(socket, host, port, autoClose);
        }

        /**
         * Uses reflection to overwrite InetAddress's declared hostName field on the address from
         * socket.getInetAddress(), so that address reports host as its name. Any failure is
         * ignored and the delegate still runs with the original address. This includes a runtime
         * without that field, refused access, or a null address.
         */
        protected void injectHostname(final Socket ssl, final String host) {
            try {
                Field field = InetAddress.class.getDeclaredField("hostName");
                field.setAccessible(true);
                field.set(ssl.getInetAddress(), host);
            } catch (Exception ignored) {
                // Do nothing
            }
        }
    }
}
