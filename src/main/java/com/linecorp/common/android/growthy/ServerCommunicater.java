/*
 * Sends HTTPS POST requests reporting app events to a collector server whose base URL is chosen by
 * phase. Each public send method turns its input into a JSON string and hands it to
 * sendRequestAsyncPost. That method drops the request if the context does not allow the event type
 * for the current login type, and otherwise submits a task through the context's
 * submitNetworkRequest. The task stamps the current time, passes the body and a composite UA
 * string through Encrypt.getEncrypt with the app ID and that timestamp, and calls
 * sendHTTPPostRequest. sendHTTPPostRequest reports the outcome to the optional Listener.
 */
package com.linecorp.common.android.growthy;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

class ServerCommunicater {

    private static final String TAG = ServerCommunicater.class.getSimpleName();
    private GrowthyContext mContext;
    /**
     * These are the base URLs per phase; the request path and any query are appended to the chosen
     * one.
     */
    static final String realURL = "https://release.collector.example";
    static final String betaURL = "https://staging.collector.example";
    static final String devURL = "https://sandbox.collector.example";
    private String mServerIP = null;
    /**
     * The connect and read timeouts are in milliseconds and are static, so all instances share
     * them.
     */
    private static int connectionTOMillis = 5000;
    private static int readTOMillis = 10000;
    /**
     * These are pseudo status codes handed to the listener in place of an HTTP status. 6000 means
     * the device is offline, and 6001 means an exception happened before any response code was
     * read.
     */
    private static final int ERROR_NETWORK_UNREACHABLE = 6000;
    private static final int ERROR_CLIENT_INTERNAL = 6001;

    ServerCommunicater(GrowthyManager.GrowthyPhase phase, GrowthyContext context) {

        // Any phase other than ALPHA or SANDBOX falls back to the release URL.
        switch (phase) {
        case REAL:
            mServerIP = realURL;
            break;
        case ALPHA:
            mServerIP = betaURL;
            break;
        case SANDBOX:
            mServerIP = devURL;
            break;
        default:
            mServerIP = realURL;
            break;
        }

        mContext = context;
    }

    private Map<String, String> getHttpHeader(String ua, String ts) {

        // The UA value joins the given UA, advertising ID, ad-tracking flag (rendered by %b as
        // true or false) and Android ID with semicolons. It is then transformed with the app ID
        // and the same ts that is also sent in the timestamp header.
        String gUa = String.format("%s;%s;%b;%s", ua, mContext.getAdvertisingIdentifier(),
                mContext.isAdvertisingIdentifierEnabled(), mContext.getAndroidId());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Growthy-App-ID", mContext.getAppId());
        headers.put("X-Growthy-UA", Encrypt.getEncrypt(mContext.getAppId(), gUa, ts));
        headers.put("X-Encrypt-Version", "1");
        headers.put("X-Growthy-TS", ts);
        GLog.d(TAG, ">>> Header : " + gUa);
        return headers;
    }

    private String getRequestPath(GrowthyEvent.Type type) {
        // A type not listed below keeps the empty path, so its request goes to the base URL plus
        // any query.
        String path = "";
        switch (type) {
        case HEARTBEAT:
            path = "/v2/common/heartbeat";
            break;
        case PLAYTIME:
            path = "/v2/common/time/play";
            break;
        case RETURNTIME:
            path = "/v2/common/time/return";
            break;
        case ADTRACK:
            path = "/v2/common/ad-track";
            break;
        case PROFILE:
            path = "/v2/profile";
            break;
        case PURCHASE:
            path = "/v2/common/purchase";
            break;
        case EVENT:
            path = "/v2/event";
            break;
        case SEQUENCE:
            path = "/v2/event/sequence";
            break;
        }
        return path;
    }

    /**
     * Send heartbeat.
     */
    public void sendHeartbeat(Listener listener) {
        sendRequestAsyncPost(GrowthyEvent.Type.HEARTBEAT, null, null, listener);
    }

    /**
     * Send playtime.
     *
     * @param time
     *            time
     */
    public void sendPlayTime(long time, Listener listener) {

        // %d prints the long as a plain integer; for example, time 120 gives {"playTime": 120}.
        String packet = String.format("{\"playTime\": %d}", time);
        sendRequestAsyncPost(GrowthyEvent.Type.PLAYTIME, null, packet, listener);
    }

    /**
     * Send return time.
     *
     * @param time
     *            time
     */
    public void sendReturnTime(long time, Listener listener) {

        String packet = String.format("{\"returnTime\": %d}", time);
        sendRequestAsyncPost(GrowthyEvent.Type.RETURNTIME, null, packet, listener);
    }

    /**
     * Send ad traking ID.
     *
     * @param adTrackingId
     *            Advertising ID.
     * @param adTrackEnabled
     *            The advertising tracking enabled.
     */
    public void sendAdvertisingID(String adTrackingId, boolean adTrackEnabled, Listener listener) {

        // For example, ID abc with tracking enabled gives {"adTrackId": "abc", "isAdTrack": true}.
        String packet = String.format("{\"adTrackId\": \"%s\", \"isAdTrack\": %b}", adTrackingId, adTrackEnabled);
        sendRequestAsyncPost(GrowthyEvent.Type.ADTRACK, null, packet, listener);
    }

    /**
     * Send user profile.
     *
     * @param json
     *            JSON object of user profile.
     */
    public void sendProfile(JSONObject json, boolean update, Listener listener) {
        // The update flag becomes a bare ?update query appended to the profile path.
        String query = update ? "?update" : "";
        sendRequestAsyncPost(GrowthyEvent.Type.PROFILE, query, json.toString(), listener);

    }

