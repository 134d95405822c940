/*
 * Builds request URLs on a configurable server base address and sends them asynchronously through
 * HttpClient, passing each result to a caller-supplied Listener. Four GET helpers add a fixed path
 * and the caller's q value, and two POST helpers send a JSON body to event endpoints. setServerIP
 * has to be called before any send, because every URL is plain string concatenation onto
 * mServerIP, and a null base becomes the text "null" at the start of the URL.
 */
package com.linecorp.common.android.scc.impl;

import com.linecorp.common.android.scc.httpclient.HttpClient;
import com.linecorp.common.android.scc.util.Log;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class SCCServerCommunicater{
    private static final String TAG = SCCServerCommunicater.class.getName();

    /**
     * Base address that every request path is appended to, with no separator or validation added.
     */
    private String mServerIP = null;

    public SCCServerCommunicater() {}

    public void setServerIP(String url) {
        mServerIP = url;
    }

    public void send2A(String param, Map<String, String> paramHeader, Listener listener) {
    	// param is concatenated as given and not encoded here, so the caller must pass a value
    	// that is already safe for a URL; with base S and param abc the result is S/new/?q=abc.
    	sendRequestAsyncGet(mServerIP + "/new/?q=" + param, null, paramHeader, listener);
    }

    public void send2D(String param, Map<String, String> paramHeader, Listener listener) {
        sendRequestAsyncGet(mServerIP + "/tm/?q=" + param, null, paramHeader, listener);
    }

    public void send2R(String param, String tmId, Map<String, String> paramHeader, Listener listener) {
        // tmId becomes a path segment with no slash before the query, for example S/hb/42?q=abc.
        sendRequestAsyncGet(mServerIP + "/hb/" + tmId + "?q=" + param, null, paramHeader, listener);
    }

    public void send2P(String param, Map<String, String> paramHeader, Listener listener) {
        sendRequestAsyncGet(mServerIP + "/run/?q=" + param, null, paramHeader, listener);
    }

    public void sendLaunchReferrer(JSONObject postData, Map<String, String> paramHeader,
                                   Listener listener) {
        // postData is turned into a string here, so a null postData throws before any request is
        // made.
        sendRequestAsyncPost(mServerIP + "/events/launch", null, paramHeader, postData.toString(),
                listener);
    }

    public void sendInstallReferrer(JSONObject postData, Map<String, String> paramHeader,
                                    Listener listener) {
        sendRequestAsyncPost(mServerIP + "/events/install", null, paramHeader, postData.toString(),
                listener);
    }

    private void sendRequestAsyncGet(String url, Map<String, String> getHeader,
                                     Map<String, String> getParam, final Listener listener) {
        // The callback only logs and forwards, so a null listener is allowed and the response is
        // simply dropped.
        HttpClient.aSyncGet(false, url, getHeader, getParam, new HttpClient.Response() {

            @Override
            public void onResponse(InputStream is, int responseCode, Exception e) {
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + responseCode);
                if (listener != null) {
                	listener.onResultServer(is, responseCode, e);
                }
            }
        });
    }

    private void sendRequestAsyncPost(String url, Map<String, String> postHeader,
                                      Map<String, String> postParam, String postBody,
                                      final Listener listener) {
        HttpClient.aSyncPost(false, url, postHeader, postParam, postBody,
                new HttpClient.Response() {

                    @Override
                    public void onResponse(InputStream is, int responseCode, Exception e) {
                        // The POST callback forwards the same triple to the listener exactly as
                        // the GET callback does.
                        Log.d(TAG, "sendRequestAsyncGet onResponse code : " + responseCode);
                        if (listener != null) {
                        	listener.onResultServer(is, responseCode, e);
                        }
                    }
                });
    }

    /**
     * Receives the stream, HTTP status code and exception exactly as HttpClient reported them, on
     * whatever thread HttpClient calls back on.
     */
    public interface Listener {
    	public void onResultServer(InputStream is, int responseCode, Exception e);
    }
}
