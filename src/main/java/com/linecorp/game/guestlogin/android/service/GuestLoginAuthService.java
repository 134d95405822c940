/*
 * Builds and sends one guest auth request on a thread of its own. The caller first calls
 * prepareToSendAuthRequest, which fixes the request type and builds the JSON body and headers; the
 * caller then starts the thread. run picks the path from the type, posts through HttpManagerImpl
 * and hands the result to the handler as a Message. The running flag is volatile so other threads
 * can poll isRunning while the request is in flight.
 */
package com.linecorp.game.guestlogin.android.service;

import android.os.Handler;

import com.linecorp.game.guestlogin.android.core.GuestLoginAuthInfo;
import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;
import com.linecorp.game.guestlogin.android.http.HttpManagerImpl;
import com.linecorp.game.guestlogin.android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one guest sign-up (4097) or token refresh (4098) to the guest auth server on its own thread and posts the
 * answer to the handler: what = the request type, arg1 = the http code, obj = the body (or the error).
 */
public class GuestLoginAuthService extends Thread {
    private static final String TAG = GuestLoginAuthService.class.getSimpleName();

    public static final String PATH_ADD_USER = "/guest/addUser";
    public static final String PATH_REFRESH_TOKEN = "/guest/refreshToken";

    private final Handler handler;
    private final String serverUrl;
    private final String commonDeviceUUID;
    /**
     * Milliseconds. run divides this by 1000 for the seconds HttpManager expects, so 10000 gives
     * 10. Any value under 1000 gives 0, which HttpManager documents as its default timeout.
     */
    private final int connectionTimeoutMs;
    private volatile boolean running;
    /**
     * Not volatile. It is written in prepareToSendAuthRequest before start(), and Thread.start
     * makes earlier writes visible to run.
     */
    private int requestType;
    private HttpReqParams params;

    public GuestLoginAuthService(GuestLoginAuthInfo authInfo, Handler handler, String serverUrl,
            String commonDeviceUUID, int connectionTimeoutMs) {
        super("GuestLoginAuthService");
        this.handler = handler;
        this.serverUrl = serverUrl;
        this.commonDeviceUUID = commonDeviceUUID;
        this.connectionTimeoutMs = connectionTimeoutMs;
    }

    /** Takes the request that the auth info needs: the sign-up of its UUID, or the refresh of its tokens. */
    public void prepareToSendAuthRequest(GuestLoginAuthInfo authInfo) {
        requestType = authInfo.getRequestType();
        JSONObject body = new JSONObject();
        try {
            body.put("appId", authInfo.getStrAppID());
            body.put("UUID", authInfo.getStrUUID());
            // Only a refresh adds the MID and refresh token; every other type, 0 included, sends
            // just appId and UUID.
            if (requestType == 4098) {
                body.put("MID", authInfo.getStrMID());
                body.put("refreshToken", authInfo.getStrRefreshToken());
            }
        } catch (JSONException e) {
            // The body keeps whatever was put before the failure and is still attached and sent.
            Log.e(TAG, "could not build the request body", e);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Linegame-AppId", authInfo.getStrAppID());
        // String.valueOf turns a null device UUID into the text "null" instead of throwing.
        headers.put("X-Linegame-DeviceId", String.valueOf(commonDeviceUUID));
        params = new HttpReqParams();
        params.setHeaders(headers);
        params.setEntity(body.toString());
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        try {
            // Any type other than 4098 goes to the add-user path; with 4098 the URL is serverUrl
            // followed by /guest/refreshToken.
            String url = serverUrl + (requestType == 4098 ? PATH_REFRESH_TOKEN : PATH_ADD_USER);
            Log.d(TAG, "requestType:" + requestType + ", url:" + url);
            // SSL follows the URL scheme: it is true only when the URL starts with https.
            HttpResData res = new HttpManagerImpl().httpCallWithPOST(url, url.startsWith("https"),
                    connectionTimeoutMs / 1000, params);
            handler.sendMessage(handler.obtainMessage(requestType, res.getResCode(), 0, res.getResBody()));
        } finally {
            // Cleared in finally, so isRunning turns false even when the call or sendMessage
            // throws.
            running = false;
        }
    }
}
