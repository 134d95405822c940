/*
 * Registers this device with a push server over HTTP, but skips the call when the same device id,
 * mid, language and country were registered before. registerClientInfo first compares its inputs
 * with values stored encrypted in private SharedPreferences. If they differ, it builds a JSON
 * body, keeps its four device fields in pushAdapterDeviceInfo, and passes the request to the
 * Server given to setServer. Only when the response callback sees HTTP OK and a body whose
 * success() is true are those kept fields encrypted and written back, so a later call with the
 * same values is skipped. setServer must be called before registerClientInfo.
 */
package com.linecorp.game.pushadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.pushadapter.android.constant.PushAdapterConstants;
import com.linecorp.game.pushadapter.android.http.domain.ReqRegisterBody;
import com.linecorp.game.pushadapter.android.http.domain.ResRegisterBody;
import com.linecorp.game.pushadapter.android.service.Server;

import java.util.HashMap;
import java.util.Map;

public class PushAdapterCore {
    private static final String TAG = PushAdapterCore.class.getSimpleName();
    /**
     * PushServer API의 URL
     */
    private final String serverUrl;
    /**
     * PushServer API의 timeout 값.
     */
    private final int connectionTimeout;
    /**
     * PushAdapterCore가 사용할 android.content.Context 레퍼런스
     */
    private final Context applicationContext;
    /**
     * PushServer 호출을 처리하는 객체.
     */
    private volatile Server server;
    /**
     * PushAdapter가 사용하는 SharedPreference
     */
    private volatile SharedPreferences prefsPushAdapter;
    /**
     * DeviceId등을 저장하는 Native 객체
     */
    private volatile PushAdapterDeviceInfo pushAdapterDeviceInfo;
    /**
     * Name of the preference file holding the encrypted device fields; a different name would
     * start from an empty file, so the next call would register again.
     */
    private static final String PREF_PUSH_ADAPTER_CORE = "PushAdapterCore_Prefs";
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * 아래의 ENCRYPTION_SEED는 SharedReference에 deviceInfo항목을 저장하거나 가져올 때 사용한다.
     * ENCRYPTION_SEED가 변경되면 이전에 저장한 deviceInfo는 가져오지 못한다.
     */
    private static final int ENCRYPTION_SEED = 75007610;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the preference file is private to this app. Only the
     * application context is kept, so a passed-in activity is not held.
     */
    PushAdapterCore(String serverUrl, int connectionTimeout, Context context) {
        LGEnsure.logParams(TAG, "new PushAdapterCore",
                "serverUrl", serverUrl,
                "connectionTimeout", connectionTimeout,
                "context", context,
                "version", PushAdapterConstants.getVersion());
        SharedPreferences sp = context.getSharedPreferences(PREF_PUSH_ADAPTER_CORE, 0);
        if (sp == null) {
            // A null preference object is treated as unrecoverable and raised as an Error rather
            // than an exception.
            throw new Error("failed to get private shared preferences from context given to PushAdapterCore!");
        }
        this.prefsPushAdapter = sp;
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * Gives the server the URL and timeout from the constructor before storing it.
     * registerClientInfo uses server without a null check, so this must run first.
     */
    void setServer(Server server) {
        server.setServerInfo(serverUrl, connectionTimeout);
        this.server = server;
    }

    /**
     * Android device를 PushServer에 등록하는 동작을 호출하는 Method
     * 이전에 저장한 deviceInfo와 같으면 아무것도 하지 않는다.
     * 그렇지 않으면 입력된 파라미터값을 Native객체에 저장하고
     * PushServer에 등록을 요청한다.
     * 동작이 성공한 경우 입력된 파라미터값을 배타적으로 접근하는 SharedPreference에 저장하도록 구현
     *
     * @param txid           트랜잭션 아이디
     * @param commonDeviceUUID  공통 Device UUID
     * @param appId          PushServer에 등록한 AppId
     * @param mid            사용자 mid
     * @param deviceId       Device Id
     * @param pushNotiType   Push 종류 (비어 있지 않으면 "gcm"으로 전송함)
     * @param languageCode   International language code
     * @param countryCode    Country code
     */
    public void registerClientInfo(final String txid,
                                   final String commonDeviceUUID,
                                   final String appId,
                                   final String mid,
                                   final String deviceId,
                                   final String pushNotiType,
                                   final String languageCode,
                                   final String countryCode) {
        // Any non-empty type is sent as "gcm" (for example "fcm" becomes "gcm"), and an empty one
        // stays empty. pushNotiType must not be null, since its length is read.
        String valuePushNotiType = (pushNotiType.length() != 0) ? "gcm" : pushNotiType;
        LGEnsure.logParams(TAG, "registerClientInfo",
                "txid", txid, "appId", appId, "mid", mid,
                "deviceId", deviceId, "commonDeviceUUID", commonDeviceUUID);
        // Only deviceId, mid, languageCode and countryCode take part in this check. A call that
        // changes only txid, appId, commonDeviceUUID or pushNotiType is skipped when those four
        // match.
        boolean isDeviceIdDuplicated = isDeviceInfoDuplicated(deviceId, mid, languageCode, countryCode);
        if (isDeviceIdDuplicated) {
            Log.d(TAG, "[registerClientInfo] isDeviceIdDuplicated is true");
            return;
        }
        LGEnsure.logParams(TAG, "registerClientInfo>noti",
                "valuePushNotiType", valuePushNotiType,
                "countryCode", countryCode, "languageCode", languageCode);
        HttpReqParams reqParams = new HttpReqParams();

        ReqRegisterBody reqRegisterBody = ReqRegisterBody.create(appId, deviceId, mid, valuePushNotiType,
                countryCode, languageCode);
        // Kept before sending so the response callback can store exactly the values that were
        // registered.
        temporaryStoreDeviceInfo(reqRegisterBody);

        Log.d(TAG,"registerClientInfo data :" + gson.toJson(reqRegisterBody).toString());
        reqParams.setEntity(LGEnsure.notNull(gson.toJson(reqRegisterBody).toString(), ""));

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // The transaction id goes out as the request id header and commonDeviceUUID as the device
        // header, while deviceId travels only in the JSON body.
        headers.put("X-LGC-RequestId", txid);
        headers.put("X-Linegame-AppId", appId);
        headers.put("X-Linegame-DeviceId", commonDeviceUUID);

        reqParams.setHeaders(headers);


        // The listener runs when the response arrives. Every failure path only logs and stores
        // nothing, so the next call with the same values is not treated as a duplicate and sends
        // the request again.
        server.registerPushServer(true, txid, reqParams, new ResultListener() {
            @Override
            public boolean recv(Response response) {
                LGEnsure.logParams(TAG, "recv", "txid", txid, "data", response);
                // Shadows the captured txid with the one the response reports, which the success
                // log uses.
                String txid = response.txid();
                HttpResData httpResData = response.httpResData();
                long code = response.code();
                Exception e = response.e();
                // A non-OK code only logs, whichever mix of body and exception came back, and
                // falls through without storing.
                if (PushAdapterConstants.HTTP_OK != code) {
                    if (httpResData == null) {
                        if (e != null) {
                            Log.d(TAG, "HTTP_NOT_OK[2], received httpResData.body is null. Code:" + code, e);
                        } else {
                            Log.d(TAG, "HTTP_NOT_OK[2], received httpResData.body is null. Code:" + code);
                        }
                    } else {
                        Log.d(TAG, "HTTP_NOT_OK[1], received httpResData.body:" + httpResData.body());
                        if (e != null) {
                            Log.e(TAG, "HTTP_NOT_OK[1], received e:" + e.toString());
                        }
                    }
                } else {
                    if (httpResData == null) {
                        Log.e(TAG, "HTTP_OK[0], but received httpResData is null.");
                        return false;
                    }
                    Log.d(TAG, "received body:" + httpResData.body());
                    if (httpResData.body() == null) {
                        Log.e(TAG, "HTTP_OK, but received httpResData.getResBody() is :" + httpResData.body());
                        return false;
                    }
                    // ResRegisterBody.type gives Gson the target type; success() decides whether
                    // the server accepted the registration even under HTTP OK.
                    ResRegisterBody resRegisterBody = gson.fromJson(httpResData.body(), ResRegisterBody.type);
                    if (!resRegisterBody.success()) {
                        Log.e(TAG, "PushServer server error. resBody:" + resRegisterBody);
                        return false;
                    }
                    Log.d(TAG, "registerPushServer is successed. txid:" + txid);
                    // At this time, we can make sure the inputDeviceInfo is already registered to the PushServer.
                    PushAdapterDeviceInfo tmpPushAdapterDeviceInfo = pushAdapterDeviceInfo;
                    if (tmpPushAdapterDeviceInfo == null) {
                        Log.e(TAG, "PushAdapterDeviceInfo null! cannot set info to shared preferences!");
                    } else {
                        setDeviceInfoToSharedPreference(tmpPushAdapterDeviceInfo);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 입력된 deviceInfo가 이전에 등록한 것과 중복된 것인지 체크한다.
     *
     * @param inputDeviceId 입력한 deviceId
     * @param inMid         입력한 mid
     * @param inLanguageCode 입력한 languageCode
     * @param inCountryCode  입력한 countryCode
     * @return 입력한 값들이 이전에 등록한 것과 중복된 값이라면 true
     */
    private boolean isDeviceInfoDuplicated(String inputDeviceId, String inMid, String inLanguageCode, String inCountryCode) {
        Log.d(TAG, "is called.");
        PushAdapterDeviceInfo prevDeviceInfo = getDeviceInfoFromSharedPreference();
        // Nothing stored yet yields all-empty fields, so a first call always goes on to register.
        // Any single empty field also counts as no previous record.
        if (TextUtils.isEmpty(prevDeviceInfo.getDeviceId()) ||
                TextUtils.isEmpty(prevDeviceInfo.getMid()) ||
                TextUtils.isEmpty(prevDeviceInfo.getLangCd()) ||
                TextUtils.isEmpty(prevDeviceInfo.getCountryCd())) {
            Log.d(TAG, "The previous stored deviceInfo might have an empty field.");
            // use the current inputDeviceId, inMid.
            return false;
        }
        Log.d(TAG, "previous deviceInfo:" + prevDeviceInfo
                + ", inputDeviceId:" + inputDeviceId
                + ", inMid:" + inMid
                + ", inLanguageCode:" + inLanguageCode
                + ", inCountryCode:" + inCountryCode);
        // Comparison is exact and case-sensitive. Stored ("d1","m1","ko","KR") against input
        // ("d1","m1","ko","KR") returns true, but input language "KO" returns false and registers
        // again.
        if (prevDeviceInfo.getDeviceId().equals(inputDeviceId) &&
                prevDeviceInfo.getMid().equals(inMid) &&
                prevDeviceInfo.getLangCd().equals(inLanguageCode) &&
                prevDeviceInfo.getCountryCd().equals(inCountryCode)) {
            Log.d(TAG, "inputDeviceInfo is the duplicated with the previous deviceInfo.");
            return true;
        }
        return false;
    }

    /**
     * Native 객체에 deviceInfo를 임시로 저장한다.
     * 이 동작은 PushServer에 등록을 요청하기 전에 발생한다.
     * 정상적으로 등록되었다면 SharedPreference에 다시 저장함(overwrite).
     */
    private void temporaryStoreDeviceInfo(ReqRegisterBody reqRegisterBody) {
        LGEnsure.logParams(TAG, "temporaryStoreDeviceInfo", "reqRegisterBody", reqRegisterBody);
        // Overwrites any value from an earlier call. The callback reads this field, not the
        // request, when it stores the registered values.
        pushAdapterDeviceInfo = new PushAdapterDeviceInfo(
                reqRegisterBody.deviceId(), reqRegisterBody.mid(),
                reqRegisterBody.langCd(), reqRegisterBody.countryCd());
        Log.d(TAG, "pushAdapterDeviceInfo is set: " + pushAdapterDeviceInfo);
    }

    /**
     * deviceId등의 정보를 Encrypt하여 privated SharedPreference에 저장한다.
     */
    private void setDeviceInfoToSharedPreference(PushAdapterDeviceInfo deviceInfo) {
        Log.d(TAG, "is called.");
        SharedPreferences.Editor editor = prefsPushAdapter.edit();
        try {
            // All four values are encrypted before any put. If one encryption throws, no key
            // changes, and the commit below writes nothing new.
            String encryptedDeviceId = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getDeviceId());
            String encryptedMid = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getMid());
            String encryptedLanguageCode = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getLangCd());
            String encryptedCountryCode = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getCountryCd());
            Log.d(TAG, "SET - DeviceInfo:" + deviceInfo.toString() +
                    ", encDeviceId:" + encryptedDeviceId);
            editor.putString("deviceId", encryptedDeviceId);
            editor.putString("MID", encryptedMid);
            editor.putString("languageCd", encryptedLanguageCode);
            editor.putString("countryCd", encryptedCountryCode);
        } catch (Exception e) {
            Log.e(TAG, "Could not store deviceInfo. e:" + e.toString());
        }
        // commit writes synchronously, so the stored record is in place before this method
        // returns.
        editor.commit();
        Log.d(TAG, "is finished.");
    }

    /**
     * privated SharedReference에 이전에 저장한 deviceInfo를 조회한다.
     */
    private PushAdapterDeviceInfo getDeviceInfoFromSharedPreference() {
        LGEnsure.logParams(TAG, "getDeviceInfoFromSharedPreference");
        String deviceId = "";
        String mid = "";
        String languageCode = "";
        String countryCode = "";
        String encryptedDeviceId = prefsPushAdapter.getString("deviceId", "");
        String encryptedMid = prefsPushAdapter.getString("MID", "");
        String encryptedLangCd = prefsPushAdapter.getString("languageCd", "");
        String encryptedCountryCd = prefsPushAdapter.getString("countryCd", "");

        // Decryption is tried only when all four keys hold data. Otherwise every field stays
        // empty, and the duplicate check returns false.
        if (encryptedDeviceId.length() > 0 && encryptedMid.length() > 0 &&
                encryptedLangCd.length() > 0 && encryptedCountryCd.length() > 0) {
            try {
                // If a later decrypt throws, fields decrypted before it keep their values and the
                // rest stay empty. isDeviceInfoDuplicated then sees an empty field and returns
                // false.
                deviceId = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedDeviceId);
                mid = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedMid);
                languageCode = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedLangCd);
                countryCode = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encryptedCountryCd);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Could not get stored deviceInfo. e:" + e.toString());
            }
        }
        PushAdapterDeviceInfo deviceInfo = new PushAdapterDeviceInfo(
                LGEnsure.notNull(deviceId, ""),
                LGEnsure.notNull(mid, ""),
                LGEnsure.notNull(languageCode,""),
                LGEnsure.notNull(countryCode,"")
        );
        Log.d(TAG, "GET - stored DeviceInfo:" + deviceInfo);
        return deviceInfo;
    }

}
