/*
 * Wraps HttpURLConnection to send one GET request. get builds a query string from name/value
 * pairs, opens the connection with timeouts and a User-Agent, and returns a buffered body stream.
 * The connection and the stream are kept in fields, so getStatusCode can read the response code
 * afterwards and close can release both. Call get first, then getStatusCode, then close. A second
 * get overwrites both fields, so one instance tracks only its latest request.
 */
package jp.quatenex.common.android.notice.commons;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * GETができるURLConnectionをラップしたクラスです
 * AndroidManifest.xmlにInternet権限の付与が必要です。
 *
 */
public class CustomSimpleHttpClient implements Closeable {
    private static final LogObject log = new LogObject("CustomSimpleHttpClient");

    private String userAgent;
    private URL url;
    private HttpURLConnection httpURLConnection;
    private InputStream inputStream;

    /**
     * Only stored and returned by its getter and setter; get does not consult it.
     */
    private HttpRequestRetryHandler httpRequestRetryHandler = null;

    /**
     * コンストラクタ
     * 
     * @param userAgent
     *            ユーザエージェント
     */
    public CustomSimpleHttpClient(String userAgent) {
        this.userAgent = userAgent;
        log.info("user-agent:" + userAgent);
    }

    protected static String makeUrl(String url, List<NameValuePair> params) {
        // A '?' at index 0 is not counted as an existing query, so a '?' would still be appended.
        boolean hasQuery = (url.indexOf('?') > 0);
        StringBuilder sb = new StringBuilder(url.length() + params.size() * 30);
        sb.append(url);
        for (int i = 0, size = params.size(); i < size; i++) {
            NameValuePair param = params.get(i);
            if (!hasQuery) {
                hasQuery = true;
                sb.append('?');
            } else {
                sb.append('&');
            }
            sb.append(param.getName());
            sb.append('=');
            sb.append(EscapeUtils.encodeUrl(param.getValue()));
        }
        return sb.toString();
    }

    /**
     * Throws on a malformed URL or a failed connection, and the exception reaches the caller. On
     * success the returned stream is the same object that close later shuts.
     */
    public InputStream get(String url, List<NameValuePair> params) throws Exception {
    	log.info("get before make url:" + url);
        url = makeUrl(url, params);

        log.info("get after make url:" + url);

        this.url = new URL(url);
        this.httpURLConnection = (HttpURLConnection) this.url.openConnection();

        this.httpURLConnection.setRequestMethod("GET");
        this.httpURLConnection.setConnectTimeout(LineNoticeConfig.getConnectionTimeout());
        // The read timeout is fixed at 20 seconds, while the connect timeout comes from
        // LineNoticeConfig.
        this.httpURLConnection.setReadTimeout(20 * 1000);//SO_TIMEOUT

        // When no agent was given, it falls back to the platform default. The field keeps that
        // value for later calls.
        if (StringUtils.isEmpty(userAgent)) {
        	userAgent = HttpURLConnection.getDefaultRequestProperty("User-Agent");
        }
        if (!StringUtils.isEmpty(userAgent)) {
	        this.httpURLConnection.setRequestProperty("User-Agent", userAgent);
        }
        if (LineNoticeConfig.isDebug()) {

	        final String strUserAgent = this.httpURLConnection.getRequestProperty("User-Agent");
	        log.info("get confirm user-agent:" + strUserAgent);
        }
        // Opening the input stream is what sends the request, so headers must be set before this
        // line.
        this.inputStream = new BufferedInputStream(this.httpURLConnection.getInputStream());

        return inputStream;
    }

    /**
     * Returns -1 when get has not been called, close already ran, or reading the code threw an
     * IOException.
     */
    public int getStatusCode() {
        int statusCode = -1;
        if (this.httpURLConnection != null) {
            try {
                statusCode = this.httpURLConnection.getResponseCode();
            } catch (IOException e) {
                Log.e("error", "getStatusCode e:", e);
            }
        }
        log.info("get status code:" + statusCode);
        return statusCode;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            try {
                log.info("close inputstream");
                this.inputStream.close();
            } catch (Exception e) {
                Log.e("error", "CustomSimpleHttpClient close e:" + e);
            } finally {
                this.inputStream = null;
            }
            this.inputStream = null;
        }
        if (this.httpURLConnection != null) {
            try {
                log.info("connection disconnect");
                this.httpURLConnection.disconnect();
            } catch (Exception e) {
                Log.e("error", "CustomSimpleHttpClient close e1:" + e);
            } finally {
                this.httpURLConnection = null;
            }
        }
    }

    public HttpRequestRetryHandler getHttpRequestRetryHandler() {
        return httpRequestRetryHandler;
    }

    public void setHttpRequestRetryHandler(HttpRequestRetryHandler httpRequestRetryHandler) {
        this.httpRequestRetryHandler = httpRequestRetryHandler;
    }


}
