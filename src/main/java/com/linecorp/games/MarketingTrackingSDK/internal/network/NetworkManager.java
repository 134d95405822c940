/*
 * Sends HTTP requests to a log-collector endpoint and to tracking endpoints. Each public method
 * builds the URL from the ServerInfo host plus fixed paths, fills parameter and header maps, packs
 * them with timeouts and a method into a NetworkTaskInfo, and runs a new NetworkTask. That task's
 * NetworkCallback is adapted to the caller's OnNetworkResultListener, with onError mapped to
 * onFail, and a null listener makes the outcome silently dropped. The deferred-deeplink call also
 * parses the response and hands back only its "deeplink" field.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.linecorp.games.MarketingTrackingSDK.internal.data.Constants;
import com.linecorp.games.MarketingTrackingSDK.internal.data.ServerInfo;
import com.linecorp.games.MarketingTrackingSDK.internal.network.model.NeloLog;
import com.linecorp.games.MarketingTrackingSDK.internal.network.model.NetworkTaskInfo;
import com.linecorp.games.MarketingTrackingSDK.internal.util.MKTCache;
import com.linecorp.games.MarketingTrackingSDK.internal.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private final static String TAG = "PION_NetworkManager";


    /**
     * Tracking requests use 10 * 1000 = 10000 for both connect and read timeouts, against 3 * 1000
     * = 3000 for log requests.
     */
    private final static int TRACKING_CONNECT_TIIMEOUT = 10 * 1000;
    private final static int TRACKING_READ_TIIMEOUT = 10 * 1000;
    private static final String TRACKING_URL = "/tracking";
    private static final String TRACKING_DEFERRED_DEEPLINK = "/v1.0/deeplink/deferred";
    private static final String TRACKING_DEEPLINK_ACK = "/v1.0/deeplink/ack";


    private final static int NELO_CONNECT_TIIMEOUT = 3 * 1000;
    private final static int NELO_READ_TIIMEOUT = 3 * 1000;

    private static final String HEADER_LINEGAME_APPID = "X-LINEGame-AppId";
    private static final String HEADER_LGP_TRACKING_ID = "X-LGP-Tracking-Id";
    private static final String HEADER_LGP_TRACKING_LINKID = "X-LGP-Tracking-LinkId";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_ACCEPT = "Accept";


    private static NetworkManager instance;

    private NetworkManager() {

    }

    /**
     * Created on the first call and reused afterwards; the instance holds no state of its own.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }

        return instance;
    }


    /**
     * Flattens the NeloLog fields plus phase, level, code and body into one string map. The code
     * goes through Integer.toString and the platform is formatted as "Android-<version>", so
     * platformVersion "13" becomes "Android-13".
     */
    public void sendNeloLog(String phase, NeloLog neloLog, String neloLogLevel, int errorcode, String errorString, OnNetworkResultListener<String> listener) {
        Map<String, String> requestParam = new HashMap<>();
        requestParam.put("projectName", neloLog.getProjectName());
        requestParam.put("projectVersion", neloLog.getProjectVersion());
        requestParam.put("appId", neloLog.getAppId());
        requestParam.put("appVersion", neloLog.getAppVersion());
        requestParam.put("userKey", neloLog.getUserKey());
        requestParam.put("phase", phase);
        requestParam.put("logType", neloLog.getLogType());
        requestParam.put("platform", String.format("%s-%s", "Android", neloLog.getPlatformVersion()));
        requestParam.put("model", neloLog.getModel());
        requestParam.put("body", errorString);
        requestParam.put("errorCode", Integer.toString(errorcode));
        requestParam.put("logLevel", neloLogLevel);
        sendNeloLog(requestParam, listener);
    }

    /**
     * Posts to the fixed log-collector URL with a JSON content type and the 3000 timeouts, passing
     * the raw response string or the error to the listener when one is given.
     */
    private void sendNeloLog(Map<String, String> params, OnNetworkResultListener<String> listener) {
        String url = ServerInfo.getInstance().getNeloHost();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put(CONTENT_TYPE, "application/json");

        NetworkTaskInfo info = NetworkTaskInfo.builder()
                .url(url)
                .requestParams(params)
                .headers(headers)
                .readTimeout(NELO_READ_TIIMEOUT)
                .connectionTimeout(NELO_CONNECT_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();

        new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        }).execute(info);
    }

    /**
     * Acknowledges an opened deeplink: userKey and advertisingId come from the cache, the
     * deeplink's other query parameters are added to the body, and its tracking ids are sent as
     * headers.
     */
    public void sendTrackingDeeplink(Context context, String phase, MKTCache cache, Uri uri, OnNetworkResultListener<String> listener) {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerInfo.getInstance().getServerHost(ServerInfo.SERVER_TYPE.TRACKING, phase));
        sb.append(TRACKING_URL);
        sb.append(TRACKING_DEEPLINK_ACK);
        sb.append("/");
        // The app id from the cache forms the last path segment and is read again for the app-id
        // header.
        sb.append(cache.getAppId(context));

        String url = sb.toString();


        Map<String, String> params = new HashMap<>();
        params.put(Constants.USERKEY, cache.getUserKey());
        params.put(Constants.ADVERTISING_ID, cache.getAdId(context));


        // tracking ids go in the headers, every other query parameter goes in the body
        for (String key : uri.getQueryParameterNames()) {
            if (!Constants.TRACKING_ID.equals(key) && !Constants.TRACKING_LINK_ID.equals(key)) {
                // These puts run after the cached values, so a query parameter named userKey or
                // advertisingId replaces them. For a repeated key, Uri.getQueryParameter returns
                // the first value.
                params.put(key, uri.getQueryParameter(key));
            }
        }

        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, "application/json");
        headers.put(CONTENT_ACCEPT, "application/json");
        headers.put(HEADER_LINEGAME_APPID, cache.getAppId(context));
        // getQueryParameter returns null when the deeplink lacks the parameter, so the header
        // value is then null.
        headers.put(HEADER_LGP_TRACKING_ID, uri.getQueryParameter(Constants.TRACKING_ID));
        headers.put(HEADER_LGP_TRACKING_LINKID, uri.getQueryParameter(Constants.TRACKING_LINK_ID));

        NetworkTaskInfo info = NetworkTaskInfo.builder()
                .url(url)
                .headers(headers)
                .connectionTimeout(TRACKING_CONNECT_TIIMEOUT)
                .requestParams(params)
                .readTimeout(TRACKING_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();

        // The raw response string is passed on unparsed, unlike getDeferredDeeplink.
        new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                Log.d(TAG, "sendTrackingDeeplink onResult: " + result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception error) {
                Log.d(TAG, "sendTrackingDeeplink onError: " + error.getMessage());
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        }).execute(info);


    }

    /**
     * Requests a deferred deeplink for this device by GET, identified by a fingerprint plus the
     * cached advertising id and user key.
     */
    public void getDeferredDeeplink(Context context, String phase, MKTCache cache, OnNetworkResultListener<String> listener) {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerInfo.getInstance().getServerHost(ServerInfo.SERVER_TYPE.TRACKING, phase));
        sb.append(TRACKING_URL);
        sb.append(TRACKING_DEFERRED_DEEPLINK);
        sb.append("/");
        sb.append(cache.getAppId(context));

        String url = sb.toString();

        Map<String, String> params = new HashMap<>();

        String fingerPrintKey = String.format("%s:%s:%s", Constants.ANDROID, Build.VERSION.RELEASE, NetworkUtil.getIPAddress(true));
        params.put("fingerprintId", fingerPrintKey);
        params.put(Constants.ADVERTISING_ID, cache.getAdId(context));
        params.put(Constants.USERKEY, cache.getUserKey());

        // Calls getIPAddress a second time just for this log line, so the logged value comes from
        // a separate lookup.
        Log.d(TAG, "ip onResult: " + NetworkUtil.getIPAddress(true));

        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, "application/json");
        headers.put(CONTENT_ACCEPT, "application/json");
        headers.put(HEADER_LINEGAME_APPID, cache.getAppId(context));

        NetworkTaskInfo info = NetworkTaskInfo.builder()
                .url(url)
                .headers(headers)
                .connectionTimeout(TRACKING_CONNECT_TIIMEOUT)
                .requestParams(params)
                .readTimeout(TRACKING_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                Log.d(TAG, "getDeferredDeeplink onResult: " + result);
                if (listener != null) {
                    // With no listener the response is not parsed at all.
                    try {
                        JSONObject object = new JSONObject(result);
                        // getString throws JSONException when "deeplink" is absent, and invalid
                        // JSON throws in the constructor above; both reach the listener through
                        // onFail rather than onResult.
                        String deepLink = object.getString("deeplink");
                        listener.onResult(deepLink);
                    } catch (JSONException e) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                Log.d(TAG, "getDeferredDeeplink onError: " + error.getMessage());
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        }).execute(info);

    }


    /**
     * Caller-facing result interface; onFail receives either the NetworkTask error or, for
     * deferred deeplinks, a JSONException from parsing.
     */
    public interface OnNetworkResultListener<T> {
        void onResult(T result);

        void onFail(Exception e);
    }
}
