/*
 * Bridges a Unity game to a native game SDK. Unity calls call_native with a JSON envelope, and the
 * method dispatches on serviceId either to a do* handler or to the generic NativeSDKCaller. Every
 * reply goes back through UnityPlayer.UnitySendMessage as a hand-built JSON string carrying
 * serviceId, status, registTime and RstMsg. doInit must run first because it creates the static
 * lgCoreAPI; until then each other handler except doAddListener replies with a failure status. The
 * unityPojo field holds the routing data of the latest request and is shared with the
 * lgCoreListener callbacks, while lifecycle hooks forward pause, resume, destroy and activity
 * results to lgCoreAPI and two flags carry a pending re-login between them. A static helper also
 * posts push notifications that open a deep link.
 */
package com.linecorp.lgunityplugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.lgapi.ext.CallByExternal;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGNpush;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.api.LGCoreAPIFactory;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreLanguage;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.MergeData;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgunityplugin.domain.AggregateInfoModel;
import com.linecorp.lgunityplugin.domain.NotiResult;
import com.linecorp.lgunityplugin.domain.SendMessageToUnityPojo;
import com.linecorp.lgunityplugin.nativeCaller.NativeSDKCaller;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import jp.quatenex.common.android.billing.google.GoogleConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UnityPlayerActivity so Unity hosts its player inside this activity, while the overrides
 * below also notify lgCoreAPI of lifecycle events and activity results.
 */
public class LGCSDKUnityPluginActivity extends UnityPlayerActivity {

    /**
     * Log tag for every log call in this class, including the static setNotification helper.
     */
    public static final String TAG = "LGCSDKUnityPluginActivity";

    /**
     * Source of notification ids for setNotification. Because it starts at 1 and is read with
     * incrementAndGet, the first notification gets id 2 and the next gets 3. Each posted
     * notification therefore has a distinct id and none replaces an earlier one while the process
     * lives. Being static and atomic, it is shared by all callers on any thread.
     */
    static AtomicInteger atomicInteger = new AtomicInteger(1);

    /**
     * Created in onCreate. It handles every serviceId that has no dedicated do* handler, and it
     * also handles getAggregatedInfo and setClientInfoToPush once those handlers have built their
     * request string.
     */
    private NativeSDKCaller nativeSDKCaller;

    /**
     * Class name handed to NativeSDKCaller together with CallByExternal.class when the caller is
     * built in onCreate.
     */
    private String packageName = "com.linecorp.lgcore.LGCore";
    /**
     * Static, so it outlives a single activity instance and is shared by all of them. It is null
     * until doInit succeeds, which is why each handler and lifecycle hook checks it first. A
     * second init request replaces it.
     */
    private static LGCoreAPI lgCoreAPI;
    /**
     * Set by the listener's onGameStart on a successful status. makeAggrReqStrFromReqStr compares
     * its verifyToken with the token Unity sends.
     */
    private LGLoginData lgLoginData = null;

    /**
     * Set true when the back key goes down or when the user leaves the activity. It is passed to
     * lgCoreAPI.pause in onPause, read by onActivityResult, and cleared again in onResume.
     */
    private boolean bShouldSccPaused = false;
    /**
     * Set by onActivityResult when the welcome view was cancelled after a leave while nobody is
     * authorized. onResume consumes it by clearing it and calling login once.
     */
    private boolean bShouldCallLoginAgain = false;

    /**
     * Service ids whose generic replies in call_native get an extra "isCache":true field; it is
     * filled in onCreate.
     */
    private Set<String> cacheSupportedAPISet = null;

    /**
     * Routing data of the most recent call_native request. Each request overwrites it, so later
     * replies and listener events go to the latest gameObjectName and callbackName. It is null
     * only before the first request, and in that case the listener falls back to a fixed Unity
     * object.
     */
    private SendMessageToUnityPojo unityPojo = null;

    /**
     * One Gson instance is reused for parsing request fields and for serialising SDK results and
     * models into RstMsg.
     */
    private Gson gson = new Gson();

