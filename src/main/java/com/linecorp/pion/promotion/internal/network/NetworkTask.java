/*
 * Runs one HTTP or HTTPS request on a background thread and hands the response body or the failure
 * to a callback on the main thread. doInBackground passes its single NetworkTaskInfo to
 * downloadUrl, which builds the URL, sets timeouts, method and headers, writes a JSON body for
 * POST, turns status codes into exceptions, and reads the body through readStream. Any exception
 * is wrapped in a Result, and onPostExecute sends it to onError or onResult. A null Result, from
 * cancellation, a wrong argument count or a missing body, reaches no callback.
 */
package com.linecorp.pion.promotion.internal.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.linecorp.pion.promotion.internal.data.NetworkTaskInfo;
import com.linecorp.pion.promotion.internal.exception.NetworkConnectionException;
import com.linecorp.pion.promotion.internal.exception.ResourceNotFoundException;
import com.linecorp.pion.promotion.internal.exception.ServerResponseErrorException;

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
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkTask extends AsyncTask<NetworkTaskInfo, Void, NetworkTask.Result> {
   private String TAG = "NARO_NetworkTask";

    private NetworkCallback<String> mCallback;

    public NetworkTask(NetworkCallback<String> callback) {
        mCallback = callback;
    }

    /**
     * Encodes each entry with Uri.Builder in the map's iteration order and prefixes "?", so
     * {"a":"x y"} gives "?a=x%20y".
     */
    public static String getQueryString(Map<String, String> requestParams) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> e : requestParams.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }

        String queryString = "?" + builder.build().getEncodedQuery();

        return queryString;
    }

    @Override
    protected Result doInBackground(NetworkTaskInfo... urls) {
        // Exactly one request description is accepted; anything else returns null, so
        // onPostExecute calls neither callback method.
        if (isCancelled() || urls == null || urls.length != 1) {
            return null;
        }
        NetworkTaskInfo url = urls[0];

        Result result = null;
        try {
            String resultString = downloadUrl(url);
            // A null body leaves result null, which again means no callback.
            if (resultString != null) {
                result = new Result(resultString);
            }

        } catch (Exception e) {
            // Every exception, including the status-code exceptions from downloadUrl, becomes a
            // Result so the error reaches the main thread instead of being lost in the background.
            result = new Result(e);
        }
        return result;
    }

    /* onPostExecute displays the results of the AsyncTask. */
    @Override
    protected void onPostExecute(Result result) {
        // Runs on the main thread; a missing result or callback drops the outcome without notice.
        if (result != null && mCallback != null) {
            if (result.exception != null) {
                mCallback.onError(result.exception);
            } else {
                mCallback.onResult(result.response);
            }
        }
    }

    private String downloadUrl(NetworkTaskInfo urlInfo) throws IOException,
            ResourceNotFoundException, ServerResponseErrorException, NetworkConnectionException, NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException {
        InputStream is = null;

        URL url = null;
        String jsonResponse = null;
        HttpURLConnection urlConnection = null;
        String urlText = urlInfo.getUrl();
        try {
            // Parameters go into the URL only for GET; for POST they become a JSON body further
            // down, and other methods do not send them.
            if(urlInfo.getRequestParams()!=null&& urlInfo.getMethod()== NetworkTaskInfo.Method.GET){
                urlText += getQueryString(urlInfo.getRequestParams());
            }

            url = new URL(urlText);
            Log.d(TAG, "url: "+urlText);

            // The HTTPS cast only succeeds for an https URL; after this both connection kinds are
            // configured the same way.
            if( urlInfo.isSsl() ) {
                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                urlConnection  = https;
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            urlConnection.setReadTimeout(urlInfo.getReadTimeout());
            urlConnection.setConnectTimeout(urlInfo.getConnectionTimeout());
            // String.valueOf on the enum gives its constant name, for example "GET" or "POST".
            urlConnection.setRequestMethod(String.valueOf(urlInfo.getMethod()));

            if (urlInfo.getHeaders() != null) {
                for (Map.Entry<String, String> requestHeader : urlInfo.getHeaders().entrySet()) {
                    // addRequestProperty adds a value rather than replacing one, so a header that
                    // is already set ends up with several values.
                    urlConnection.addRequestProperty(requestHeader.getKey(), requestHeader.getValue());
                }
            }

            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            // setDoOutput has to come before getOutputStream, and the body is written and its
            // stream closed before connect and the status read.
            if(urlInfo.getRequestParams()!=null&& urlInfo.getMethod()== NetworkTaskInfo.Method.POST){
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                writeJsonBody(os, urlInfo.getRequestParams());
            }

            urlConnection.connect();

            // A 404 gives ResourceNotFoundException, any other 400–599 gives
            // ServerResponseErrorException with the status text, and any other code except 200,
            // such as 201 or 204, gives NetworkConnectionException.
            int code = urlConnection.getResponseCode();
            if (code == 404) {
                throw new ResourceNotFoundException();
            } else if (code >= 400 && code < 600) {
                String msg = "HTTP error code: " + code + "\trmessage: "+ urlConnection.getResponseMessage()
                        + " :::" + urlConnection.getResponseMessage();
                throw new ServerResponseErrorException(msg);
            } else if (code != 200) {
                throw new NetworkConnectionException();
            }

            is = urlConnection.getInputStream();
            if (is != null) {
                jsonResponse = readStream(urlConnection);
            }

        } finally {
            // Runs on success and on every exception, so the stream is closed and the connection
            // released either way.
            if (is != null) {
                is.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jsonResponse;
    }

    private void writeQueryString(OutputStream os, Map<String, String> requestParams) throws IOException {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> e : requestParams.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }

        os.write(builder.build().getEncodedQuery().getBytes("UTF-8"));
        os.close();
    }

    /**
     * Each map entry becomes a string property, so {"k":"v"} is sent as the UTF-8 bytes of
     * {"k":"v"}.
     */
    private void writeJsonBody(OutputStream os, Map<String, String> requestParams) throws IOException {
        JSONObject jsonObject = new JSONObject(requestParams);
        os.write(jsonObject.toString().getBytes("UTF-8"));
        os.close();
    }

    private String readStream(URLConnection con) throws IOException {
        InputStream is = con.getInputStream();

        // gzip and deflate, matched in any letter case, are decompressed; any other or absent
        // encoding is read as it arrives.
        String encoding = con.getContentEncoding();
        if (encoding != null) {
            if ( encoding.equalsIgnoreCase("gzip") ) {
                is = new GZIPInputStream(con.getInputStream());
            }
            else if ( encoding.equalsIgnoreCase("deflate") ) {
                is = new InflaterInputStream(con.getInputStream());
            }
        }

        byte[] byteBuffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int nbByteRead;
        // Copies 1024 bytes at a time until read returns -1 at end of stream.
        while ((nbByteRead = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
            baos.write(byteBuffer, 0, nbByteRead);
        }
        byte[] responseContentInBytes = baos.toByteArray();
        baos.close();
        // Decodes with the platform's default charset.
        return new String(responseContentInBytes);
    }

    /**
     * Exactly one field is set, depending on which constructor was used; onPostExecute checks
     * exception first.
     */
    public class Result {
        String response;
        Exception exception;
        public Result(String resultString) {
            response = resultString;
        }
        public Result(Exception e) {
            exception = e;
        }
    }
}
