/*
 * Sends asynchronous GET and POST requests through the static HttpClient and hands each response
 * body to a caller's Listener as a String. The timeout setters keep a positive value in this
 * instance and then pass the stored value to HttpClient through its static setters. Each response
 * callback reads the whole stream with convertStreamToString, which also closes it, before the
 * listener is called with the text, status code and any exception.
 */
package com.linecorp.lgcore.util;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.util.httpclient.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class LGHttpCommunicator {
    private static final String TAG = LGHttpCommunicator.class.getName();

    /**
     * Defaults are 10 000 ms. They are kept between calls, so a non-positive argument sends the
     * last accepted value again.
     */
    private int CONNECTION_TIMEOUT = 10 * 1000;
    private int READ_TIMEOUT = 10 * 1000;

    public LGHttpCommunicator() {
    }

    public void setConnectionTimeout(final int connectionTimeout) {
        Log.d(TAG, "connectionTimeout:" + connectionTimeout);

        // Zero or a negative value keeps the stored value, but HttpClient is still updated. For
        // example, setConnectionTimeout(0) on a fresh instance passes 10000.
        if (connectionTimeout > 0) {
            CONNECTION_TIMEOUT = connectionTimeout;
        }
        HttpClient.setConnectionTimeout(CONNECTION_TIMEOUT);

        Log.d(TAG, "end");
    }

    public void setReadTimeout(final int readTimeout) {
        Log.d(TAG, "readTimeout:" + readTimeout);
        if (readTimeout > 0) {
            READ_TIMEOUT = readTimeout;
        }

        HttpClient.setReadTimeout(READ_TIMEOUT);

        Log.d(TAG, "end");
    }

    public void sendRequestAsyncGet(final String url, final boolean secure,
            final Map<String, String> headers,
            final Map<String, String> params, final Listener listener) {
        HttpClient.aSyncGet(secure, url, headers, params, new HttpClient.Response() {
            @Override
            public void onResponse(InputStream inStream, int responseCode, Exception ex) {
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + responseCode);
                if (listener != null) {
                    // A null stream becomes "", so the listener always receives a non-null
                    // response string with the code and exception. With no listener, the stream is
                    // not read here.
                    final String response = (inStream == null) ? "" : convertStreamToString(inStream);
                    listener.onResultServer(response, responseCode, ex);
                }
            }
        });
    }

    public void sendRequestAsyncPost(final String url, final boolean secure,
            final Map<String, String> headers,
            final Map<String, String> params,
            final String jsonParams,
            final Listener listener) {
        HttpClient.aSyncPost(secure, url, headers, params, jsonParams, new HttpClient.Response() {
            @Override
            public void onResponse(InputStream inStream, int responseCode, Exception ex) {
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + responseCode);
                if (listener != null) {
                    final String response = (inStream == null) ? "" : convertStreamToString(inStream);
                    listener.onResultServer(response, responseCode, ex);
                }
            }
        });
    }

    /**
     * Reads line by line and appends "\n" after every line, so "a\r\nb" becomes "a\nb\n". An
     * IOException logs and returns the text read so far. The stream is closed in every case, and
     * bytes are decoded with the platform default charset.
     */
    public static String convertStreamToString(final InputStream is) {
        BufferedReader reader = null;
        String line = null;
        StringBuffer contents = new StringBuffer();

        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                contents.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        Log.d(TAG, "is finished.");

        return LGEnsure.notNull(contents.toString(), "");
    }

    /**
     * Receives the decoded body, the status code and the exception passed to HttpClient's
     * callback, on whatever thread that callback runs.
     */
    public interface Listener {
        public void onResultServer(String response, int responseCode, Exception ex);
    }
}
