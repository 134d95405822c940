package com.linecorp.common.android.growthy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GROWTHY 로깅을 위해서 사용되는 클래스<br>
 */
public class GrowthyManager {
    private static final String TAG = GrowthyManager.class.getSimpleName();

    private static LoginType      sLoginType      = LoginType.LINE_LOGIN;
    private static GrowthyLoggingOption sLoggingOption = GrowthyLoggingOption.DEFAULT;

    private static GrowthyManager sInstance = null;
    private static final Object   sInstanceLock = new Object();
    private static GrowthyPhase   sPhase  = GrowthyPhase.REAL;
    private static GrowthyActivityLifecycleMonitor sLifecycleMonitor = null;

    protected static final GrowthyContext  getGrowthyContext() { return  sInstance.mContext; }

    // 매니저가 보유한 컨텍스트
    private GrowthyContext  mContext = null;


    /**
     * LINE 로그인 종류를 나타냅니다.
     */
    public enum LoginType {
        /**
         * 일반 라인 로그인
         */
        LINE_LOGIN(0),
        /**
         * 게스트 로그인
         */
        GUEST_LOGIN(1),
        /**
         * 3rd Party 토큰을 이용한 로그인
         */
        OTHER_LOGIN(2),
        /**
         * 로그인 전
         */
        BEFORE_LOGIN(3),
        /**
         * 페이스북 로그인
         */
        FACEBOOK_LOGIN(4),
        /**
         * 네이버 로그인
         */
        NAVER_LOGIN(5),
        /**
         * 게임센터 로그인
         */
        GAMECENTER_LOGIN(6),
        /**
         * 구글 계정 로그인
         */
        GOOGLE_LOGIN(7),
        /**
         * B612 email 로그인
         */
        B612_EMAIL_LOGIN(8),
        /**
         * 라인플레이 로그인
         */
        LINE_PLAY_LOGIN(9),
        /**
         * 트위터 로그인
         */
        TWITTER_LOGIN(10),
        /**
         * Weibo 로그인
         */
        WEIBO_LOGIN(11),
        /**
         * BAND 로그인
         */
        BAND_LOGIN(12),
        /**
         * COPPA 로그인
         */
        COPPA_LOGIN(13),
        /**
         * 야후재팬 로그인
         */
        YAHOO_JAPAN_LOGIN(14),
        /**
         * LINE + Facebook 로그인
         */
        LINE_WITH_FACEBOOK_LOGIN(15),
        /**
         * VK 로그인
         */
        VK_LOGIN(16),
        /**
         * LINE + Facebook + APPLE 로그인
         */
        LINE_WITH_FACEBOOK_APPLE_LOGIN(17),
        /**
         * LINE + APPLE 로그인
         */
        LINE_WITH_APPLE_LOGIN(18),
        /**
         * Facebook + APPLE 로그인
         */
        FACEBOOK_WITH_APPLE_LOGIN(19),
        /**
         * Kakao 로그인
         */
        KAKAO_LOGIN(20),
        /**
         * Sign in with Apple로 Raw Apple 로그인
         */
        SIGN_IN_WITH_APPLE(21),
        /**
         * LINE 키즈 전용 로그인
         */
        KIDS_LOGIN(99);

        private int value = 0;

        LoginType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * 서버 주소와 박스를 결정하기 위한 단계를 나타냅니다.
     *
     */
    public enum GrowthyPhase {
        /**
         * 내부용 TEST
         */
        SANDBOX,
        /**
         * 알파용 TEST
         */
        ALPHA,
        /**
         * 클라이언트용, 실제 서버 운영
         */
        REAL
    }


    /**
     * 로깅 옵션을 나타냅니다.<br>
     */
    public enum GrowthyLoggingOption {
        /**
         * 기본 로깅 옵션입니다.<br>
         */
        DEFAULT,
        /**
         * 인앱 결제 이벤트를 전송합니다.<br>
         */
        PURCHASE_ALL,
        /**
         * 인앱 결제 이벤트를 전송하지 않습니다.<br>
         */
        PURCHASE_NONE,
        /**
         * 인앱 결제 이벤트만 전송합니다.<br>
         */
        PURCHASE_ONLY
    }