    /**
     * Resets both flags, builds the native caller and builds the set of cache-capable ids.
     * lgCoreAPI is not created here; it is created only when Unity sends an init request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "=====[onCreate]===== is start.");
        super.onCreate(savedInstanceState);

        // make a default value
        bShouldSccPaused = false;
        bShouldCallLoginAgain = false;
        nativeSDKCaller = new NativeSDKCaller(packageName, CallByExternal.class);
        // Copied into a HashSet so the per-reply contains check in call_native does not scan the
        // array.
        cacheSupportedAPISet = new HashSet<>(Arrays.asList(LGCReservedAPIs.cacheSupportedAPIs));
        Log.d(TAG, "=====[onCreate]===== is ended. version:" + LGCReservedAPIs.getVersion());
    }

    /**
     * Entry point called from Unity with a JSON request; dispatches it by serviceId.
     */
    public void call_native(String aParam) {
        // Called from Unity with an envelope that must hold serviceId, gameObjectName,
        // callbackName, registTime (a long) and request, which is a string that handlers parse
        // again as JSON when they need fields. A missing key or malformed JSON raises
        // JSONException, which is only logged, so Unity gets no reply for that call. Example:
        // {"serviceId":"login","gameObjectName":"Net","callbackName":"OnRes","registTime":100,"request":"{}"}
        // reaches doLogin, and the reply echoes registTime 100.
        Log.d(TAG, "call_native - aParam : " + aParam);
        try {
            JSONObject jsonData = new JSONObject(aParam);
            String serviceId = jsonData.getString("serviceId");
            String gameObjectName = jsonData.getString("gameObjectName");
            String callbackName = jsonData.getString("callbackName");
            long registTime = jsonData.getLong("registTime");
            // Stored before the request body is parsed, so the next listener event is routed to
            // this request's callback even if a later step throws. registTime is kept as a string
            // and inserted unquoted into replies, so Unity reads it back as a JSON number.
            unityPojo = new SendMessageToUnityPojo(serviceId, gameObjectName, callbackName, String.valueOf(registTime));
            String request = jsonData.getString("request");
            Log.d(TAG, "request:" + request);

            // Services with a dedicated handler are checked first. Each of them reads its own
            // fields from request and sends its own reply.
            if ("init".equals(serviceId)) {
                Log.d(TAG, "init : " + aParam);

                JSONObject reqJson = new JSONObject(request);
                // All four keys must be present or the JSONException catch ends the call without a
                // reply. Empty values are checked later, in doInit.
                String appId = reqJson.getString("appId");
                String configKey = reqJson.getString("configKey");
                String connectionTimeout = reqJson.getString("connectionTimeout");
                String gcmProjectNumber = reqJson.getString("gcmProjectNumber");

                doInit(appId, configKey, connectionTimeout, gcmProjectNumber);
            } else if ("addListener".equals(serviceId)) {
                Log.d(TAG, "addListener : " + aParam);
                doAddListener();
            } else if ("getUILanguage".equals(serviceId)) {
                Log.d(TAG, "getUILanguage : " + aParam);
                doGetUILanguage();
            } else if ("setUILanguage".equals(serviceId)) {
                Log.d(TAG, "setUILanguage : " + aParam);
                JSONObject reqJson = new JSONObject(request);
                // languageType must be an int; doSetUILanguage maps it to an enum.
                int languageType = reqJson.getInt("languageType");

                doSetUILanguage(languageType);
            } else if ("login".equals(serviceId)) {
                Log.d(TAG, "login : " + aParam);
                doLogin();
            } else if ("loginWithoutView".equals(serviceId)) {
                JSONObject reqJson = new JSONObject(request);
                // isLine must be a JSON boolean, otherwise getBoolean throws and the call ends in
                // the catch below.
                boolean flag = reqJson.getBoolean("isLine");

                Log.d(TAG, "loginWithoutView : " + aParam);
                doLoginWithoutView(flag);
            } else if ("leadLineLogin".equals(serviceId)) {
                Log.d(TAG, "leadLineLogin : " + aParam);
                doLeadLineLogin();
            } else if ("deleteAuthInfo".equals(serviceId)) {
                JSONObject reqJson = new JSONObject(request);
                boolean flag = reqJson.getBoolean("isLine");

                Log.d(TAG, "deleteAuthInfo : " + aParam);
                doDeleteAuthInfo(flag);
            } else if ("getAggregatedInfo".equals(serviceId)) {
                Log.d(TAG, "getAggregatedInfo : " + request);
                doGetAggregatedInfo(request);
            } else if ("showNotice".equals(serviceId)) {
                JSONObject reqJson = new JSONObject(request);
                // requestToServer is passed through unchanged to showNotice; getNotice below reads
                // the same key.
                boolean flag = reqJson.getBoolean("requestToServer");

                Log.d(TAG, "showNotice : " + aParam);
                doShowNotice(flag);
            } else if ("getNotice".equals(serviceId)) {
                JSONObject reqJson = new JSONObject(request);
                boolean flag = reqJson.getBoolean("requestToServer");

                Log.d(TAG, "getNotice : " + aParam);
                doGetNotice(flag);
            } else if ("setLANLanguageCode".equals(serviceId)) {
                JSONObject reqJson = new JSONObject(request);
                String languageCode = reqJson.getString("languageCode");

                Log.d(TAG, "setLANLanguageCode : " + aParam);
                doSetLANLanguageCode(languageCode);
            } else if ("setClientInfoToPush".equals(serviceId)) {
                Log.d(TAG, "getRegistrationId : " + aParam);
                doSetClientInfoToPush();
            } else if ("getProductsInfo".equals(serviceId)) {
                JSONObject reqJson = new JSONObject(request);
                // The empty list only feeds the first log line. It is then replaced by the Gson
                // parse of products, a string holding a JSON array; for example,
                // ["gem100","gem500"] becomes a two-element list.
                List<String> reqProductIds = new ArrayList<>();
                Log.d(TAG, "getProductsInfo :" + request + ", [1] reqProductIds:" + reqProductIds.toString());
                // The anonymous TypeToken subclass keeps the generic type ArrayList<String> at
                // runtime, so Gson builds a list of strings rather than untyped objects.
                reqProductIds = gson.fromJson(reqJson.getString("products"), new TypeToken<ArrayList<String>>() {
                }.getType());
                Log.d(TAG, "getProductsInfo :" + request + ", [2] reqProductIds:" + reqProductIds.toString());

                doGetProductsInfo(reqProductIds);
            } else if ("getSubscriptionProductsInfo".equals(serviceId)) {
                JSONObject reqJson = new JSONObject(request);
                List<String> reqProductIds = new ArrayList<>();
                Log.d(TAG, "getSubscriptionProductsInfo :" + request + ", [1] reqProductIds:" + reqProductIds.toString());
                // Same parsing as getProductsInfo above, but the list goes to the subscription
                // handler.
                reqProductIds = gson.fromJson(reqJson.getString("products"), new TypeToken<ArrayList<String>>() {
                }.getType());
                Log.d(TAG, "getSubscriptionProductsInfo :" + request + ", [2] reqProductIds:" + reqProductIds.toString());

                doGetSubscriptionProductsInfo(reqProductIds);
            } else if ("getActiveSubscriptionProductsInfo".equals(serviceId)) {
                Log.d(TAG, "getActiveSubscriptionProductsInfo : " + aParam);
                doGetActiveSubscriptionProductsInfo();
            } else if ("setCacheExpirationTimeInterval".equals(serviceId)) {
                JSONObject reqJson = new JSONObject(request);
                String timeInterval = reqJson.getString("timeInterval");

                Log.d(TAG, "setCacheLifeTimeInterval : " + aParam);
                doSetCacheLifeTimeInterval(timeInterval);
            } else if ("sendMessage".equals(serviceId) || "setMyScore".equals(serviceId) || "sendPresent".equals(serviceId) || "acceptPresent".equals(serviceId)) {
                Log.d(TAG, "======serviceId[" + serviceId + "] proceed.");
                final Object result = nativeSDKCaller.callNativeSDK(lgCoreAPI, serviceId, request, unityPojo);

                if (result != null) {
                    String resultJsonStr = gson.toJson(result).toString();
                    Log.d(TAG, "======result(json):" + resultJsonStr);
                    Log.d(TAG, "======return will be sent by callback.");
                }
            } else {
                // Any other serviceId goes to NativeSDKCaller with the static lgCoreAPI, and the
                // result decides the reply. A null result counts as a void call and is reported as
                // success with an empty RstMsg object.
                final Object result = nativeSDKCaller.callNativeSDK(lgCoreAPI, serviceId, request, unityPojo);

                // The status starts as success and is lowered only by the getUserDefaultInfo check
                // below.
                int resultStatus = LGCoreStatus.STAT_SUCCESS.getCode().intValue();
                if (result == null) {
                    Log.d(TAG, "======serviceId[" + serviceId + " is void function] result:" + result);
                    UnityPlayer.UnitySendMessage(gameObjectName, callbackName, "{\"serviceId\":\"" + serviceId + "\",\"status\":" + resultStatus + ",\"registTime\":" + registTime + ",\"RstMsg\":" + new JSONObject().toString() + "}");
                } else {
                    // getUserDefaultInfo returns MergeData. If its error code is the expired
                    // access token code, the status becomes failure, yet the full result is still
                    // sent as RstMsg.
                    if ("getUserDefaultInfo".equals(serviceId)) {
                        MergeData mergeData = (MergeData) result;
                        if (mergeData.error().code().equals(LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode())) {
                            resultStatus = LGCoreStatus.STAT_FAILURE.getCode().intValue();
                        }
                    }

                    // Example: for a serviceId found in cacheSupportedAPISet with registTime 100,
                    // the message reads
                    // {"serviceId":"...","status":S,"registTime":100,"isCache":true,"RstMsg":{...}},
                    // where S is the status code and RstMsg is Gson's JSON of the result. Ids
                    // outside the set omit the isCache field.
                    String resultJsonObject = gson.toJson(result).toString();
                    Log.d(TAG, "======result:" + result);
                    Log.d(TAG, "======result(toString):" + result.toString());
                    Log.d(TAG, "======result(json):" + resultJsonObject);
                    UnityPlayer.UnitySendMessage(gameObjectName, callbackName, "{\"serviceId\":\"" + serviceId + "\",\"status\":" + resultStatus + ",\"registTime\":" + registTime + (cacheSupportedAPISet.contains(serviceId) ? ",\"isCache\":true" : "") + ",\"RstMsg\":" + convertEmoji(resultJsonObject) + "}");
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. Other runtime exceptions thrown by the handlers
            // or the native caller propagate out of call_native.
            Log.e(TAG, "[call_native] JSONException", e);
        }
    }

    /**
     * It will initialize LGCore-Unity-sdk.
     */
    private void doInit(String appId, String configKey, String connectionTimeout, String gcmProjectNumber) {
        // Replies failure with an empty RstMsg when appId, configKey or connectionTimeout is null
        // or empty. gcmProjectNumber is passed on even when it is empty.
        Log.d(TAG, "doInit. registTime: " + unityPojo.getRegistTime());
        Log.d(TAG, "doInit. appId: " + appId + ",configKey: " + configKey + ",connectionTimeout: " + connectionTimeout + ",gcmProjectNumber: " + gcmProjectNumber);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(configKey)
                || TextUtils.isEmpty(connectionTimeout)) {
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        // connectionTimeout must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException otherwise and call_native does not catch that. The activity is
        // passed as context, and lgCoreListener receives every later SDK event.
        lgCoreAPI = LGCoreAPIFactory.createInstance(LGCSDKUnityPluginActivity.this, appId,
                Integer.parseInt(connectionTimeout), configKey, gcmProjectNumber, lgCoreListener);

        // Core info is read from the LGCore singleton right after creation and returned to Unity
        // as Gson JSON in RstMsg.
        final LGCoreInfoModel lgCoreInfoModel = LGCore.getInstance().getLGCoreInfo();
        Log.i(TAG, "lgCoreAPI is created.");
        Log.i(TAG, "lgCoreInfoModel:" + lgCoreInfoModel.toString());
        Log.i(TAG, "appId:" + lgCoreInfoModel.appId());

        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(gson.toJson(lgCoreInfoModel)).toString() + "}");
    }

    /**
     * Add listener.
     * do nothing in this case.
     */
    private void doAddListener() {
        // The listener is already bound in doInit, so this only acknowledges with success. It
        // skips the lgCoreAPI null check that the other handlers perform.
        Log.i(TAG, "doAddListener is called(Do nothing!).");
        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    /**
     * Get UI language.
     */
    private void doGetUILanguage() {
        // Same guard as the other handlers: without a prior init, it replies failure with {} as
        // RstMsg and stops.
        if (lgCoreAPI == null) {
            Log.e(TAG, "doGetUILanguage. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }


        Log.d(TAG, "doGetUILanguage. registTime: " + unityPojo.getRegistTime());

        final LGCoreLanguage uiLanguageType = lgCoreAPI.getUILanguage();
        Log.d(TAG, "doGetUILanguage. uiLanguageType: " + uiLanguageType);

        // Reply payload example: a language whose code is 2 gives RstMsg {"languageType":2}. If
        // the put fails, the object stays empty and success is still sent.
        JSONObject rstJsonObj = new JSONObject();
        try {
            rstJsonObj.put("languageType", uiLanguageType.getCode());
        } catch (JSONException e) {
            Log.e(TAG, "abnormal input data to make getUILanguage return json object.");
        }

        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(rstJsonObj.toString()).toString() + "}");
    }

    /**
     * Set the UI language.
     */
    private void doSetUILanguage(int languageType) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doSetUILanguage. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doSetUILanguage. registTime: " + unityPojo.getRegistTime());

        // The int from Unity is mapped with LGCoreLanguage.from before it is applied, and the
        // reply does not echo the language.
        final LGCoreLanguage responseUILanguage = LGCoreLanguage.from(languageType);
        lgCoreAPI.setUILanguage(responseUILanguage);

        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    /**
     * Do login.
     */
    private void doLogin() {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doLogin. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doLogin. registTime: " + unityPojo.getRegistTime());
        // The success reply only confirms that the login call was made and carries no login data.
        // Login data reaches Unity through the listener's onGameStart.
        lgCoreAPI.login(LGCSDKUnityPluginActivity.this);
        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    /**
     * Do login without view.
     */
    private void doLoginWithoutView(boolean isLine) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doLoginWithoutView. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doLoginWithoutView. isLine :" + isLine + ", " + "registTime: " + unityPojo.getRegistTime());
        // Like doLogin, but isLine is passed on to loginWithoutView; the reply again carries an
        // empty RstMsg.
        lgCoreAPI.loginWithoutView(LGCSDKUnityPluginActivity.this, isLine);
        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    /**
     * Do lead line app login.
     */
    private void doLeadLineLogin() {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doLeadLineLogin. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doLeadLineLogin. registTime: " + unityPojo.getRegistTime());
        // As with the other login handlers, success here only reports that leadLineLogin was
        // called.
        lgCoreAPI.leadLineLogin(LGCSDKUnityPluginActivity.this);
        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    /**
     * Delete auth info and send isLine as the response value.
     */
    private void doDeleteAuthInfo(boolean isLine) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doDeleteAuthInfo. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doDeleteAuthInfo. registTime: " + unityPojo.getRegistTime());
        // After deleteAuthInfo the flag is echoed back; for example, isLine true gives RstMsg
        // {"isLine":true}.
        lgCoreAPI.deleteAuthInfo(isLine);

        Map<String, Boolean> baseMap = new HashMap<>();
        baseMap.put("isLine", isLine);

        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(gson.toJson(baseMap)).toString() + "}");
    }

    /**
     * Make aggregate request string from the request string.
     * Returns an empty string when the request is not usable.
     */
    private String makeAggrReqStrFromReqStr(String request) {
        // Turns Unity's request JSON, parsed into AggregateInfoModel, into the JSON of an
        // LGAggregateRequest. An empty return tells doGetAggregatedInfo to reply failure. That
        // happens when aggregateCommandOption is null or empty, or when verify is requested and
        // both tokens exist but differ.
        String arregateRequestStr;
        LGAggregateRequest lgAggregateRequest;

        Log.d(TAG, "makeAggregateRequestModelStr:" + request);

        AggregateInfoModel aggregateInfoModel = gson.fromJson(request, AggregateInfoModel.class);
        if (TextUtils.isEmpty(aggregateInfoModel.getAggregateCommandOption())) {
            Log.e(TAG, "getAggrecateCommandOption is empty!!");
            return "";
        }

        Log.d(TAG, "aggregateInfoModel:" + aggregateInfoModel.toString());

        // Options form a comma-separated list matched exactly, so spaces around commas stop an
        // option from matching. The set drops duplicates, and the with* calls below always run in
        // this fixed order rather than the order Unity gives.
        Set<String> aggregateCommandOptions = new HashSet<>(Arrays.asList(aggregateInfoModel.getAggregateCommandOption().split(",")));

        // make lgAggregateRequest
        Log.i(TAG, ">>>>>> check txid:" + aggregateInfoModel.getTxid());
        // The request always carries txid. Each matching option then chains one more with* call,
        // and the code keeps the returned request.
        lgAggregateRequest = new LGAggregateRequest().withTxid(aggregateInfoModel.getTxid());
        // Verify is added only when Unity's token, the stored login data and its token are all
        // present and equal. If any of them is missing, the verify part is skipped silently and
        // the rest is still built.
        if (aggregateCommandOptions.contains("verify")) {
            Log.i(TAG, ">>>>>> check contains(verify)");
            // compare AggregateInfoModel:verifyToken and LGLoginData:verifyToken
            if (!TextUtils.isEmpty(aggregateInfoModel.getVerifyToken()) && lgLoginData != null && !TextUtils.isEmpty(lgLoginData.verifyToken())) {
                // compare the two values.
                if (!aggregateInfoModel.getVerifyToken().equals(lgLoginData.verifyToken())) {
                    Log.e(TAG, "Different verifyToken!!");
                    Log.d(TAG, "lgLoginData.verifyToken():" + lgLoginData.verifyToken());
                    Log.d(TAG, "aggregateInfoModel.getVerifyToken():" + aggregateInfoModel.getVerifyToken());
                    return "";
                } else {
                    Log.d(TAG, "Same verifyToken");
                    lgAggregateRequest = lgAggregateRequest.withVerify();
                }
            }
        }
        if (aggregateCommandOptions.contains("getScore")) {
            Log.i(TAG, ">>>>>> check contains(getScore)");
            // getScore wraps the single factor in a one-element list; for example, factor 5 gives
            // withMyScore([5]).
            List<Integer> factorIds = new ArrayList<>();
            factorIds.add(aggregateInfoModel.getFactor());
            lgAggregateRequest = lgAggregateRequest.withMyScore(factorIds);
        }
        if (aggregateCommandOptions.contains("getScores")) {
            Log.i(TAG, ">>>>>> check contains(getScores)");
            // getScores and getPrevScores share factor, start and display, so both use the same
            // paging when requested together. The two friends options likewise share start and
            // display.
            lgAggregateRequest = lgAggregateRequest.withRanking(aggregateInfoModel.getFactor(), aggregateInfoModel.getStart(), aggregateInfoModel.getDisplay());
        }
        if (aggregateCommandOptions.contains("getPrevScores")) {
            Log.i(TAG, ">>>>>> check contains(getPrevScores)");
            lgAggregateRequest = lgAggregateRequest.withPrevRanking(aggregateInfoModel.getFactor(), aggregateInfoModel.getStart(), aggregateInfoModel.getDisplay());
        }
        if (aggregateCommandOptions.contains("getRankingMeta")) {
            Log.i(TAG, ">>>>>> check contains(getRankingMeta)");
            lgAggregateRequest = lgAggregateRequest.withRankingMeta();
        }
        if (aggregateCommandOptions.contains("getPendingCount")) {
            Log.i(TAG, ">>>>>> check contains(getPendingCount)");
            lgAggregateRequest = lgAggregateRequest.withPresentPendingCount();
        }
        if (aggregateCommandOptions.contains("getPresentMeta")) {
            Log.i(TAG, ">>>>>> check contains(getPresentMeta)");
            lgAggregateRequest = lgAggregateRequest.withPresentMeta(aggregateInfoModel.getContentId());
        }
        if (aggregateCommandOptions.contains("getProfile")) {
            Log.i(TAG, ">>>>>> check contains(getProfile)");
            lgAggregateRequest = lgAggregateRequest.withProfile();
        }
        if (aggregateCommandOptions.contains("getFriends")) {
            Log.i(TAG, ">>>>>> check contains(getFriends)");
            lgAggregateRequest = lgAggregateRequest.withFriends(aggregateInfoModel.getStart(), aggregateInfoModel.getDisplay());
        }
        if (aggregateCommandOptions.contains("getChannelFriends")) {
            Log.i(TAG, ">>>>>> check contains(getChannelFriends)");
            lgAggregateRequest = lgAggregateRequest.withSameChannelFriends(aggregateInfoModel.getStart(), aggregateInfoModel.getDisplay());
        }

        // Example: options "getScore,getFriends" with factor 5, start 1 and display 20 produce
        // withTxid, then withMyScore([5]), then withFriends(1, 20), then this JSON.
        arregateRequestStr = lgAggregateRequest.toJson();
        Log.i(TAG, "arregateRequestStr length:" + arregateRequestStr.length());

        return arregateRequestStr;
    }

    /**
     * Get aggregated information.
     */
    private void doGetAggregatedInfo(String request) {
        // The aggregate JSON is built first, and only then is the SDK called through
        // NativeSDKCaller under the name getAggregatedInfo. A missing lgCoreAPI, an empty request
        // string and a null result all reply failure with {}.
        if (lgCoreAPI == null) {
            Log.e(TAG, "doGetAggregatedInfo. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doGetAggregatedInfo. registTime: " + unityPojo.getRegistTime());

        String aggregateRequestStr = makeAggrReqStrFromReqStr(request);
        if (TextUtils.isEmpty(aggregateRequestStr)) {
            Log.e(TAG, "doGetAggregatedInfo. arregateRequestStr is empty!");
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.i(TAG, "doGetAggregatedInfo. arregateRequestStr length:" + aggregateRequestStr.length());

        final Object result = nativeSDKCaller.callNativeSDK(lgCoreAPI, "getAggregatedInfo", aggregateRequestStr, unityPojo);
        Log.i(TAG, "doGetAggregatedInfo. result:" + result);
        if (result == null) {
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        // The result is treated as MergeData. An expired-token error code sends failure with only
        // the error as RstMsg, and any other code sends success with the whole result. Both
        // replies carry "isCache":true.
        InnerResError error = ((MergeData) result).error();

        if (error.code().equals(LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode())) {
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"isCache\":true,\"RstMsg\":" + convertEmoji(gson.toJson(error)).toString() + "}");
        } else {
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"isCache\":true,\"RstMsg\":" + convertEmoji(gson.toJson(result)).toString() + "}");
        }
    }

    /**
     * Show the notice.
     */
    private void doShowNotice(boolean requestToServer) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doShowNotice. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doShowNotice. registTime: " + unityPojo.getRegistTime());
        // The success reply is sent right after showNotice is called and carries an empty RstMsg.
        lgCoreAPI.showNotice(requestToServer);
        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    /**
     * Get the notice.
     */
    private void doGetNotice(boolean requestToServer) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doGetNotice. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doGetNotice. registTime: " + unityPojo.getRegistTime());
        // The notice itself is not in this reply, whose RstMsg is an empty object.
        lgCoreAPI.getNotice(requestToServer);
        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    /**
     * Set the language code.
     */
    private void doSetLANLanguageCode(String languageCode) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doSetLANLanguageCode. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doSetLANLanguageCode. registTime: " + unityPojo.getRegistTime());
        // The language code string goes to the SDK unchanged.
        lgCoreAPI.setLANLanguageCode(languageCode);
        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    /**
     * Set client information to push.
     */
    private void doSetClientInfoToPush() {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doSetClientInfoToPush. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        // use setClientInfoToPush of nativeSDKCaller class
        LGPushRegisterModel lgPushRegisterModel = LGPushRegisterModel.create(LGNpush.getNPushDeviceId());
        Log.i(TAG, "lgPushRegisterModel:" + gson.toJson(lgPushRegisterModel));

        // The registration model wraps the push device id from LGNpush and is serialised as the
        // request string. The reply reports success whatever the result is, with Gson's JSON of
        // the result as RstMsg, which is the text null when the result is null.
        final Object result = nativeSDKCaller.callNativeSDK(lgCoreAPI, "setClientInfoToPush", gson.toJson(lgPushRegisterModel), unityPojo);

        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(gson.toJson(result)).toString() + "}");
    }

    /**
     * Get products information.
     */
    private void doGetProductsInfo(List<String> productIds) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doGetProductsInfo. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doGetProductsInfo. registTime: " + unityPojo.getRegistTime());

        // This empty list serves only as the [] RstMsg of the failure reply below.
        List list = new ArrayList<>();

        // An empty id list replies failure with RstMsg [] without calling the SDK. Otherwise the
        // SDK's list is serialised as a JSON array in a success reply.
        if (productIds.size() == 0) {
            Log.e(TAG, "doGetProductsInfo. reqProductIds is empty!");
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(gson.toJson(list)).toString() + "}");
            return;
        }

        Log.i(TAG, "doGetProductsInfo. reqProductIds:" + productIds.toString());

        List infoResult = lgCoreAPI.getProductsInfo(productIds);

        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(gson.toJson(infoResult)).toString() + "}");
    }

