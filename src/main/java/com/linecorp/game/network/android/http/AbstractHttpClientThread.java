package com.linecorp.game.network.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * <p>One http request, run on an executor; the subclasses wrap a sender lib.</p>
 *
 * @see HttpClientThreadHttpUrlConnection
 * @see HttpClientThreadApacheHttpClient
 */
public abstract class AbstractHttpClientThread<T> implements Callable<T> {
    protected String reqMethod;
    protected boolean isHttps;
    protected String reqUrl;
    protected String txid;
    protected Map<String, String> param;
    protected Map<String, String> header;
    protected String requestBody;
    protected long connectionTimerMillis;
    protected long readTimerMillis;

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     *
     * @return the text, or "" when the stream can't be read
     */
    protected static String convertStreamToString(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
}