    /**
     * 클라이언트 개발자 지정 로깅 정보를 설정합니다.<br>
     * Set the client developer designation logging information.
     * @param enable true or false
     */
    public final static void enableDebuggingLog (boolean enable) {
        //Growthy 로그 출력 여부 지정
        GLog.always(TAG, "growthy log enable : " + enable);
        GLog.enableLogging(enable);
    }

    /**
     * 클라이언트 개발자 지정 로깅 Phase 정보를 설정합니다.<br>
     * Set the client developer designation logging Phase information.
     * @param phase phase
     */
    public final static void setPhase (GrowthyPhase phase) {
        //Growthy Phase 지정
        GLog.always(TAG, "growthy phase : " + phase);
        GrowthyManager.sPhase = phase;
    }

    /**
     * {@link GrowthyManager} 인스턴스<br>
     * {@link GrowthyManager} Instance
     * @param context
     * @param appId
     */
    public final static void init(Context context, final String appId) {
        init(context, appId, true, GrowthyLoggingOption.DEFAULT);
    }


    /**
     * {@link GrowthyManager} 인스턴스<br>
     * {@link GrowthyManager} Instance
     * @param context
     * @param appId
     * @param useUserInfo
     * @param loggingOption
     */
    public final static void init(Context context, final String appId, boolean useUserInfo, GrowthyLoggingOption loggingOption) {
        if (appId.isEmpty()) {
            GLog.e(TAG, "GROWTHY SDK initialize failed. (APP ID is empty)");
            return;
        }

        getInstance(context, appId, useUserInfo, loggingOption);

        if (sLifecycleMonitor == null) {
            sLifecycleMonitor = new GrowthyActivityLifecycleMonitor();
        }

        if (context instanceof Application) {
            GLog.d(TAG, "registerActivityLifecycleCallbacks application context");
            ((Application) context).unregisterActivityLifecycleCallbacks(sLifecycleMonitor);
            ((Application) context).registerActivityLifecycleCallbacks(sLifecycleMonitor);
        }  else if (context instanceof Activity) {
            GLog.d(TAG, "registerActivityLifecycleCallbacks activity context");
            ((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(sLifecycleMonitor);
            ((Activity)context).getApplication().registerActivityLifecycleCallbacks(sLifecycleMonitor);
        } else {
            GLog.e(TAG, "registerActivityLifecycleCallbacks error @"+context.getClass().getName());
        }
    }


    /**
     * 로그인 처리를 처리한 후 로그인 한 계정의 UID와 계정 유형을  전달할때 사용됩니다.<br>
     * If you used a registred user,  you have to pass the uuid and login type to collectLog module.<br>
     *
     * @param uid        user uid or ID
     * @param loginType
     */
    public final static void setUserId(String uid, LoginType loginType) {
        setUserId(uid, loginType, uid);
    }

    /**
     * 로그인 처리를 처리한 후 로그인 한 계정의 UID와 계정 유형을  전달할때 사용됩니다.<br>
     * If you used a registred user,  you have to pass the uuid and login type to collectLog module.<br>
     *
     * @param uid        user uid or ID
     * @param loginType
     * @param loginDetailType
     */
    public final static void setUserId(String uid, LoginType loginType, String loginDetailType) {
        if (TextUtils.isEmpty(uid)) {
            GLog.always(TAG, "user is empty.");
            return;
        }

        GLog.d(TAG, "set user id : " + uid + " (" + loginType.name() + ")");

        if ( null != sInstance ) {
            GrowthyContext context = sInstance.mContext;
            final String oldUID = context.getUserId();
            final LoginType oldLoginType = context.getLoginType();

            boolean isSameUser = uid.equals(oldUID) && oldLoginType == loginType;
            if ( isSameUser ) {
                GLog.d(TAG, "User ID is same. return. (" + uid + "," + loginType + ")");
                return;
            } else if( null != oldUID && (oldUID != uid || oldLoginType != loginType )) {
                context.postGrowthyEvent(new GrowthyStopEvent());
                context.setUserId(uid, loginType, loginDetailType);
                context.postGrowthyEvent(new GrowthyStartEvent());
                context.postGrowthyEvent(new GrowthyDidUserChangeEvent());
            } else {
                context.setUserId(uid, loginType, loginDetailType);
                context.postGrowthyEvent(new GrowthyStartEvent());
            }
        } else {
            GLog.e(TAG, "Growthy SDK is not Initialized.");
        }
    }


    /**
     * 내부 이벤트를 시작하는 명령<br>
     * Command to start internal event.<br>
     */
    public final static void start() {
        // 이벤트 발생
        if( null != sInstance )
            sInstance.mContext.postGrowthyEvent(new GrowthyStartEvent());
    }


    /**
     * 내부 이벤트를 멈추기 위한 명령.<br>
     * Command to stop internal event.<br>
     */
    public final static void stop() {
        if( null != sInstance )
            sInstance.mContext.postGrowthyEvent(new GrowthyStopEvent());
    }


    /**
     * 사용자 프로파일 정보를 설정합니다.<br>
     * Sets the user profile information.<br>
     * @param profileJson
     * @param profileChange
     */
    public final static void sendProfile( String profileJson, boolean profileChange ) {
        if (null != sInstance && sInstance.mContext.canSendLog(GrowthyEvent.Type.PROFILE))
            sInstance.privateSendProfile(profileJson, profileChange);
    }

    /**
     * 사용자커스텀 이벤트를 전송합니다.<br>
     * Sends a custom event.<br>
     * @param eventId 등록되는 이벤트명 Registered Event name
     * @param props   해당이벤트에 추가되는 속성(JSON) Properties added to this event
     */
    public final static void trackCustomEvent(String eventId, String props) {
        if (null != sInstance && sInstance.mContext.canSendLog(GrowthyEvent.Type.EVENT))
            sInstance.privateTrackCustomEvent(eventId, props);
    }

    /**
     * 등록 된 커스텀 이벤트를 전부 전송합니다.<br>
     * Sends all registered custom events.<br>
     */
    public final static void flushCustomEvents() {
        if (null != sInstance && sInstance.mContext.canSendLog(GrowthyEvent.Type.EVENT))
            sInstance.privateFlushCustomEvents();
    }

    /**
     * 페이지 URL 또는 이벤트 ID를 등록합니다.<br>
     * Registers a page URL or event ID.<br>
     * @param eventId 페이지 URL 또는 이벤트ID 클라이언트에서 지정된 이름. Used on Client with pre-defined name.
     */
    public final static void trackSequentialEvent(String eventId) {
        if (null != sInstance && sInstance.mContext.canSendLogWithLoginType(GrowthyEvent.Type.SEQUENCE))
            sInstance.privateTrackSequentialEvent(eventId);
    }


    /**
     * 등록된 시퀀셜 이벤트를 전송합니다.<br>
     */
    public final static void flushSequentialEvents() {
        if (null != sInstance && sInstance.mContext.canSendLogWithLoginType(GrowthyEvent.Type.SEQUENCE))
            sInstance.privateFlushSequentialEvents();
    }

    /**
     * 모든 등록된 이벤트를 전송합니다.<br>
     */
    public final static void flushAllEvents() {
        if (null != sInstance){
            sInstance.privateFlushAllEvents();
        }
    }

    /**
     * Growthy 정보를 출력합니다.<br>
     * Dump Growthy Info.<br>
     *
     */
    public final static void dumpGrowthyInfo() {
        if (null != sInstance) {
            GLog.d(TAG, getGrowthyClientInfo().toString());
        }
    }

    /**
     * Growthy 정보를 가져옵니다.<br>
     * gets Growthy Client Info.<br>
     *
     * @return GrowthyClientInfo object.<br>
     */
    public final static GrowthyClientInfo getGrowthyClientInfo() {
        GrowthyClientInfo growthyClientInfo = null;
        if (null != sInstance) {
            growthyClientInfo = sInstance.privateGetGrowthyClientInfo();
        } else {
            growthyClientInfo = new GrowthyClientInfo();
        }

        return growthyClientInfo;
    }

    /**
     * GrowthyManager에 인스턴스를 할당합니다.<br>
     * Allocating an instance to the GrowthyManager.<br>
     *
     * @param context <br>
     * @return GrowthyManager instance.<br>
     */
    private static final GrowthyManager getInstance(Context context, String appId, boolean registGrowthyUserInfo, GrowthyLoggingOption loggingOption) {
        context = context.getApplicationContext();

        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new GrowthyManager(context, appId, registGrowthyUserInfo, loggingOption);
            }

            sInstance.setGrowthyManagerInfo(context);
            return sInstance;
        }
    }

