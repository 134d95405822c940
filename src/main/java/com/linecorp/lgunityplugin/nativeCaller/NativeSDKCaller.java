/*
 * Bridges requests from Unity to SDK methods by name, using reflection. The constructor loads a
 * class by name and indexes its public methods that carry a given annotation. callNativeSDK looks
 * a method up by name and picks a call shape from its parameter count and types. convertToModel
 * turns the JSON request into the first parameter's type, and makeListener builds a listener when
 * a parameter is a callback. The listeners later turn each SDK result into a JSON text and push it
 * to a Unity game object with UnityPlayer.UnitySendMessage. Most failures are logged and produce
 * null rather than being thrown.
 */
package com.linecorp.lgunityplugin.nativeCaller;

import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgunityplugin.domain.SendMessageToUnityPojo;
import com.unity3d.player.UnityPlayer;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSDKCaller {


    public static final String TAG = "NativeSDKCaller";
    private Gson gson = new Gson();
    /**
     * Gson type tokens built once and reused to parse nested JSON texts into a string-to-string
     * map or a list of strings.
     */
    private static Type __raw_map_type = (new TypeToken<Map<String, String>>(){}).getType();
    private static Type __raw_list_type = (new TypeToken<List<String>>(){}).getType();
    /**
     * Typed tokens make Gson build ReqFactor and ReqScoreDataWithFactorType elements instead of
     * generic maps when parsing score lists.
     */
    private static TypeToken<List<ReqFactor>> REQ_GET_SCORE_TYPE_TOKEN =
            new TypeToken<List<ReqFactor>>(){};
    private static TypeToken<List<ReqScoreDataWithFactorType>> REQ_SET_SCORE_TYPE_TOKEN =
            new TypeToken<List<ReqScoreDataWithFactorType>>(){};

    // LGCoreのメソッドを名前で保持する
    private Map<String, Method> mMethods = new HashMap<String, Method>();

    /**
     * If the class cannot be found, the stack trace is printed and mMethods stays the empty map
     * from its initializer. Every later callNativeSDK call then logs "Can't find Method" and
     * returns null.
     */
    public NativeSDKCaller(String clazz, Class<? extends Annotation> annotationClass) {
        try {
            mMethods = getMethodsByAnnotation(clazz, annotationClass);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 固定annotationでclassからmethodを取得
     */
    public static Map<String, Method> getMethodsByAnnotation(
            String className, Class<? extends Annotation> annotationClass)
            throws ClassNotFoundException {
        // Keyed by name alone, so annotated overloads that share a name overwrite each other.
        // Which one remains depends on the unspecified order of getMethods. getMethods also
        // includes public inherited and static methods.
        Map<String, Method> ret = new HashMap<String, Method>();
        Class clazz = Class.forName(className);
        for (Method m : clazz.getMethods()) {
            if (m.getAnnotation(annotationClass) != null) {
                ret.put(m.getName(), m);
            }
        }
        return ret;
    }


    /**
     * Unity - Android で callback処理などを対応できるよう設計されたメソッド
     * serviceID はクライアントが指定できる固有のID が入る想定とする
     * @param obj メソッドを持つオブジェクト
     * @param methodName 呼び出すメソッド名
     * @param request クライアントからのリクエストパラメータ(json)
     * @param unityPojo コールバック先の情報(serviceId等)
     * @return null or メソッドの処理結果
     */
    public Object callNativeSDK(final Object obj,
                                final String methodName,
                                final String request,
                                final SendMessageToUnityPojo unityPojo) {

        Method method;
        // An unknown name gives null here, which leads to the "Can't find Method" branch and a
        // null return.
        method = mMethods.get(methodName);
        Log.d(TAG, "callNativeSDK - methodName : " + methodName + ", request : " + request);

        // Stays null when nothing is invoked or an exception is caught. A void method returns null
        // from invoke, so each branch replaces that with a new Object, letting callers tell "was
        // called" from "was not called".
        Object ret = null;

        try {
            // 該当のクラス、メソッドが見つからなければ、何もしない
            if ((method != null)) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes != null) {

                    // 1.メソッドの引数が2つあるパターン Unityパッケージの名前空間/クラス名.メソッド名(リクエスト, コールバック)
                    if (parameterTypes.length == 2) {
                        Object arg2_isCorrect = makeListener(parameterTypes[1], unityPojo);
                        Log.d(TAG, "pattern1 : " + methodName + ", request : " + request +
                                ", isArg2Correct : " + arg2_isCorrect);

                        // Callback
                        if (null != arg2_isCorrect) {
                            // The request is converted before the call. If conversion fails, the
                            // SDK method still runs, with null as its request argument.
                            ret = method.invoke(obj,
                                    convertToModel(request, parameterTypes[0]),
                                    arg2_isCorrect);
                            Log.d(TAG, "pattern1 ret:" + ret);
                            if (null == ret) {
                                ret = new Object();
                            }
                        } else {
                            Log.d(TAG, "not support Method");
                        }
                    }
                    // 2.メソッドの引数が1つあるパターン Unityパッケージの名前空間/クラス名.メソッド名(リクエスト)
                    else if (parameterTypes.length == 1) {
                        // With one parameter, the listener result decides the shape. Null means
                        // the parameter is a request model (pattern 2); anything else means the
                        // parameter is the callback itself (pattern 3).
                        Object arg1_isCorrect = makeListener(parameterTypes[0], unityPojo);

                        if (null == arg1_isCorrect) {
                            Log.d(TAG, "pattern2 : " + methodName + ", request : " + request);
                            // Exceptionのキャッチが必要な場合の処理
                            if (methodName.equals("setClientInfoToPush")) {
                                return callSendClientInfoToPushWithExceptionHandler(method, obj, request);
                            }
                            ret = method.invoke(obj, convertToModel(request, parameterTypes[0]));
                            Log.d(TAG, "pattern2 ret:" + ret);
                            if (null == ret) {
                                ret = new Object();
                            }
                        }
                        // 3.メソッドの引数が1つあるパターン Unityパッケージの名前空間/クラス名.メソッド名(コールバック)
                        else {
                            Log.d(TAG, "pattern3 : " + methodName +
                                    ", isArg2Correct : " + arg1_isCorrect);
                            // In this shape the request string is not used at all.
                            ret = method.invoke(obj, arg1_isCorrect);
                            Log.d(TAG, "pattern3 ret:" + ret);
                            if (null == ret) {
                                ret = new Object();
                            }
                        }
                    }
                    // 4.メソッドの引数が0個あるパターン Unityパッケージの名前空間/クラス名.メソッド名()
                    else if (parameterTypes.length == 0) {
                        Log.d(TAG, "pattern4 : " + methodName);
                        // For an instance method, obj must be an instance of the scanned class;
                        // otherwise invoke throws and the catch below leaves the return value
                        // null.
                        ret = method.invoke(obj);
                        Log.d(TAG, "pattern4 ret:" + ret);
                        if (null == ret) {
                            ret = new Object();
                        }
                    } else {
                        Log.d(TAG, "not support Method");
                    }
                } else {
                    Log.d(TAG, "Can't find Method");
                }
            } else {
                Log.d(TAG, "Can't find Method");
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : ", e);
        }
        return ret;
    }

    /**
     * Pattern2 : sdkのメソッドの第一引数型のメソッドに合わせた処理を行う
     *              - sendClientInfoToPushのExceptionを狩る
     * @param method LGC SDKのメソッド
     * @param obj メソッドを持つオブジェクト
     * @param request クライアントからのリクエストパラメータ(json)
     * @return null or メソッドの処理結果
     */

    private Object callSendClientInfoToPushWithExceptionHandler(Method method, final Object obj, final String request) {
        // Unlike the main path, a failure returns a new Object rather than null. The return value
        // therefore cannot tell a thrown exception apart from success.
        Object ret = null;
        // Relies on callNativeSDK having already checked that there is exactly one parameter.
        Class<?>[] parameterTypes = method.getParameterTypes();
        try {
        ret = method.invoke(
                obj, convertToModel(request, parameterTypes[0]));
            Log.d(TAG, "pattern2 ret with Exception handler:" + ret);
            if (null == ret) {
                ret = new Object();
            }
        } catch (Exception e) {
            Log.e(TAG, "pattern2 has caught an exception:" + e.getMessage());
            ret = new Object();
        }
        return ret;
    }

    /**
     * requestのjsonかmodelと呼ぶlocalクラスのオブジェクトに変換するメソッド
     * @param request, klass 文字列
     * @return Object 各動作に該当するmodelクラスのオブジェクト
     */
    private Object convertToModel(String request, Class klass) {
        // Chooses a conversion by target type. Types with a public no-argument typeToken method go
        // through one of four special cases, or through Gson with the Type that typeToken returns.
        // Types without it use LGAggregateRequest.fromJson or plain Gson. The result is null when
        // parsing fails.
        Object convertTarget = null;

        try {
            Log.d(TAG,"request : " + request);
            Log.d(TAG,"klass : " + klass.getName());

            try {
                // When no public typeToken method exists, NoSuchMethodException sends control to
                // the fallback branch further down.
                Method m = klass.getMethod("typeToken");
                try {

                    // LGGetProfilesRequestModelのときだけ実行
                    if (klass.equals(LGGetProfilesRequestModel.class)) {

                        String mids = null;
                        Log.d(TAG ,"check[LGGetProfilesRequestModel]" + request);
                        Log.i(TAG, "changed:" + gson.toJsonTree(request));
                        JSONObject parser;

                        try {
                            // "mids" is read as a string and parsed as a string list. For example,
                            // {"mids":"[\"a\",\"b\"]"} gives the list a, b.
                            parser = new JSONObject(request);
                            mids  = parser.getString("mids");
                            convertTarget = LGGetProfilesRequestModel.create(gson.fromJson(mids, __raw_list_type));
                            Log.d(TAG, "LGGetProfilesRequestModel:" + convertTarget.toString());
                            return convertTarget;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (klass.equals(LGSendMessageModel.class)) {

                        String userIds = null;
                        String templateId = null;
                        String msg = null;
                        String subMsg = null;
                        String altMsg = null;
                        String linkMsg = null;
                        Log.d(TAG ,"check[LGSendMessageModel]" + request);
                        Log.i(TAG, "changed:" + gson.toJsonTree(request));
                        JSONObject parser;
                        try {
                            parser = new JSONObject(request);
                            // All six keys are required, because getString throws when one is
                            // missing. msg, subMsg, altMsg and linkMsg must each hold a JSON
                            // object text, which is parsed into a string map.
                            userIds = parser.getString("userIds");
                            List<String> __userIds = gson.fromJson(userIds, __raw_list_type);
                            msg = parser.getString("msg");
                            Map<String, String> __msg = gson.fromJson(msg, __raw_map_type);
                            subMsg = parser.getString("subMsg");
                            Map<String, String> __subMsg = gson.fromJson(subMsg, __raw_map_type);
                            altMsg = parser.getString("altMsg");
                            Map<String, String> __altMsg = gson.fromJson(altMsg, __raw_map_type);
                            linkMsg = parser.getString("linkMsg");
                            Map<String, String> __linkMsg = gson.fromJson(linkMsg, __raw_map_type);
                            templateId = parser.getString("templateId");
                            convertTarget = LGSendMessageModel.create(__userIds, templateId, __msg, __subMsg, __altMsg, __linkMsg);
                            Log.d(TAG, "lgSendMessage:" + convertTarget.toString());
                            return convertTarget;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else if (klass.equals(LGGetScoreModel.class)) {
                        String reqFactor = null;
                        Log.d(TAG ,"check[LGGetScoreModel]" + request);
                        Log.i(TAG, "changed:" + gson.toJsonTree(request));
                        JSONObject parser;

                        try {
                            parser = new JSONObject(request);
                            // "listFactor" must hold a JSON array text, which is parsed into
                            // ReqFactor objects; "txid" is read as a separate key.
                            reqFactor  = parser.getString("listFactor");
                            List<ReqFactor> factors = gson.fromJson(reqFactor, REQ_GET_SCORE_TYPE_TOKEN.getType());
                            convertTarget = LGGetScoreModel.create(
                                    parser.getString("txid"),
                                    factors);
                            Log.d(TAG, "lgGetScore:" + convertTarget.toString());
                            return convertTarget;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (klass.equals(LGSetScoreModel.class)) {
                        String input = null;
                        Log.d(TAG ,"check[LGSetScoreModel]" + request);
                        Log.i(TAG, "changed:" + gson.toJsonTree(request));
                        JSONObject parser;
                        try {
                            parser = new JSONObject(request);
                            // "inputScoreWithFactorType" must hold a JSON array text, which is
                            // parsed into score entries paired with "txid".
                            input  = parser.getString("inputScoreWithFactorType");
                            List<ReqScoreDataWithFactorType> scores =
                                    gson.fromJson(input, REQ_SET_SCORE_TYPE_TOKEN.getType());
                            convertTarget = LGSetScoreModel.create(
                                    parser.getString("txid"),
                                    scores);
                            Log.d(TAG, "lgSetScore:" + convertTarget.toString());
                            return convertTarget;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // 上記以外のmodelの場合は、そのまま変換する
                    convertTarget = gson.fromJson(request, (Type)m.invoke(klass));

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {

                // typeTokenを持たないkclassをjsonから変換する
                // modelがLGAggregateRequestの時
                if (klass.equals(LGAggregateRequest.class)) {
                    LGAggregateRequest lg = LGAggregateRequest.fromJson(request);
                    Log.i(TAG, "[LGAggregateRequest] check internalMap>>"
                            + InternalAggregateRequestHelper.getInternalMap(lg));

                    convertTarget = lg;
                } else {
                    // Any other class is bound by Gson, matching JSON keys to field names.
                    convertTarget = gson.fromJson(request, klass);
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return convertTarget;
    }


    /**
     * Returns a listener only when the type equals Callback or LGChannelAPIListener exactly;
     * subtypes and supertypes do not match. A null result tells callNativeSDK that the parameter
     * is not a listener, and that choice selects the call shape.
     */
    private Object makeListener(Class<?> arg ,final SendMessageToUnityPojo unityPojo) {
        Object ret = null;

        // Callback
        if (Callback.class.equals(arg)) {
            Log.d(TAG, "\r\nCALLBACK :" + arg);
            ret = new listenerCallBack<Object>(unityPojo);
        } else if(LGChannelAPIListener.class.equals(arg)) {
            ret = new listenerChannelCallback(unityPojo);
        }
        // UnityのC#は型指定ができないため、Androidで型指定する
        else {
            Log.d(TAG, "Wrong listener was called by LGCore.");
            ret = null;
        }

        return ret;
    }

    /**
     * 送信メッセージに対して絵文字変換するメソッド(現状は入力をそのまま返す)
     * @param str 送信メッセージ
     * @return 変換後のメッセージ
     */
    private String convertEmoji(String str) {
        // Returns its input unchanged. Every listener reply passes the result JSON through here,
        // so a conversion added here would apply to all of them.
        return str;
    }

    /**
     * コールバックを一元化するメソッド。
     * Unity側でcreateCallbackに渡したresponseキーにコールバックされる。
     *
     */
    @SuppressWarnings("rawtypes")
    class listenerCallBack<T> implements Callback<T> {

        /**
         * Holds the reply address captured when the listener was created; each listener serves
         * only the request it was made for.
         */
        private SendMessageToUnityPojo unityPojo = null;

        listenerCallBack(SendMessageToUnityPojo pojo) {
            unityPojo = pojo;
        }

        /**
         * Always reports STAT_SUCCESS, whatever the result holds. The result is serialized by Gson
         * and embedded without quotes as RstMsg, so a null result gives "RstMsg":null.
         */
        public void call(T obj) {

            Log.d(TAG, "======arg:"+ obj);

            Log.d(TAG, "======arg(toString):"+ String.valueOf(obj));
            Log.d(TAG, "======arg(json):"+ gson.toJson(obj).toString());

            // Unityパッケージの送信先Gameobject名とコールバック名を元に、返信をしつつ
            // Unity側のコールバック内の条件文で分岐させることでUnity側でレスポンスの種類を判別する
            String message;
            String res = gson.toJson(obj).toString();

            // serviceId is placed between quotes without escaping, so it must contain no quote or
            // backslash. registTime is inserted bare and must be a JSON number. Example:
            // {"serviceId":"s1","status":<code>,"registTime":123,"RstMsg":{...}}.
            message = "{" +
                    "\"serviceId\":" + "\"" + unityPojo.getServiceId() + "\"" + "," +
                    "\"status\":" + LGCoreStatus.STAT_SUCCESS.getCode() + "," +
                    "\"registTime\":" + unityPojo.getRegistTime() + "," +
                    "\"RstMsg\":" + convertEmoji(res) +
                    "}";

            // The reply arrives only if Unity has a game object with this name and a method named
            // by callbackName.
            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(),
                                        unityPojo.getCallbackName(),
                                        message);
        }
    }

    /**
     * コールバックを一元化するメソッド(channel API用)。
     * Unity側でcreateCallbackに渡したresponseキーにコールバックされる。
     *
     */
    class listenerChannelCallback implements LGChannelAPIListener {

        private SendMessageToUnityPojo unityPojo = null;

        public  listenerChannelCallback(SendMessageToUnityPojo pojo) {
            unityPojo = pojo;
        }

        /**
         * serviceId is fixed per event here rather than taken from unityPojo, and status is the
         * SDK's own code. RstMsg is always "{}", because an empty Object serializes to an empty
         * JSON object and this event brings no payload.
         */
        @Override
        public void onSendMessageAsyncComplete(int status,String statusMessage) {

            Log.d(TAG, "status:" + status + ", statusMessage:"+statusMessage);

            // Unityパッケージの送信先Gameobject名とコールバック名を元に、返信をしつつ
            // Unity側のコールバック内の条件文で分岐させることでUnity側でレスポンスの種類を判別する
            String message;
            Object object = new Object();

            message = "{" +
                    "\"serviceId\":" + "\"" + "sendMessage" + "\"" + "," +
                    "\"status\":" + status + "," +
                    "\"registTime\":" + unityPojo.getRegistTime() + "," +
                    "\"RstMsg\":" + gson.toJson(object).toString() +
                    "}";

            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(),
                    unityPojo.getCallbackName(),
                    message);
        }

        /**
         * A null profile serializes to "null", so RstMsg is null in the reply.
         */
        @Override
        public void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile myProfile) {

            Log.d(TAG, "status:" + status + ", statusMessage:"+statusMessage);
            Log.d(TAG, "[1]status:" + status + ", gson.toJson(myProfile).toString():"+gson.toJson(myProfile).toString());

            // Unityパッケージの送信先Gameobject名とコールバック名を元に、返信をしつつ
            // Unity側のコールバック内の条件文で分岐させることでUnity側でレスポンスの種類を判別する
            String message;

            String res = gson.toJson(myProfile).toString();

            message = "{" +
                    "\"serviceId\":" + "\"" + "getMyProfile" + "\"" + "," +
                    "\"status\":" + status + "," +
                    "\"registTime\":" + unityPojo.getRegistTime() + "," +
                    "\"RstMsg\":" + convertEmoji(res) +
                    "}";

            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(),
                    unityPojo.getCallbackName(),
                    message);

            Log.d(TAG, "[2]status:" + status + ", statusMessage:"+statusMessage);
        }

        /**
         * Same reply layout as the profile event, tagged "getProfiles". The Users list is
         * serialized as a whole into RstMsg.
         */
        @Override
        public void onGetProfilesAsyncComplete(int status, String message, Users profilesList) {

            Log.d(TAG, "status:" + status + ", statusMessage:"+message);
            Log.d(TAG, "[1]status:" + status + ", gson.toJson(profilesList).toString():"+gson.toJson(profilesList).toString());

            // Unityパッケージの送信先Gameobject名とコールバック名を元に、返信をしつつ
            // Unity側のコールバック内の条件文で分岐させることでUnity側でレスポンスの種類を判別する
            String msg;

            String res = gson.toJson(profilesList).toString();

            msg = "{" +
                    "\"serviceId\":" + "\"" + "getProfiles" + "\"" + "," +
                    "\"status\":" + status + "," +
                    "\"registTime\":" + unityPojo.getRegistTime() + "," +
                    "\"RstMsg\":" + convertEmoji(res) +
                    "}";

            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(),
                    unityPojo.getCallbackName(),
                    msg);

            Log.d(TAG, "[2]status:" + status + ", statusMessage:"+message);
        }

        /**
         * Tagged "getMyFriends"; the Unity side can tell this reply from the game-friends one only
         * by serviceId, because both carry a Users value.
         */
        @Override
        public void onGetMyFriendsAsyncComplete(int status, String message, Users friendsList) {

            Log.d(TAG, "status:" + status + ", statusMessage:"+message);
            Log.d(TAG, "[1]status:" + status + ", gson.toJson(friendsList).toString():"+gson.toJson(friendsList).toString());

            // Unityパッケージの送信先Gameobject名とコールバック名を元に、返信をしつつ
            // Unity側のコールバック内の条件文で分岐させることでUnity側でレスポンスの種類を判別する
            String msg;

            String res = gson.toJson(friendsList).toString();

            msg = "{" +
                    "\"serviceId\":" + "\"" + "getMyFriends" + "\"" + "," +
                    "\"status\":" + status + "," +
                    "\"registTime\":" + unityPojo.getRegistTime() + "," +
                    "\"RstMsg\":" + convertEmoji(res) +
                    "}";

            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(),
                    unityPojo.getCallbackName(),
                    msg);

            Log.d(TAG, "[2]status:" + status + ", statusMessage:"+message);
        }

        /**
         * Tagged "getMyGameFriends"; otherwise it builds the same reply as
         * onGetMyFriendsAsyncComplete.
         */
        @Override
        public void onGetMyGameFriendsAsyncComplete(int status, String message, Users friendsList) {

            Log.d(TAG, "status:" + status + ", statusMessage:"+message);
            Log.d(TAG, "[1]status:" + status + ", gson.toJson(friendsList).toString():"+gson.toJson(friendsList).toString());

            // Unityパッケージの送信先Gameobject名とコールバック名を元に、返信をしつつ
            // Unity側のコールバック内の条件文で分岐させることでUnity側でレスポンスの種類を判別する
            String msg;

            String res = gson.toJson(friendsList).toString();

            msg = "{" +
                    "\"serviceId\":" + "\"" + "getMyGameFriends" + "\"" + "," +
                    "\"status\":" + status + "," +
                    "\"registTime\":" + unityPojo.getRegistTime() + "," +
                    "\"RstMsg\":" + convertEmoji(res) +
                    "}";

            UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(),
                    unityPojo.getCallbackName(),
                    msg);

            Log.d(TAG, "[2]status:" + status + ", statusMessage:"+message);
        }

    }
}
