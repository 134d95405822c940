/*
 * Runs a single HTTPS request on an AsyncTask worker thread and hands the response body or the
 * thrown exception to a callback on the main thread. doInBackground calls request, which puts the
 * parameters in the URL for GET or in a JSON body for POST, applies headers and timeouts, maps the
 * status code to exceptions, and reads the body through readStream. Result carries either the text
 * or the exception, and onPostExecute turns it into onResult or onError.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.linecorp.games.MarketingTrackingSDK.internal.exception.NetworkConnectionException;
import com.linecorp.games.MarketingTrackingSDK.internal.exception.NotFoundException;
import com.linecorp.games.MarketingTrackingSDK.internal.exception.ServerResponseErrorException;
import com.linecorp.games.MarketingTrackingSDK.internal.network.model.NetworkTaskInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkTask extends AsyncTask<NetworkTaskInfo, Void, NetworkTask.Result> {

    private String TAG = "MKT_NetworkTask";

    /**
     * May be null, in which case onPostExecute drops every result.
     */
    private NetworkCallback<String> mCallback;

    public NetworkTask(NetworkCallback<String> callback) {
        this.mCallback = callback;
    }

    /**
     * Encodes each entry with Uri.Builder in the map's iteration order, e.g. {q: "a b"} gives
     * "?q=a%20b".
     */
    public static String getQueryString(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();

        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> pair : entries) {
            builder.appendQueryParameter(pair.getKey(), pair.getValue());
        }
        return "?" + builder.build().getEncodedQuery();
    }

    @Override
    protected Result doInBackground(NetworkTaskInfo... params) {
        // Exactly one NetworkTaskInfo is expected; a task cancelled before it starts, or any other
        // argument count, returns null, and no callback fires.
        if (isCancelled() || params == null || params.length != 1) {
            return null;
        }
        NetworkTaskInfo requestInfo = params[0];

        try {
            String response = request(requestInfo);
            if (response != null) {
                return new Result(response);
            }
        } catch (Exception e) {
            return new Result(e);
        }

        // Reached when request returns null, which happens when a 200 response has no input
        // stream.
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result == null || mCallback == null) {
            return;
        }

        if (result.exception != null) {
            mCallback.onError(result.exception);
        } else {
            mCallback.onResult(result.response);
        }
    }

    private String request(NetworkTaskInfo requestInfo) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException, NotFoundException, ServerResponseErrorException, NetworkConnectionException  {

        InputStream inputStream = null;
        HttpsURLConnection connection = null;
        String contentAsString = null;
        URL url;
        String urlString = requestInfo.getUrl();

        try {
            if (requestInfo.getRequestParams() != null && requestInfo.getMethod() == NetworkTaskInfo.Method.GET) {
                urlString += getQueryString(requestInfo.getRequestParams());
            }
            url = new URL(urlString);
            Log.d(TAG, "url: " + urlString);

            // The cast assumes an https URL; an http URL gives a plain HttpURLConnection, and the
            // resulting ClassCastException goes to onError.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setReadTimeout(requestInfo.getReadTimeout());
            connection.setConnectTimeout(requestInfo.getConnectionTimeout());
            // The enum name ("GET" or "POST") is used directly as the HTTP method token.
            connection.setRequestMethod(String.valueOf(requestInfo.getMethod()));

            if (requestInfo.getHeaders() != null) {
                Set<Map.Entry<String, String>> entries = requestInfo.getHeaders().entrySet();
                for (Map.Entry<String, String> pair : entries) {
                    connection.addRequestProperty(pair.getKey(), pair.getValue());
                }
            }

            connection.setDoInput(true);
            connection.setUseCaches(false);

            // setDoOutput must come before getOutputStream, and writeJsonBody closes the stream so
            // the body is complete before the status is read.
            if (requestInfo.getRequestParams() != null && requestInfo.getMethod() == NetworkTaskInfo.Method.POST) {
                connection.setDoOutput(true);
                writeJsonBody(connection.getOutputStream(), requestInfo.getRequestParams());
            }

            // Starts the query
            connection.connect();

            // A 404 becomes NotFoundException; any other code from 400 to 599, e.g. 503, becomes
            // ServerResponseErrorException; any remaining code other than 200, such as 204 or 302,
            // becomes NetworkConnectionException.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new NotFoundException();
            } else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && responseCode < 600) {
                throw new ServerResponseErrorException("HTTP error code: " + responseCode + "\trmessage: " + connection.getResponseMessage() + " :::" + connection.getResponseMessage());
            } else if (responseCode!= HttpURLConnection.HTTP_OK) {
                throw new NetworkConnectionException();
            } else {
                // Kept in a local variable so the finally block closes it; readStream then asks
                // the connection for the stream again and wraps that one.
                inputStream = connection.getInputStream();
                if (inputStream != null) {
                    contentAsString = readStream(connection);
                }
            }

            return contentAsString;

        } finally {
            // Runs on success and on every exception, so the stream and connection are released
            // either way.
            if (inputStream != null) {
                inputStream.close();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * Writes the parameters as a URL-encoded form string in UTF-8, then closes the output stream.
     */
    private void writeQueryString(OutputStream out, Map<String, String> params) throws IOException {
        Uri.Builder builder = new Uri.Builder();

        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> pair : entries) {
            builder.appendQueryParameter(pair.getKey(), pair.getValue());
        }

        String query = builder.build().getEncodedQuery();

        out.write(query.getBytes("UTF-8"));

        out.close();
    }

    private void writeJsonBody(OutputStream out, Map<String, String> params) throws IOException {
        // Each entry becomes a string member, e.g. {id: "7"} is written as {"id":"7"}.
        String query = new JSONObject(params).toString();
        out.write(query.getBytes("UTF-8"));
        out.close();
    }

    private String readStream(URLConnection connection) throws IOException {
        InputStream is = connection.getInputStream();
        String contentEncoding = connection.getContentEncoding();
        // The Content-Encoding value is matched without regard to case; a missing or unknown value
        // leaves the stream unwrapped and the bytes are read as they arrive.
        if (contentEncoding != null) {
            if (contentEncoding.equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(connection.getInputStream());
            } else if (contentEncoding.equalsIgnoreCase("deflate")) {
                is = new InflaterInputStream(connection.getInputStream());
            }
        }

        final int buff_size = 1024;
        byte[] buff = new byte[buff_size];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read_size;
        // Copies the stream in chunks of up to 1024 bytes until read returns -1 at end of stream.
        while ((read_size = is.read(buff, 0, buff_size)) != -1) {
            baos.write(buff, 0, read_size);
        }
        byte[] data = baos.toByteArray();
        baos.close();

        // Decodes the bytes with the platform default charset.
        return new String(data);
    }

    /**
     * Each constructor sets exactly one field; onPostExecute checks exception first.
     */
    public class Result {
        String response;
        Exception exception;

        public Result(String response) {
            this.response = response;
        }

        public Result(Exception e) {
            this.exception = e;
        }
    }
}
