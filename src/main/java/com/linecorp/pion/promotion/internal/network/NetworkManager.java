/*
 * Builds and sends the SDK's HTTP requests to a log host, the promotion channel server and the
 * tracking server, and also builds two webview addresses. Each request method builds a URL from
 * the ServerInfo host for the given phase plus fixed path constants. It then fills a parameter map
 * and a header map and packs them, with timeouts and an HTTP method, into a NetworkTaskInfo. That
 * info goes to a new NetworkTask, whose NetworkCallback turns the raw string reply into a typed
 * value. Results and failures, including JSON parse errors, reach the caller only through an
 * OnNetworkResultListener, and with a null listener they are dropped. Image downloads go through
 * ImageCachingTask instead.
 */
package com.linecorp.pion.promotion.internal.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.data.NewsIndexStatus;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.internal.data.NetworkTaskInfo;
import com.linecorp.pion.promotion.internal.data.ServerInfo;
import com.linecorp.pion.promotion.internal.imagecache.ImageCachingTask;
import com.linecorp.pion.promotion.internal.model.NeloMessage;
import com.linecorp.pion.promotion.internal.network.model.ConfigMsg;
import com.linecorp.pion.promotion.internal.network.model.InspectResponse;
import com.linecorp.pion.promotion.internal.network.model.NeloLog;
import com.linecorp.pion.promotion.internal.network.model.PromotionStatusReq;
import com.linecorp.pion.promotion.internal.network.model.TriggerReq;
import com.linecorp.pion.promotion.internal.network.model.WebViewReq;
import com.linecorp.pion.promotion.internal.util.JsonHelper;
import com.linecorp.games.MarketingTrackingSDK.internal.util.NetworkUtil;
import com.linecorp.pion.promotion.internal.util.PromotionCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the request builders; the constructor is private, so callers reach it
 * only through getInstance.
 */
public class NetworkManager {
    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "PION_NetworkManager";
    private static NetworkManager instance;
    /**
     * Prefix placed between the promotion host and each PROMOTION_*_PATH, so the config URL is
     * host + /promotion-channel/v3.1/config.
     */
    private static final String PROMOTION_URI = "/promotion-channel";

    /**
     * Prefix for tracking-server paths; the deferred and ack paths are appended after it, followed
     * by a slash and the app id.
     */
    private static final String TRACKING_URL = "/tracking";
    private static final String TRACKING_DEFERRED_DEEPLINK = "/v1.0/deeplink/deferred";
    private static final String TRACKING_DEEPLINK_ACK = "/v1.0/deeplink/ack";

    private static final String CONTENT_TYPE   = "Content-Type";
    private static final String CONTENT_ACCEPT = "Accept";

    /**
     * Header names for channel and tracking requests; which ones a request carries depends on the
     * method below.
     */
    private static final String HEADER_LINEGAME_APPID = "X-LINEGame-AppId";
    private static final String HEADER_TRIDENT_GATEWAY = "X-Trident-Gateway";
    private static final String HEADER_LGP_TRACKING_ID = "X-LGP-Tracking-Id";
    private static final String HEADER_LGP_TRACKING_LINKID = "X-LGP-Tracking-LinkId";
    private static final String HEADER_LGP_TRACKING_TOKEN = "X-LGP-Tracking-Token";

    /**
     * Versioned paths under PROMOTION_URI; the log path is shared by sendTrackingToken and
     * sendPromotionLog, while the webview path is written inline in getWebView and getWebViewUrl.
     */
    private static final String PROMOTION_LOG_PATH                = "/v3.0/log";
    private static final String PROMOTION_CONFIG_PATH             = "/v3.1/config";
    private static final String PROMOTION_STATUS_PATH             = "/v3.0/promotions/status";
    private static final String PROMOTION_INSPECT_PATH            = "/v3.0/promotions/inspect-with-app";