    /**
     * Send purchase event.
     *
     * @param json
     *            JSON object of purchase.
     */
    public void sendPurchase(JSONObject json, Listener listener) {
        sendRequestAsyncPost(GrowthyEvent.Type.PURCHASE, null, json.toString(), listener);
    }

    /**
     * Send user events.
     *
     * @param events
     *            list of user events.
     */
    public void sendEvents(List<JSONObject> events, Listener listener) {
        // The events are wrapped in a JSON array in list order, so an empty list sends [].
        JSONArray array = new JSONArray();
        for(JSONObject event : events) {
            array.put(event);
        }
        sendRequestAsyncPost(GrowthyEvent.Type.EVENT, null, array.toString(), listener);
    }

    /**
     * Send user sequential events.
     *
     * @param events
     *            list of user events.
     */
    public void sendSequentialEvents(List<JSONObject> events, Listener listener) {
        // This is built the same way as sendEvents but is posted to the sequence path.
        JSONArray array = new JSONArray();
        for(JSONObject event : events) {
            array.put(event);
        }
        sendRequestAsyncPost(GrowthyEvent.Type.SEQUENCE, null, array.toString(), listener);
    }

    private void sendRequestAsyncPost(GrowthyEvent.Type type, String query, final String body, final Listener listener) {

        // Requests the context disallows for this type are dropped silently, and the listener is
        // not called.
        if (!mContext.canSendLogWithLoginType(type)) {
            return;
        }

        // The UA and path are computed on the calling thread. The timestamp, body transformation
        // and network I/O happen later inside the submitted task.
        final String ua = DeviceInfos.getGrowthyUa(mContext);
        final String path =  getRequestPath(type) + ((query == null) ? "" : query);

        mContext.submitNetworkRequest(new Runnable() {

            @Override
            public void run() {

                String strUrl = mServerIP + path;
                // One timestamp per request feeds both the body transformation and the headers.
                String ts = String.valueOf(System.currentTimeMillis());

                // A null body becomes an empty string, so a heartbeat still enables output and
                // writes zero bytes.
                String encryptedBody = (body == null) ? "" : Encrypt.getEncrypt(mContext.getAppId(), body, ts);

                GLog.d(TAG, ">>> URL : " + strUrl);
                GLog.d(TAG, ">>> Body : " + body);
                sendHTTPPostRequest(strUrl, null, getHttpHeader(ua, ts), encryptedBody, listener);
            }
        });
    }

    private void sendHTTPPostRequest(String strUrl, Map<String, String> params, Map<String, String> headers, String body, Listener listener) {

        // When offline, no connection is opened, and the listener gets a null stream, code 6000
        // and no exception.
        if(!NetworkReachability.isNetworkConnected()) {
            GLog.e(TAG, "Netework is off-line");
            if(listener != null) {
                listener.onResultServer(null, ERROR_NETWORK_UNREACHABLE, null);
            }
            return;
        }

        HttpsURLConnection conn = null;
        InputStream is = null;
        // MIN_VALUE marks that no HTTP status has been read yet, so the catch block can tell early
        // failures apart from failures after a response.
        int responseCode = Integer.MIN_VALUE;
        Exception e = null;

        try {
            StringBuffer sb = new StringBuffer();

            // Params would be appended after '?' as key=value pairs joined by '&'. In this class
            // the only caller passes null, so the URL is used as is.
            if (params != null) {

                for (String key : params.keySet()) {

                    if (sb.length() != 0) {
                        sb.append("&");
                    } else {
                        sb.append(strUrl + "?");
                    }

                    sb.append(key + "=");
                    sb.append(params.get(key));
                }
            } else {
                sb.append(strUrl);
            }

            URL url = new URL(sb.toString());
            // The cast relies on an https URL, and each of the three base URLs is https.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connectionTOMillis);
            conn.setReadTimeout(readTOMillis);

            // Output must be enabled before connect for the body to be written afterwards.
            if (body != null) {
                conn.setDoOutput(true);
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    conn.setRequestProperty(key, headers.get(key));
                }
            }

            conn.setDoInput(true);
            conn.connect();

            if (body != null) {

                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                // getBytes() encodes the body with the platform default charset.
                os.write(body.getBytes());
                os.flush();
            }

            // HttpURLConnection's getInputStream throws for statuses of 400 and above. Such
            // replies therefore reach the catch block with their real status code rather than
            // 6001.
            responseCode = conn.getResponseCode();
            is = conn.getInputStream();

        } catch (Exception ex) {
            // An HTTP status is kept if one was read; otherwise the internal code 6001 is
            // reported.
            responseCode = (responseCode == Integer.MIN_VALUE) ? ERROR_CLIENT_INTERNAL : responseCode; // Internal usage.
            ex.printStackTrace();
            GLog.e(TAG, "exception:" + ex.toString());

            if(listener != null) {
                listener.onResultServer(null, responseCode, ex);
            }

            if (conn != null) {
                conn.disconnect();
            }
            return;

        } catch (Error err) {
            // For an Error, the listener is still notified and the connection closed before the
            // Error is rethrown to the task's thread.
            if(listener != null) {
                listener.onResultServer(null, responseCode, e);
            }

            if (conn != null) {
                conn.disconnect();
            }
            throw err;
        }

        if(listener != null) {
            // The listener gets the open response stream, and the connection is disconnected right
            // after the listener returns. The stream therefore has to be read inside the callback.
            listener.onResultServer(is, responseCode, e);
        }

        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Receives each request outcome. On success it gets the stream and status; on failure it gets
     * a null stream with a status or pseudo code, plus the exception when one was caught.
     */
    public static interface Listener
    {
        void onResultServer(InputStream is, int responseCode, Exception e);
    }
}