    /**
     * 초기화 메소드<br>
     * GROWTHY 접속에 사용되는 MODULE를 생성합니다.<br>
     * Initialize Method<br>
     * Creates a module used by growthy.<br>
     *
     * @param context
     * @param loggingOption <br>
     */
    private GrowthyManager(Context context, String appId, boolean registGrowthyUserInfo, GrowthyLoggingOption loggingOption) {
        final String SDK_VERSION = Constants.getVersion();
        final String APP_ID = appId;

        // SDK Version Info always on Console
        GLog.always(TAG, "SDK Version : " + SDK_VERSION);
        GLog.always(TAG, "APP ID      : " + APP_ID);
        GLog.always(TAG, "Phase       : " + sPhase.name());
        GLog.always(TAG, "Options     : " + registGrowthyUserInfo + " / " + loggingOption.name());

        mContext = new GrowthyContext(context, APP_ID, sPhase, registGrowthyUserInfo, loggingOption);
        mContext.registerGrowthyManager(new GrowthyOnlineManager(mContext));
    }

    /**
     * GROWTHY 생성 된 인스턴스에 컨텍스트를 설정 시 사용되는 매소드<br>
     * method is used to set the context on instances created<br>
     * @param context
     */
    private void setGrowthyManagerInfo( Context context ) {
        this.mContext.setApplicationContext(context);
    }