    /**
     * Get subscription products information.
     */
    private void doGetSubscriptionProductsInfo(List<String> productIds) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doGetSubscriptionProductsInfo. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doGetSubscriptionProductsInfo. registTime: " + unityPojo.getRegistTime());

        List list = new ArrayList<>();

        // Same empty-list rule as doGetProductsInfo: no ids means failure with [] and no SDK call.
        if (productIds.size() == 0) {
            Log.e(TAG, "doGetSubscriptionProductsInfo. reqProductIds is empty!");
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(gson.toJson(list)).toString() + "}");
            return;
        }

        Log.i(TAG, "doGetSubscriptionProductsInfo. reqProductIds:" + productIds.toString());

        List infoResult = lgCoreAPI.getSubscriptionProductsInfo(productIds);

        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(gson.toJson(infoResult)).toString() + "}");
    }

    /**
     * Get active subscription products information.
     */
    private void doGetActiveSubscriptionProductsInfo() {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doGetActiveSubscriptionProductsInfo. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doGetActiveSubscriptionProductsInfo. registTime: " + unityPojo.getRegistTime());

        List<String> resultObject = new ArrayList<>();
        // Takes no ids; whatever list the SDK returns is sent as a JSON array in a success reply.
        List infoResult = lgCoreAPI.getActiveSubscriptionProductsInfo();

        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(gson.toJson(infoResult)).toString() + "}");
    }

    /**
     * Set CacheLifeTimeInterval and send it as a response.
     */
    private void doSetCacheLifeTimeInterval(String timeInterval) {
        if (lgCoreAPI == null) {
            Log.e(TAG, "doSetCacheLifeTimeInterval. Do nothing! lgCoreAPI is empty." + unityPojo.getRegistTime());
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_FAILURE.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
            return;
        }

        Log.d(TAG, "doSetCacheLifeTimeInterval. registTime: " + unityPojo.getRegistTime());
        // timeInterval arrives as a string and must parse as a long. Long.parseLong throws
        // NumberFormatException otherwise, and call_native does not catch that.
        lgCoreAPI.setCacheLifeTimeInterval(Long.parseLong(timeInterval));
        UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + unityPojo.getServiceId() + "\",\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + new JSONObject().toString() + "}");
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart is started.");
        super.onStart();
        Log.d(TAG, "onStart is ended. lgCoreAPI:" + lgCoreAPI);
    }

    @Override
    protected void onPause() {
        // super runs first. The flag tells pause whether the back key or leaving the activity
        // preceded this pause, and nothing is forwarded without lgCoreAPI.
        super.onPause();
        Log.d(TAG, "onPause is started.");
        if (lgCoreAPI == null) {
            Log.e(TAG, "onPause. Do nothing! lgCoreAPI is empty.");
            return;
        }

        lgCoreAPI.pause(this, bShouldSccPaused);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only logs. A pending login in bShouldCallLoginAgain is acted on in onResume, which
        // follows onRestart.
        Log.d(TAG, "onRestart is started. lgCoreAPI:" + lgCoreAPI);
        Log.i(TAG, "onRestart. bShouldCallLoginAgain:" + bShouldCallLoginAgain);
        Log.d(TAG, "=====[onRestart]===== is ended. version:" + LGCReservedAPIs.getVersion());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "keyCode:" + keyCode);

        // Only the down action of the back key sets the flag, and the event is always passed on to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            bShouldSccPaused = true;
            Log.d(TAG, "onKeyDown. keyCode(back):" + keyCode + ", bShouldSccPaused:" + bShouldSccPaused);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d(TAG, "onUserLeaveHint is started. bShouldSccPaused:" + bShouldSccPaused);

        // When Android reports that the user is leaving the activity, the pause is marked the same
        // way as for the back key. The flag only turns on here, never off.
        if (!bShouldSccPaused) {
            bShouldSccPaused = true;
            Log.d(TAG, "set bShouldSccPaused:" + bShouldSccPaused);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume is started. bShouldSccPaused:" + bShouldSccPaused);
        // The flag is cleared before the null check, so it resets even without lgCoreAPI. Its
        // value has already reached pause in onPause and onActivityResult, which Android calls
        // before onResume.
        if (bShouldSccPaused) {
            // change bSccPauseStatus, here
            bShouldSccPaused = false;
        }

        if (lgCoreAPI == null) {
            Log.e(TAG, "onResume. Do nothing! lgCoreAPI is empty.");
            return;
        }

        // resume runs before any repeated login. The flag is cleared before login is called, so
        // one cancelled welcome view triggers at most one extra login.
        lgCoreAPI.resume(this);
        if (bShouldCallLoginAgain) {
            // remove status
            bShouldCallLoginAgain = false;

            Log.d(TAG, "Do login and change bShouldCallLoginAgain status to :" + bShouldCallLoginAgain);
            // call login
            lgCoreAPI.login(LGCSDKUnityPluginActivity.this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop is started.");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy is started.");
        // dispose runs before super.onDestroy. When lgCoreAPI is null, super is still called
        // before returning.
        if (lgCoreAPI == null) {
            Log.e(TAG, "onDestroy. Do nothing! lgCoreAPI is empty.");
            super.onDestroy();
            return;
        }

        lgCoreAPI.dispose();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult is called. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        // Purchase results go to sendBillingResult when the request code matches
        // GoogleConfig.requestCodePurchase. Results for the welcome view request code drive the
        // re-login decision, and any other code is only logged.
        if (requestCode == GoogleConfig.requestCodePurchase) {
            if (lgCoreAPI == null) {
                Log.e(TAG, "onActivityResult. Do nothing! lgCoreAPI is empty.");
                return;
            }
            lgCoreAPI.sendBillingResult(requestCode, resultCode, data);
        } else if (requestCode == LGCoreActivityResult.WELCOME_VIEW_RET.getCode()) {
            Log.i(TAG, "check previous status. bShouldSccPaused:" + bShouldSccPaused);

            // A cancelled welcome view, while bShouldSccPaused is set, LGCore exists and the
            // authorization state is 0, marks a login to repeat in the next onResume. RESULT_OK is
            // only logged.
            if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "WelcomeView/TermView activity was deleted by home key action.");
                if (bShouldSccPaused) {
                    Log.d(TAG, "The user pushed home key on welcomeView activity.");
                    if (LGCore.getInstance() != null && LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAuthorizationState() == 0) {
                        bShouldCallLoginAgain = true;
                        Log.i(TAG, "No login status. bShouldCallLoginAgain:" + bShouldCallLoginAgain);
                    }
                }
            } else if (resultCode == RESULT_OK) {
                Log.i(TAG, "WelcomeView/TermView activity was finished by the user action(push back key or agreement button.");
            }
        }
    }

    /**
     * Empty body: calling this overload posts no notification.
     */
    @Deprecated
    public static void setNotification(NotiResult parseData, Context context) {

    }

    public static void setNotification(Context context, Intent intent, String contents) {

        // Acquires a full wake lock that also turns the screen on. The 5000 ms timeout releases it
        // automatically, so no release call follows.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "NPush_GCM_Unity");
        wakeLock.acquire(5000);

        // Identifier for the specified log (trackId)
        String trackId = "";

        // trackId is read from the top level of the extras first, then from the nested gcm_bundle.
        // With no intent or no extras it stays empty, and when the key is absent in both places it
        // becomes null.
        if (intent != null && intent.getExtras() != null && intent.getExtras().toString().length() > 0) {
            trackId = intent.getExtras().getString("trackId");
            if (trackId == null) {
                Bundle bundle = intent.getExtras().getBundle("gcm_bundle");
                if (bundle != null) {
                    trackId = bundle.getString("trackId");
                }
            }
        }

        LGCoreUtil.getInstance().loadProperties(context.getApplicationContext().getAssets());
        String appId = LGCoreUtil.getInstance().getProperty("appId", "LGSDKTEST");
        String basicDeeplink = appId + "://?trtype=push&trid=";

        String title = LGCoreUtil.getInstance().getProperty("push.title", "");
        Log.d(TAG, " title:" + title);
        Log.d(TAG, "uriPath:" + basicDeeplink);
        Log.d(TAG, "payload:" + contents);
        Log.d(TAG, "trackId:" + trackId);

        Intent badgeIntent = new Intent(Intent.ACTION_VIEW);
        badgeIntent.setData(Uri.parse(basicDeeplink + trackId));
        // Tapping the notification fires ACTION_VIEW for that deep link. PendingIntents with equal
        // intents, including the data URI, are shared, and FLAG_UPDATE_CURRENT updates an existing
        // one instead of adding another.
        PendingIntent pending = PendingIntent.getActivity(context, 0, badgeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The single-argument builder is used below Android O. From O on it is replaced by a
        // builder bound to the channel whose id is appId.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The channel takes the title read from properties before the app_name fallback below, so
        // an empty push.title leaves the channel name empty. Creating a channel whose id already
        // exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //set notification channel (for Android-O)
            NotificationChannel notificationChannel = new NotificationChannel(appId, title, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(context, appId);
        }

        Resources res = context.getResources();

        Log.d(TAG, context.getPackageName() + ":drawable/ic_stat");
        Log.d(TAG, " check title:" + title);
        // An empty push.title falls back to the app's app_name string resource, which then serves
        // as both ticker and content title.
        if (title.isEmpty()) {
            title = context.getString(res.getIdentifier("app_name", "string", context.getPackageName()));
            Log.d(TAG, " re-set title:" + title);
        }

        // The small icon is looked up by name as drawable/ic_stat in the app's own package, so the
        // app must ship that resource.
        builder.setSmallIcon(res.getIdentifier(context.getPackageName() + ":drawable/ic_stat", null, null));
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setNumber(99);

        builder.setContentTitle(title);
        // BigTextStyle shows the full contents when the notification is expanded, and auto-cancel
        // removes it once tapped.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(contents));
        builder.setContentText(contents);
        builder.setContentIntent(pending);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);

        // Each post uses the next id from atomicInteger, so notifications stack instead of
        // replacing one another.
        mNotificationManager.notify(atomicInteger.incrementAndGet(), builder.build());

    }

    // Returns the input unchanged.
    private String convertEmoji(String emoji) {
        // Every reply payload in this class passes through here, so a change in this method
        // applies to all RstMsg bodies at once.
        return emoji;
    }


    /**
     * Bound to lgCoreAPI in doInit. Its callbacks push SDK events to Unity without a matching
     * call_native request and reuse the routing of the latest one.
     */
    private LGCoreListener lgCoreListener = new LGCoreListener() {

        private void sendMessageToUnity(String serviceId, String command, int status, String RstMsg) {
            // With a stored request, events go to its gameObjectName and callbackName, but they
            // carry their own serviceId and that request's old registTime. Before any request they
            // go to LGUnityGameObject.callbackProcess, stamped with the current time in
            // milliseconds. command is inserted unquoted, so a value such as 3 reads as the JSON
            // number 3.
            if (unityPojo != null) {
                Log.i(TAG, "sendMessageToUnity[0] is called. serviceId:" + serviceId + "," + "command:" + command + ", status:" + status);
                UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), "{\"serviceId\":\"" + serviceId + "\",\"command\":" + command + ",\"status\":" + status + ",\"registTime\":" + unityPojo.getRegistTime() + ",\"RstMsg\":" + convertEmoji(RstMsg) + "}");
            } else {
                Log.i(TAG, "sendMessageToUnity[1] is called. serviceId:" + serviceId + "," + "command:" + command + ", status:" + status);
                UnityPlayer.UnitySendMessage("LGUnityGameObject", "callbackProcess", "{\"serviceId\":\"" + serviceId + "\",\"command\":" + command + ",\"status\":" + status + ",\"registTime\":" + System.currentTimeMillis() + ",\"RstMsg\":" + convertEmoji(RstMsg) + "}");
            }
        }

        private void sendMessageToUnityWhenCommonMethod(String serviceId, int command, int status, JSONObject failureMsg, JSONObject successMsg) {
            // Chooses which of the two SDK messages becomes RstMsg by comparing status with the
            // success code; the other object is not read.
            if (status == LGCoreStatus.STAT_SUCCESS.getCode()) {
                Log.i(TAG, "sendMessageToUnityWhenCommonMethod[0][SUCCESS] is called. serviceId:" + serviceId + "," + "command:" + command + ", status:" + status);
                sendMessageToUnity(serviceId, String.valueOf(command), status, successMsg.toString());
            } else {
                Log.i(TAG, "sendMessageToUnityWhenCommonMethod[1][FAILURE] is called. serviceId:" + serviceId + "," + "command:" + command + ", status:" + status);
                sendMessageToUnity(serviceId, String.valueOf(command), status, failureMsg.toString());
            }
        }

        @Override
        public void onGameStart(int command, int status, LGLoginData data) {
            Log.e(TAG, "onGameStart is called. command:" + command + ", status:" + status);
            JSONObject jsonObject = null;

            // Only a success status stores the login data and builds a payload. Any other status
            // sends {} as RstMsg.
            if (status == LGCoreStatus.STAT_SUCCESS.getCode()) {
                Log.d(TAG, "Get login data. data(profile):" + data.profile());
                Log.d(TAG, "Get login data. data:" + data);

                if (data != null) {
                    Log.d(TAG, "mid:" + data.profile().mid);
                    Log.d(TAG, "verifyToken:" + data.verifyToken());
                }

                // Kept for the verifyToken comparison in makeAggrReqStrFromReqStr, until a later
                // successful onGameStart replaces it.
                lgLoginData = data;

                Log.i(TAG, "================== data:" + lgLoginData.profile());
                try {
                    // The whole data object is serialised with Gson, then the profile key is
                    // overwritten with a JSONObject made by serialising the profile on its own, so
                    // RstMsg holds profile as a nested object.
                    jsonObject = new JSONObject(gson.toJson(data));
                    Log.i(TAG, "================== data[2]:" + jsonObject.toString() + ", ------- profile(json):" + gson.toJson(data.profile()));
                    jsonObject.put("profile", new JSONObject(gson.toJson(data.profile())));

                } catch (JSONException e) {
                    Log.e(TAG, "abnormal input data is came from LGCore.");
                }

                Log.i(TAG, "================== data[3]:" + jsonObject.toString());
            }

            Log.i(TAG, "check data:" + gson.toJson(data).toString());
            // When building the JSON failed, jsonObject can still be null, and {} is sent instead.
            sendMessageToUnity("onGameStart", String.valueOf(command), status, jsonObject != null ? jsonObject.toString() : new JSONObject().toString());
        }

        @Override
        public void onGamePause(int command, int status, JSONObject failureMsg, JSONObject successMsg) {
            Log.e(TAG, "onGamePause is called. command:" + command + ", status:" + status);
            // This and the following callbacks only tag the event with their own serviceId and
            // forward it through sendMessageToUnityWhenCommonMethod.
            sendMessageToUnityWhenCommonMethod("onGamePause", command, status, failureMsg, successMsg);
        }

        @Override
        public void onGameResume(int command, int status, JSONObject failureMsg, JSONObject successMsg) {
            Log.e(TAG, "onGameResume is called. command:" + command + ", status:" + status);
            sendMessageToUnityWhenCommonMethod("onGameResume", command, status, failureMsg, successMsg);
        }

        @Override
        public void onGameRestart(int command, int status, JSONObject failureMsg, JSONObject successMsg) {
            Log.e(TAG, "onGameRestart is called. command:" + command + ", status:" + status);
            sendMessageToUnityWhenCommonMethod("onGameRestart", command, status, failureMsg, successMsg);
        }

        @Override
        public void onGameExit(int command, int status, JSONObject failureMsg, JSONObject successMsg) {
            Log.e(TAG, "onGameExit is called. command:" + command + ", status:" + status);
            sendMessageToUnityWhenCommonMethod("onGameExit", command, status, failureMsg, successMsg);
        }

        @Override
        public void onInAppBillingResult(int command, int status, JSONObject failureMsg, JSONObject successMsg) {
            Log.e(TAG, "onInAppBillingResult is called. command:" + command);
            sendMessageToUnityWhenCommonMethod("onInAppBillingResult", command, status, failureMsg, successMsg);
        }

        @Override
        public void onNoticeResult(int command, int status, JSONObject failureMsg, JSONObject successMsg) {
            Log.e(TAG, "onNoticeResult is called. command:" + command);
            sendMessageToUnityWhenCommonMethod("onNoticeResult", command, status, failureMsg, successMsg);
        }

    };
}