    /**
     * Timeouts of 3 * 1000 = 3000 each, used only by the private sendNeloLog request, against 10 *
     * 1000 = 10000 for channel and tracking calls.
     */
    private static final int NELO_CONNECT_TIIMEOUT = 3 * 1000;
    private static final int NELO_READ_TIIMEOUT    = 3 * 1000;

    /**
     * Used by every channel and tracking request below, including those sent to the tracking
     * server.
     */
    private static final int CHANNEL_CONNECT_TIIMEOUT = 10 * 1000;
    private static final int CHANNEL_READ_TIIMEOUT    = 10 * 1000;

    private static final int TRACKING_CONNECT_TIIMEOUT = 10 * 1000;
    private static final int TRACKING_READ_TIIMEOUT    = 10 * 1000;

    /**
     * Never reassigned in this class, so every request that reads it asks NetworkTaskInfo for SSL;
     * the log request and the host lookups in the three tracking-server methods pass a literal
     * true instead.
     */
    private boolean channelUseSSl = true;

    private NetworkManager() {

    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards; no
     * per-call state is kept, since each method builds its own request and callback.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Loads the image at url through ImageCachingTask and converts the resulting Bitmap into a
     * Drawable before reporting it.
     */
    public void downloadImage(final Context context, String url, final OnNetworkResultListener<Drawable> listener) {
        ImageCachingTask task = new ImageCachingTask(context, new NetworkCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap response) {
                // The drawable is built with the context's Resources so it uses that display's
                // density; context is captured by the callback and read when the result arrives,
                // not when the call is made.
                final Drawable drawable = new BitmapDrawable(context.getResources(), response);
                if (listener != null) {
                    listener.onResult(drawable);
                }
            }

            @Override
            public void onError(Exception e) {
                // Failures are logged before being forwarded, so they show in the log even with a
                // null listener.
                Log.e(TAG, "downloadImage Exception: " + e);
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        // The URL string is the task's only argument; the callback passed to the constructor
        // carries the result back.
        task.execute(url);
    }

    /**
     * Flattens a NeloLog plus per-call values into string parameters and delegates to the private
     * overload, which does the sending.
     */
    public void sendNeloLog(Promotion.Phase phase, NeloLog neloLog, String logLevel, int errorCode, String body, final OnNetworkResultListener<String> listener) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("projectName", neloLog.getProjectName());
        requestParams.put("projectVersion", neloLog.getProjectVersion());
        requestParams.put("appId", neloLog.getAppId());
        requestParams.put("appVersion", neloLog.getAppVersion());
        requestParams.put("userKey", neloLog.getUserKey());
        // Phase is taken from the argument, not from neloLog.
        requestParams.put("phase", phase.toString());
        requestParams.put("logType", neloLog.getLogType());
        // Prefixed with the platform name: a platform version of 12 gives "Android-12".
        requestParams.put("platform", String.format("%s-%s", "Android", neloLog.getPlatformVersion()));
        requestParams.put("model", neloLog.getModel());
        requestParams.put("body", body);
        // The map holds only strings, so the code is converted: errorCode 404 becomes "404".
        requestParams.put("errorCode", Integer.toString(errorCode));
        requestParams.put("logLevel", logLevel);
        sendNeloLog(requestParams, listener);
    }

    /**
     * Sends the same kind of request as the overload above, with the parameter map produced by
     * NeloMessage.toMap instead of built here.
     */
    public void sendNeloLog(NeloMessage neloMessage, final OnNetworkResultListener<String> listener) {
        sendNeloLog(neloMessage.toMap(), listener);
    }

    /**
     * Common sender for both public overloads: POSTs the map as given to the host returned by
     * ServerInfo.getNeloHost, with no path appended.
     */
    private void sendNeloLog(Map<String, String> requestParams,  final OnNetworkResultListener<String> listener) {
        String url = ServerInfo.getInstance().getNeloHost();

        Map<String, String> headers = new HashMap<>();
        // Only Content-Type is set; no app id or gateway header goes to the log host.
        headers.put(CONTENT_TYPE, "application/json");

        // SSL is fixed to true here regardless of channelUseSSl, and the shorter 3000 timeouts
        // apply.
        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(true)
                .url(url)
                .requestParams(requestParams)
                .headers(headers)
                .readTimeout(NELO_READ_TIIMEOUT)
                .connectionTimeout(NELO_CONNECT_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();

        // Passes the raw reply string through unchanged; log replies are not parsed.
        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {

            @Override
            public void onResult(String result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }


    /**
     * Posts a tracking token to the promotion log endpoint, with user key, OS type code and
     * country from the cache as body parameters.
     */
    public void sendTrackingToken(Context context, Promotion.Phase phase, PromotionCache cache, String trackingToken, final OnNetworkResultListener<String> listener) {
        // Host looked up with SSL forced to true, then /promotion-channel/v3.0/log, the same
        // endpoint sendPromotionLog posts to.
        String url = ServerInfo.getInstance().getServerHost(true, ServerInfo.SERVER_TYPE.PROMOTION, phase) + PROMOTION_URI + PROMOTION_LOG_PATH;

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userKey", cache.getUserKey());
        requestParams.put("osType", cache.getOsTypeCode());
        // Country is resolved through the cache with context and phase, while the user key and OS
        // type need neither.
        requestParams.put("country", cache.getCountryCode(context, phase));

        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, "application/json");
        headers.put(CONTENT_ACCEPT, "application/json");
        headers.put(HEADER_LINEGAME_APPID, cache.getAppId(context));
        // The token travels only in this header, not among the request parameters.
        headers.put(HEADER_LGP_TRACKING_TOKEN, trackingToken);

        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {

            @Override
            public void onResult(String result) {
                Log.d(TAG, "sendTrackingToken onResult: " + result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "sendTrackingToken onError: " + e.getMessage());
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }

    /**
     * Acknowledges an opened deeplink to the tracking server, splitting the link's query
     * parameters between headers and body.
     */
    public void sendTrackingDeeplink(Context context, Promotion.Phase phase, PromotionCache cache, Uri uri, final OnNetworkResultListener<String> listener) {
        // Path ends with the cached app id, giving host + /tracking/v1.0/deeplink/ack/<appId>.
        String url = ServerInfo.getInstance().getServerHost(true, ServerInfo.SERVER_TYPE.TRACKING, phase) + TRACKING_URL + TRACKING_DEEPLINK_ACK + "/" + cache.getAppId(context);

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userKey", cache.getUserKey());
        // Link parameters are copied after these two entries, so a link carrying its own userKey
        // or advertisingId replaces the cached values.
        requestParams.put("advertisingId", cache.getAdId(context));

        // tracking ids go in headers, every other query parameter goes in the body
        for(String key : uri.getQueryParameterNames()) {
            // For a link ending ?trackingId=a&trackingLinkId=b&campaign=c, only campaign=c is
            // added here, joining userKey and advertisingId.
            if(!"trackingId".equals(key) && !"trackingLinkId".equals(key)){
                requestParams.put(key, uri.getQueryParameter(key));
            }
        }
        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, "application/json");
        headers.put(CONTENT_ACCEPT, "application/json");
        headers.put(HEADER_LINEGAME_APPID, cache.getAppId(context));
        // Read directly from the link, so a link without these parameters gives null header
        // values.
        headers.put(HEADER_LGP_TRACKING_ID, uri.getQueryParameter("trackingId"));
        headers.put(HEADER_LGP_TRACKING_LINKID, uri.getQueryParameter("trackingLinkId"));

        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {

            @Override
            public void onResult(String result) {
                Log.d(TAG, "sendTrackingDeeplink onResult: " + result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "sendTrackingDeeplink onError: " + e.getMessage());
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }

    /**
     * Asks the tracking server for a deferred deeplink and reports only the deeplink value taken
     * from the JSON reply.
     */
    public void getDeferredDeeplink(Context context, Promotion.Phase phase, PromotionCache cache, final OnNetworkResultListener<String> listener) {
        // Same host and prefix as the ack call, ending in
        // /tracking/v1.0/deeplink/deferred/<appId>.
        String url = ServerInfo.getInstance().getServerHost(true, ServerInfo.SERVER_TYPE.TRACKING, phase) + TRACKING_URL + TRACKING_DEFERRED_DEEPLINK + "/" + cache.getAppId(context);

        Map<String, String> requestParams = new HashMap<>();
        // The fingerprint joins three parts with colons: on an Android 13 device it reads
        // android:13: followed by the address NetworkUtil.getIPAddress(true) returns.
        requestParams.put("fingerprintId", String.format("%s:%s:%s", "android", Build.VERSION.RELEASE, NetworkUtil.getIPAddress(true)));
        requestParams.put("advertisingId", cache.getAdId(context));
        requestParams.put("userKey", cache.getUserKey());

        // Calls getIPAddress(true) a second time only to log the address.
        Log.d(TAG, "ip onResult: " + NetworkUtil.getIPAddress(true));

        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, "application/json");
        headers.put(CONTENT_ACCEPT, "application/json");
        headers.put(HEADER_LINEGAME_APPID, cache.getAppId(context));

        // Unlike the other two tracking-server calls, this one uses GET.
        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {

            @Override
            public void onResult(String result) {
                Log.d(TAG, "getDeferredDeeplink onResult: " + result);
                // With a null listener the reply is not parsed at all.
                if (listener != null) {
                    try {
                        // The reply must be a JSON object with a deeplink field; a missing field
                        // or a non-JSON reply throws JSONException, which is reported through
                        // onFail.
                        JSONObject jsonObject = new JSONObject(result);
                        String deeplink = jsonObject.getString("deeplink");
                        listener.onResult(deeplink);
                    } catch (JSONException e) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "getDeferredDeeplink onError: " + e.getMessage());
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }




    /**
     * Fetches the app's config, sending appId both as a parameter and as the app id header,
     * alongside the gateway header.
     */
    public void getConfig(Promotion.Phase phase, String appId, String gateway, final OnNetworkResultListener<ConfigMsg> listener) {
        String url = ServerInfo.getInstance().getServerHost(channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase) + PROMOTION_URI + PROMOTION_CONFIG_PATH;

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("appId", appId);

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_LINEGAME_APPID, appId);
        headers.put(HEADER_TRIDENT_GATEWAY, gateway);

        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    // ConfigMsg parses the reply in its constructor, and a JSONException there
                    // becomes onFail; parsing runs even when listener is null.
                    ConfigMsg msg = new ConfigMsg(result);
                    if (listener != null) {
                        listener.onResult(msg);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }

    /**
     * Fetches news-index counts and maps each entry of the reply's newsIndex array to a
     * NewsIndexStatus.
     */
    public void getPromotionStatus(Promotion.Phase phase, PromotionStatusReq req, final OnNetworkResultListener<PromotionStatus> listener) {
        String url = ServerInfo.getInstance().getServerHost(channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase) + PROMOTION_URI + PROMOTION_STATUS_PATH;

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("appId", req.getAppId());
        requestParams.put("trigger", req.getTrigger());
        requestParams.put("userKey", req.getUserKey());
        requestParams.put("language", req.getLanguage());
        requestParams.put("osType", req.getOsType());
        requestParams.put("country", req.getCountry());
        // The device's default zone id, such as Asia/Tokyo, not a value from req.
        requestParams.put("timezone", TimeZone.getDefault().getID());

        // No headers are set on this request, unlike the other channel calls.
        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {

            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // getJSONArray throws when newsIndex is missing, so such a reply fails as a
                    // whole; an empty array yields a status holding an empty list.
                    JSONArray jsonArray = jsonObj.getJSONArray("newsIndex");
                    PromotionStatus promotionStatus = new PromotionStatus();
                    List<NewsIndexStatus> list = new ArrayList<>();

                    // Each entry needs all five fields, and the server's id becomes templateId;
                    // one missing field or non-numeric count throws and aborts the loop.
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        list.add(
                                NewsIndexStatus.builder()
                                        .templateId(obj.getString("id"))
                                        .name(obj.getString("name"))
                                        .contentCountOfTotal(obj.getInt("totalContentCount"))
                                        .contentCountOfNew(obj.getInt("newContentCount"))
                                        .contentCountOfUnreadNew(obj.getInt("unreadNewContentCount"))
                                        .build()
                        );
                    }
                    // The list is attached only after every entry has parsed, so a listener never
                    // receives a partial list.
                    promotionStatus.setNewsIndex(list);
                    if (listener != null) {
                        listener.onResult(promotionStatus);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onError", e);
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }

    /**
     * Asks the inspect-with-app endpoint about a trigger and parses the reply into an
     * InspectResponse.
     */
    public void inspectTrigger(Promotion.Phase phase, TriggerReq req, final OnNetworkResultListener<InspectResponse> listener) {
        String url = ServerInfo.getInstance().getServerHost(channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase) + PROMOTION_URI + PROMOTION_INSPECT_PATH;

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_LINEGAME_APPID, req.getAppId());

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("appId", req.getAppId());
        requestParams.put("trigger", req.getTrigger());
        requestParams.put("userKey", req.getUserKey());
        requestParams.put("advertisingId", req.getAdvertisingId());
        requestParams.put("language", req.getLanguage());
        requestParams.put("osType", req.getOsType());
        requestParams.put("country", req.getCountry());
        requestParams.put("timezone", TimeZone.getDefault().getID());
        // Scale is always sent as Float.toString text, so 2.0 becomes "2.0"; the four entries
        // below are added only when non-null, so absent values are left out rather than sent
        // empty.
        requestParams.put("scale", Float.toString(req.getScale()));

        if (req.getScreenWidth() != null) {
            requestParams.put("screenWidth", Long.toString(req.getScreenWidth()));
        }

        if (req.getScreenHeight() != null) {
            requestParams.put("screenHeight", Long.toString(req.getScreenHeight()));
        }

        if (req.getTrackingId() != null) {
            requestParams.put("trackingId", req.getTrackingId());
        }

        if (req.getTrackingLinkId() != null) {
            requestParams.put("trackingLinkId", req.getTrackingLinkId());
        }

        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {

            @Override
            public void onResult(String result) {
                try {
                    // InspectResponse parses in its constructor; a JSONException there is reported
                    // through onFail.
                    InspectResponse inspectResponse = new InspectResponse(result);
                    if (listener != null) {
                        listener.onResult(inspectResponse);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onError", e);
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }

    /**
     * Requests the webview page with the parameters getWebViewUrl puts in its URL, minus
     * appVersion, timeStamp, templateId and scale, and returns the raw body.
     */
    public void getWebView(Promotion.Phase phase, WebViewReq req, final OnNetworkResultListener<String> listener) {
        String url = ServerInfo.getInstance().getServerHost(channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase) + PROMOTION_URI + "/v3.1/channels/webview";

        // Left empty: this request carries no app id or gateway header.
        final Map<String, String> headers = new HashMap<>();

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("appId", req.getAppId());
        requestParams.put("trigger", req.getTrigger());
        requestParams.put("promotionId", req.getPromotionId());
        requestParams.put("advertisingId", req.getAdvertisingId());
        requestParams.put("language", req.getLanguage());
        requestParams.put("osType", req.getOsType());
        requestParams.put("country", req.getCountry());
        requestParams.put("timezone", TimeZone.getDefault().getID());

        if (req.getScreenWidth() != null) {
            requestParams.put("screenWidth", Long.toString(req.getScreenWidth()));
        }

        if (req.getScreenHeight() != null) {
            requestParams.put("screenHeight", Long.toString(req.getScreenHeight()));
        }

        // Position in the code has no effect on the request, since a HashMap keeps no insertion
        // order.
        requestParams.put("userKey", req.getUserKey());


        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {

            @Override
            public void onResult(String result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }

    /**
     * Builds the webview address as a string, with parameters in the query; no request is sent
     * here.
     */
    public String getWebViewUrl(Promotion.Phase phase, WebViewReq req) {
        String url = ServerInfo.getInstance().getServerHost(channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase) + PROMOTION_URI + "/v3.1/channels/webview";

        // Compared with getWebView, this map also gets appVersion, a timeStamp and the optional
        // templateId and scale.
        final HashMap<String, String> query = new HashMap<>();
        query.put("appId", req.getAppId());
        query.put("trigger", req.getTrigger());
        query.put("promotionId", req.getPromotionId());
        query.put("advertisingId", req.getAdvertisingId());
        query.put("language", req.getLanguage());
        query.put("osType", req.getOsType());
        query.put("country", req.getCountry());
        query.put("timezone", TimeZone.getDefault().getID());
        query.put("appVersion", req.getAppVersion());

        if (req.getScreenWidth() != null) {
            query.put("screenWidth", Long.toString(req.getScreenWidth()));
        }

        if (req.getScreenHeight() != null) {
            query.put("screenHeight", Long.toString(req.getScreenHeight()));
        }

        query.put("userKey", req.getUserKey());
        // Milliseconds since the epoch at call time, so two calls normally produce different URLs.
        query.put("timeStamp", Long.toString(new Date().getTime()));
        if (req.getTemplateId() != null) {
            query.put("templateId", req.getTemplateId());
        }

        // Scale is optional here; a non-null 1.5 is written as "1.5".
        if (req.getScale() != null) {
            query.put("scale", Float.toString(req.getScale()));
        }

        // NetworkTask.getQueryString turns the map into the query text appended to the base URL.
        return url + NetworkTask.getQueryString(query);
    }

    /**
     * Builds the tracking server's check page address by appending checkId after
     * /tracking/v1.0/deeplink/deferred/check/; the host follows channelUseSSl.
     */
    public String getDeferredLinkWebviewUrl(Promotion.Phase phase, String checkId) {
        return ServerInfo.getInstance().getServerHost(channelUseSSl, ServerInfo.SERVER_TYPE.TRACKING, phase) + TRACKING_URL + "/v1.0/deeplink/deferred/check/" + checkId;
    }

    /**
     * Posts a caller-supplied JSON body to /promotion-channel/v3.0/log with the app id and gateway
     * headers.
     */
    public void sendPromotionLog(Promotion.Phase phase, String appId, String gateway, String body, final OnNetworkResultListener<String> listener) {
        String url = ServerInfo.getInstance().getServerHost(channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase) + PROMOTION_URI + PROMOTION_LOG_PATH;

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_LINEGAME_APPID, appId);
        headers.put(HEADER_TRIDENT_GATEWAY, gateway);
        headers.put(CONTENT_TYPE, "application/json");

        // an unparsable body is sent without parameters
        Map<String, String> requestParams = null;
        try {
            // JsonHelper.toMap converts the parsed object into the map type that requestParams
            // takes.
            requestParams = JsonHelper.toMap(new JSONObject(body));
        } catch (JSONException e) {
        }

        NetworkTaskInfo sendSessionLog = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
        networkTask.execute(sendSessionLog);
    }

    /**
     * Receives the outcome of each request method: onResult with the result value, or onFail with
     * the transport error or a JSONException raised while parsing; every method above checks for a
     * null listener before calling it.
     */
    public interface OnNetworkResultListener<T> {
        void onResult(T response);
        void onFail(Exception e);
    }
}