    /**
     * 사용자 프로파일 정보를 설정합니다.<br>
     * Sets the user profile information.<br>
     * @param profileJson
     * @param profileChange
     */
    private void privateSendProfile(String profileJson, boolean profileChange) {
        JSONObject profileJsonMap;
        if (TextUtils.isEmpty(profileJson)) {
            profileJsonMap = new JSONObject();
        } else {
            try {
                profileJsonMap = new JSONObject(profileJson);
            } catch (JSONException e) {
                e.printStackTrace();
                GLog.e(TAG, "JSON exception.", e);
                return;
            }
        }

        mContext.postGrowthyEvent(new GrowthyProfileEvent(profileJsonMap, profileChange));
    }


    /**
     * CUSTOM  ID와 속성 정보를 로그를 전송합니다.<br>
     * 이벤트 명이 비어 있으면 전송하지 않습니다.<br>
     *
     * @param customEventName 미리 정의 된 이벤트 명 Pre-defined event name
     * @param customEventProperty 미리 정의 된 이벤트의 속성 전달 Property(attribute) of pre-defined event
     */
    private void privateTrackCustomEvent(String customEventName, String customEventProperty) {

        JSONObject jsonProperty;
        if (TextUtils.isEmpty(customEventProperty)) {
            jsonProperty = new JSONObject();
        } else {
            try {
                jsonProperty = new JSONObject(customEventProperty);
            } catch (JSONException e) {
                e.printStackTrace();
                GLog.e(TAG, "JSON exception.", e);
                return;
            }
        }

        if (TextUtils.isEmpty(customEventName)) {
            return;
        }

        mContext.postGrowthyEvent(new GrowthyCustomEvent(customEventName, jsonProperty));
    }


