/*
 * Exposes static entry points for Unity that forward to PromotionManager's shared instance, always
 * passing UnityPlayer.currentActivity as the context. The asynchronous calls take an int key.
 * Unless the key is -1, their results are wrapped in JSON that carries the key and are sent to one
 * Unity GameObject through UnitySendMessage, with a separate method name for each kind of event.
 * This lets the Unity side match each reply to its pending request. When a callback object is
 * finalized, it sends a remove-callback message with the same key. The register methods instead
 * return a JSON status string directly.
 */
package com.linecorp.pion.promotion.unity;

import android.net.Uri;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.PromotionStatusCallback;
import com.linecorp.pion.promotion.callback.TriggerCallback;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.internal.channel.WebUIEventHandlerProxy;
import com.linecorp.pion.promotion.internal.exception.WebUIEventProxyCreationFailException;
import com.linecorp.pion.promotion.internal.util.JsonHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionBridge {
  /**
   * Every UnitySendMessage call targets the Unity GameObject with this name, so the name must
   * match the object in the running scene.
   */
  private static final String UnityGameObjectName = "LineCorpPionPromotionUnitySDK";
  private static final String UnityInitializeSuccessMethodName = "sendInitializeSuccessMessage";
  private static final String UnityInitializeErrorMethodName = "sendInitializeErrorMessage";
  private static final String UnityTriggerMessageMethodName = "sendTriggerMessageMessage";
  private static final String UnityTriggerErrorMethodName = "sendTriggerErrorMessage";
  private static final String UnityPromotionStatusSuccessMethodName = "sendPromotionStatusSuccessMessage";
  private static final String UnityPromotionStatusErrorMethodName = "sendPromotionStatusErrorMessage";
  /**
   * Each callback sends this from finalize, so the Unity side can drop the handler stored under
   * that key.
   */
  private static final String UnityRemoveCallbackMethodName = "sendRemoveCallbackMessage";

  private static final String KEY = "key";
  private static final String CODE = "code";
  private static final String MESSAGE = "message";
  private static final String SUCCESS = "success";
  private static final String VALUE = "value";
  /**
   * Fixed fallback returned when building a result object throws. Here "success" is the string
   * "false", while normal results carry a boolean.
   */
  private static final String JSON_ERROR_STRING = "{ \"success\": \"false\", \"message\": \"unable to construct JSON result\" }";
  private static final String TAG = "PION_PromotionBridge";

  public static void initialize(
          String appId,
          String appVersion,
          String userKey,
          String phase,
          final int key
  ) {
    InitializeCallback initializeCallback;
    // A key of -1 means the caller wants no reply, so no callback object is built and the manager
    // receives null.
    if (key != -1) {
      initializeCallback = new InitializeCallback() {
        @Override
        public void onInitializeSuccess() {
          JSONObject jsonObject = new JSONObject();
          try {
            // The key is echoed back so that Unity can route the message to the request that
            // started it.
            jsonObject.put(KEY, key);
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityInitializeSuccessMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from onInitializeSuccess: " + ex);
          }
        }

        @Override
        public void onInitializeError(int resultCode, String errorMessage) {
          JSONObject jsonObject = new JSONObject();
          try {
            jsonObject.put(KEY, key);
            jsonObject.put(CODE, resultCode);
            jsonObject.put(MESSAGE, errorMessage);
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityInitializeErrorMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from onInitializeError: " + ex);
          }
        }

        @Override
        protected void finalize() throws Throwable {
          Log.d(TAG, "initialize callback finalized");
          JSONObject jsonObject = new JSONObject();
          try {
            jsonObject.put(KEY, key);
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityRemoveCallbackMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from finalize: " + ex);
          }
        }
      };
    } else {
      // initializeCallback is no-op
      initializeCallback = null;
    }

    // Promotion.Phase.valueOf needs the exact constant name: it is case-sensitive and throws
    // IllegalArgumentException for an unknown name or NullPointerException for null. Either
    // exception is thrown before initialize is ever called.
    PromotionManager.sharedInstance().initialize(
            UnityPlayer.currentActivity,
            appId,
            appVersion,
            userKey,
            Promotion.Phase.valueOf(phase),
            initializeCallback
    );
  }

  public static void triggerChannel(
          String placement,
          String language,
          final int key
  ) {
    TriggerCallback triggerCallback;
    // Uses the same key scheme as initialize. Trigger messages and trigger errors reach separate
    // Unity methods, and both carry the code and the message.
    if (key != -1) {
      triggerCallback = new TriggerCallback() {
        @Override
        public void onTriggerMessage(int resultCode, String message) {
          JSONObject jsonObject = new JSONObject();
          try {
            jsonObject.put(KEY, key);
            jsonObject.put(CODE, resultCode);
            jsonObject.put(MESSAGE, message);
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityTriggerMessageMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from onTriggerMessage: " + ex);
          }
        }

        @Override
        public void onTriggerError(int resultCode, String errorMessage) {
          JSONObject jsonObject = new JSONObject();
          try {
            jsonObject.put(KEY, key);
            jsonObject.put(CODE, resultCode);
            jsonObject.put(MESSAGE, errorMessage);
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityTriggerErrorMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from onTriggerError: " + ex);
          }
        }

        @Override
        protected void finalize() throws Throwable {
          Log.d(TAG, "trigger callback finalized");
          JSONObject jsonObject = new JSONObject();
          try {
            jsonObject.put(KEY, key);
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityRemoveCallbackMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from finalize: " + ex);
          }
        }
      };
    } else {
      // triggerCallback is no-op
      triggerCallback = null;
    }

    PromotionManager.sharedInstance().triggerChannel(
            UnityPlayer.currentActivity,
            placement,
            language,
            triggerCallback
    );
  }

  public static void getPromotionStatus(
          String placement,
          String language,
          final int key
  ) {
    PromotionStatusCallback promotionStatusCallback;
    if (key != -1) {
      promotionStatusCallback = new PromotionStatusCallback() {
        @Override
        public void onSuccess(PromotionStatus promotionStatus) {
          JSONObject jsonObject = new JSONObject();
          try {
            jsonObject.put(KEY, key);
            // The status converted by JsonHelper is nested under "value" beside the key.
            jsonObject.put(VALUE, JsonHelper.toJson(promotionStatus));
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityPromotionStatusSuccessMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from getPromotionStatus: " + ex);
          }
        }

        @Override
        public void onError(int resultCode, String errorMessage) {
          // The error payload has the same shape as the trigger error: key, code and message.
          JSONObject jsonObject = new JSONObject();
          try {
            jsonObject.put(KEY, key);
            jsonObject.put(CODE, resultCode);
            jsonObject.put(MESSAGE, errorMessage);
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityPromotionStatusErrorMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from getPromotionStatus: " + ex);
          }
        }

        @Override
        protected void finalize() throws Throwable {
          Log.d(TAG, "trigger callback finalized");
          JSONObject jsonObject = new JSONObject();
          try {
            jsonObject.put(KEY, key);
            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityRemoveCallbackMethodName, jsonObject.toString());
          } catch (JSONException ex) {
            Log.d(TAG, "JSONException is thrown from finalize: " + ex);
          }
        }
      };
    } else {
      // With no callback, Unity gets no status reply for this request.
      promotionStatusCallback = null;
    }

    PromotionManager.sharedInstance().getPromotionStatus(
            UnityPlayer.currentActivity,
            placement,
            language,
            promotionStatusCallback
    );
  }

  public static void sendTrackingToken(String trackingToken) {
    PromotionManager.sharedInstance().sendTrackingToken(UnityPlayer.currentActivity, trackingToken);
  }

  public static void sendTrackingDeeplink(String trackingDeeplink) {
    // The string is handed to Uri.parse, which does not check the URI's format, so a malformed
    // deeplink still reaches the manager.
    Uri trackingDeeplinkUri = Uri.parse(trackingDeeplink);
    PromotionManager.sharedInstance().sendTrackingDeeplink(UnityPlayer.currentActivity, trackingDeeplinkUri);
  }

  public static String registerUIConfigurationFile(String pathToFile) {
    JSONObject jsonObject = new JSONObject();
    try {
      // The success fields are written before registration. If registration throws
      // ConfigurationException, the same keys are overwritten with false and the exception
      // message.
      jsonObject.put(SUCCESS, true);
      jsonObject.put(MESSAGE, "[SUCCESS] Load LayoutConfiguration Success");
      PromotionManager.sharedInstance().registerUIConfigurationFile(
              UnityPlayer.currentActivity,
              pathToFile
      );
    } catch (ConfigurationException e) {
      try {
        jsonObject.put(SUCCESS, false);
        // If getMessage() returns null, org.json's put removes the "message" key, and the result
        // then holds only {"success": false}.
        jsonObject.put(MESSAGE, e.getMessage());
      } catch (JSONException ex) {
        return JSON_ERROR_STRING;
      }

      // A configuration error still returns a normal JSON string. No exception reaches the Unity
      // caller.
      return jsonObject.toString();
    } catch (JSONException ex) {
      // Reached only if one of the first two puts throws, before registration is attempted.
      return JSON_ERROR_STRING;
    }

    return jsonObject.toString();
  }

  /**
   * Works like registerUIConfigurationFile but takes the configuration text itself instead of a
   * file path, and returns the same JSON shapes.
   */
  public static String registerUIConfiguration(String configurationString) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(SUCCESS, true);
      jsonObject.put(MESSAGE, "[SUCCESS] Load LayoutConfiguration Success");
      PromotionManager.sharedInstance().registerUIConfiguration(
              UnityPlayer.currentActivity,
              configurationString
      );
    } catch (ConfigurationException e) {
      try {
        jsonObject.put(SUCCESS, false);
        jsonObject.put(MESSAGE, e.getMessage());
      } catch (JSONException ex) {
        return JSON_ERROR_STRING;
      }

      return jsonObject.toString();
    } catch (JSONException ex) {
      return JSON_ERROR_STRING;
    }

    return jsonObject.toString();
  }

  public static String registerWebUIEventHandlerClass(
          String webUIEventHandlerClassString
  ) {
    try {
      // The proxy is built from the class name string. If creation fails, nothing is registered
      // and the failure message is returned with "success" set to false.
      WebUIEventHandlerProxy webUIEventHandlerProxy = WebUIEventHandlerProxy.createWebUIEventHandlerProxy(webUIEventHandlerClassString);
      PromotionManager.sharedInstance().registerWebUIEventHandler(webUIEventHandlerProxy);
      // The JSON is built only after registerWebUIEventHandler returns, so "success": true means
      // the handler has been registered.
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(SUCCESS, true);
      jsonObject.put(MESSAGE, "WebUIEventHandler successfully registered");
      return jsonObject.toString();
    } catch (WebUIEventProxyCreationFailException e) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(SUCCESS, false);
        jsonObject.put(MESSAGE, e.getMessage());
        // As above, a null exception message leaves only the "success" key in the result.
        return jsonObject.toString();
      } catch (JSONException ex) {
        return JSON_ERROR_STRING;
      }
    } catch (JSONException ex) {
      return JSON_ERROR_STRING;
    }
  }
}
