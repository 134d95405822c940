package com.linecorp.common.android.growthy.httpclient;

import android.os.Build;

import com.linecorp.game.commons.android.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 内部的なHTTPクライアント処理の実装
 * 
 * 使用方針：<br>
 * SDKから使用するときはHttpClient.aSyncPostかHttpClient.aSyncGetを使い<br>
 * 各パラメータをセットしコールバック処理を実装<br>
 * コールバック内でのHttpレスポンス取得をうまく対応すること
 * 
 * Internal HTTP client processing implementation.<br>
 * HTTP Client aSyncPost, aSync Get
 * 
 */
public class HttpClient {

    protected static int connectionTOMillis = 5000;
    protected static int readTOMillis = 10000;

    public static final boolean MODE_HTTP = false;
    public static final boolean MODE_HTTPS = true;
    
    /**
     * HTTPレスポンス取得
     * 
     * HTTP Get/POST response acking
     */
    public interface Response {
        /**
         * コールバック失敗時はnullをセットし、SDK内で正常値に修正する
         * 
         * callback fail is modefied by setting null 
         * @param resultIs レスポンス Http response stream
         * @param httpStatusCode HTTPステータスコード 
         *                       HTTP status code
         * @param e 例外 Exception
         */
        void onResponse(InputStream resultIs, int httpStatusCode, Exception e);
    }

    private static IHttpClientImpl httpClientImpl = null;

    public static void setConnectionTimeout(int c) {
        connectionTOMillis = c;
    }

    public static void setReadTimeout(int c) {
        readTOMillis = c;
    }

    private static final String TAG = HttpClient.class.getName();

    /**
     * タイムアウト等の設定をして、リクエストを投げる
     * set timeout, and send POST request
     * 
     * @param isHttps https通信をするかのフラグ(true = https, false = http) https config flag
     * @param reqUrl URL request URL
     * @param param パラメータ（reqMethodがGETだったらこの時点ではANDする parameter (if reqMethod = GET)
     * @param prop プロパティ Property
     * @param requestBody リクエストボディ request body
     * @param callback コールバックをセット set callback
     */
    public static void aSyncPost(boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop, String requestBody, Response callback) {

        IHttpClientImpl httpClientImpl = getHttpClientImpl();
        Log.d(TAG, "HTTP URL : " + reqUrl);
        try {
            httpClientImpl.send("POST", isHttps, reqUrl, param, prop, requestBody, callback, connectionTOMillis, readTOMillis);
        } catch (Exception e) {
            // 主に異常終了させる用 (600: internal error)
            Log.e(TAG, "aSyncPost " + e.getLocalizedMessage(), e);
            if(callback != null) {
                callback.onResponse(null, 600, e);
            }
        }
    }

    /**
     * タイムアウト等の設定をして、リクエストを投げる set timeout, and send GET request
     * 
     * @param isHttps https通信をするかのフラグ(true = https, false = http) https config flag
     * @param reqUrl URL request URL
     * @param param パラメータ（reqMethodがGETだったらこの時点ではANDする parameter (if reqMethod = GET)
     * @param prop プロパティ Property
     * @param callback コールバックをセット set callback
     */
    public static void aSyncGet(boolean isHttps, String reqUrl, Map<String, String> param, Map<String, String> prop, Response callback) {
        IHttpClientImpl httpClientImpl = getHttpClientImpl();
        Log.d(TAG, "HTTP URL : " + reqUrl);
        try {
            httpClientImpl.send("GET", isHttps, reqUrl, param, prop, null, callback, connectionTOMillis, readTOMillis);
        } catch (Exception e) {
            // 主に異常終了させる用 (600: internal error)
            Log.e(TAG, "aSyncGet " + e.getLocalizedMessage(), e);
            if(callback != null) {
                callback.onResponse(null, 600, e);
            }
        }
    }

    private static IHttpClientImpl getHttpClientImpl() {
        if(Build.VERSION.SDK_INT <= 8) {
            if(httpClientImpl == null) {
                httpClientImpl = new HttpClientImplApacheHttpClient();
            }
            return httpClientImpl;
        } else {
            if(httpClientImpl == null) {
                httpClientImpl = new HttpClientImplHttpUrlConnection();
            }
            return httpClientImpl;
        }
    }
    
    public static String mapToPostString(Map<String,String> params)
    {
        StringBuilder sb = new StringBuilder("");
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            if(isFirst) {
                isFirst = false;
            } else {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