    /**
     * 모든 커스텀 이벤트 전송<br>
     * Transmit all custum events.
     */
    private void privateFlushCustomEvents() {
        mContext.postGrowthyEvent(new GrowthyFlushCustomEvent());
    }


    /**
     * PAGE  ID를 시퀀셜 이벤트로 전송합니다.<br>
     * 최초 실행이 아니면 1, 최초 실행이면 0을 함께 전달합니다.<br>
     *
     * @param url 페이지ID URL Page ID URL.
     */
    private void privateTrackSequentialEvent(String url) {
        mContext.postGrowthyEvent(new GrowthySequentialEvent(url, !mContext.isFirstExecuted() ? 1 : 0, null));
    }

    private void privateFlushSequentialEvents() {
        mContext.postGrowthyEvent(new GrowthyFlushSequentialEvent());
    }


    /**
     * 모든 이벤트 전송<br>
     * Transmit all events.
     */
    private void privateFlushAllEvents() {
        mContext.postGrowthyEvent(new GrowthyFlushAllEvent());
    }


    private GrowthyClientInfo privateGetGrowthyClientInfo() {
        return DeviceInfos.getClientInfo(mContext.getApplicationContext(), mContext.getAppId(), UUIDManager.get(mContext.getApplicationContext()), mContext.getUserId(), mContext.getLoginType().getValue(), mContext.getMarketCode());
    }


    //--------------------------- Purchase Info ---------------------------//


    /**
     * 결제 구매 정보를 전송합니다.<br>
     * Transmit payment purchase information.
     * @param objStr Base64를 포함한 payment info with Base64.
     * @deprecated Collects purchase info automatically
     */
    @Deprecated
    public final static void trackPurchase( String objStr ) {
        GLog.alwaysWarning(TAG, "Deprecated. GROWTHY SDK Collects purchase info automatically.");
    }

    /**
     * 결제 구매 정보를 전송합니다.<br>
     * Transmit payment purchase information.
     * @deprecated Collects purchase info automatically.
     * @see #trackPurchase
     */
    @Deprecated
    public static final void onActivityResult(int requestCode, int resultCode, Intent data) {
        GLog.alwaysWarning(TAG, "Deprecated. GROWTHY SDK Collects purchase info automatically.");
    }

    /**
     * 결제 구매 정보를 전송합니다.<br>
     * Transmit payment purchase information.
     * @deprecated Collects purchase info automatically.
     * @see #trackPurchase
     */
    @Deprecated
    public static final void onActivityResult(int requestCode, int resultCode, Intent data, String developerPayload) {
        GLog.alwaysWarning(TAG, "Deprecated. GROWTHY SDK Collects purchase info automatically.");
    }

    /**
     * 구매 정보를 전송합니다.<br>
     * Transmit purchase information.<br>
     * @see #trackPurchase
     * @deprecated Collects purchase info automatically. You do not need to call this method.
     * @param itemInfo
     */
    @Deprecated
    static final void sendPurchase(JSONObject itemInfo) {
        GLog.alwaysWarning(TAG, "Deprecated. GROWTHY SDK Collects purchase info automatically.");
    }


    /**
     * 구매 이벤트 정보를 큐에 보관합니다.<br>
     * Enqueue purchase event information.<br>
     * @param itemInfo
     */
    protected static final void enquePurchaseEvent( JSONObject itemInfo ) {
        GLog.d(TAG, "enqueue purchase data : " + itemInfo.toString());
        sInstance.mContext.enquePurchaseObject(itemInfo);
    }


    /**
     * 구매 이벤트 정보를 플러시 (Flush)<br>
     * enquePurchaseEvent 에 의해 보관된 구매 이벤트 정보를 전송합니다.<br>
     * Flush purchase event information<br>
     * Transmit the purchase information by `enquePurchaseEvent`<br>
     * @see #enquePurchaseEvent
     */
    protected static final void flushPurchaseQueue() {
        sInstance.mContext.flushPurchaseQueue();
    }
}
