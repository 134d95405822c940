/*
 * Singleton facade over the promotion SDK. initialize fills the shared PromotionCache, builds the
 * log metadata and hands the DAOs and services to their singletons. It then runs the service
 * initialization asynchronously; on success it replays queued tracking tokens, starts
 * MarketingTrackingManager and reports to the caller. The status, trigger, UI configuration and
 * deeplink methods delegate to services and turn Result objects into callback calls. Tracking
 * tokens live in a static map shared with the init callback, so a token sent before initialization
 * completes is kept and sent afterwards.
 */
package com.linecorp.pion.promotion;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.linecorp.games.MarketingTrackingSDK.MarketingTrackingManager;
import com.linecorp.games.MarketingTrackingSDK.callback.MKTInitializeCallback;
import com.linecorp.games.MarketingTrackingSDK.callback.MKTSendTrackingDeeplinkCallback;
import com.linecorp.games.MarketingTrackingSDK.data.MKTError;
import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.PromotionStatusCallback;
import com.linecorp.pion.promotion.callback.TrackingDeeplinkCallback;
import com.linecorp.pion.promotion.callback.TriggerCallback;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.internal.callback.ResultCallback;
import com.linecorp.pion.promotion.internal.channel.WebUIEventHandler;
import com.linecorp.pion.promotion.internal.dao.MetadataDaoImpl;
import com.linecorp.pion.promotion.internal.dao.WebViewDaoImpl;
import com.linecorp.pion.promotion.internal.data.DeviceUtil;
import com.linecorp.pion.promotion.internal.database.MetadataDatabase;
import com.linecorp.pion.promotion.internal.database.PromotionDatabase;
import com.linecorp.pion.promotion.internal.enumeration.LogLevel;
import com.linecorp.pion.promotion.internal.model.Result;
import com.linecorp.pion.promotion.internal.network.NetworkManager;
import com.linecorp.pion.promotion.internal.network.model.NeloLog;
import com.linecorp.pion.promotion.internal.service.AdvertisingServiceImpl;
import com.linecorp.pion.promotion.internal.service.MetadataService;
import com.linecorp.pion.promotion.internal.service.MetadataServiceImpl;
import com.linecorp.pion.promotion.internal.service.NeloService;
import com.linecorp.pion.promotion.internal.service.PromotionService;
import com.linecorp.pion.promotion.internal.service.PromotionServiceImpl;
import com.linecorp.pion.promotion.internal.service.WebViewService;
import com.linecorp.pion.promotion.internal.service.WebViewServiceImpl;
import com.linecorp.pion.promotion.internal.util.AsyncExecutor;
import com.linecorp.pion.promotion.internal.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.internal.util.PionPRWebUIEventHandlerManager;
import com.linecorp.pion.promotion.internal.util.Promise;
import com.linecorp.pion.promotion.internal.util.PromotionCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PromotionManager {
    private static final String TAG = "PION_Manager";
    /**
     * Token to ack flag: false means not yet sent or last send failed, true means a send is in
     * flight, and a successful response removes the entry. The concurrent map lets the init
     * callback iterate while sendTrackingToken puts and network listeners remove.
     */
    private static Map<String, Boolean> pendingTrackingToken = new ConcurrentHashMap<>();
    private final NeloService neloService = NeloService.getInstance();
    private final PromotionService promotionService = PromotionServiceImpl.getInstance();
    /**
     * The three fields below stay null until initialize runs and are overwritten on each later
     * call.
     */
    private NeloLog mNeloLog;
    private PromotionCache mCache;
    private Promotion.Phase mPhase;

    private PromotionManager() {
    }

    /**
     * Initialization-on-demand holder: the JVM creates the instance when InstanceHolder is first
     * loaded, which class initialization makes thread-safe.
     */
    public static PromotionManager sharedInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * initialize promotion channel.
     *
     * @param context
     * @param appId
     * @param appVersion
     * @param userKey
     * @param phase       : enum for ALPHA, BETA, STAGING, SANDBOX, RELEASE.
     * @param initializeCallback
     */
    public void initialize(Context context, String appId, String appVersion, String userKey, Promotion.Phase phase, final InitializeCallback initializeCallback) {
        // Passes a null deeplink callback, so deeplink results only update the tracking IDs in the
        // metadata service.
        initialize(context, appId, appVersion, userKey, phase, initializeCallback, null);
    }

    /**
     * initialize promotion channel with trackingDeeplinkCallback.
     *
     * @param context
     * @param appId
     * @param appVersion
     * @param userKey
     * @param phase
     * @param initializeCallback
     * @param trackingDeeplinkCallback
     */
    public void initialize(Context context, String appId, String appVersion, String userKey, final Promotion.Phase phase, final InitializeCallback initializeCallback, final TrackingDeeplinkCallback trackingDeeplinkCallback) {
        // The cache is filled synchronously, before any asynchronous work starts.
        mCache = PromotionCache.getInstance();
        mCache.setUserKey(userKey);
        mCache.setAppId(context, appId);
        mCache.setAppVersion(context, appVersion);
        mCache.setPhase(phase);
        // The country code comes from the device and is stored together with the phase.
        mCache.setCountryCode(context, DeviceUtil.getInstance().getCountryCode(context), phase);
        mNeloLog = NeloLog.builder()
                .appId(appId)
                .appVersion(appVersion)
                .projectName(Promotion.NELO_PROJECT_NAME)
                .projectVersion(Promotion.NELO_PROJECT_VERSION)
                .logType(Promotion.NELO_LOG_TYPE)
                .platformVersion(android.os.Build.VERSION.RELEASE)
                .model(DeviceUtil.getInstance().getDeviceModel())
                .build();
        // Kept for the marketing SDK phase string and for sendTrackingToken.
        mPhase = phase;
        mCache.setNeloLog(mNeloLog);

        // The databases take the application context rather than the caller's context, so they do
        // not hold on to an Activity.
        Context applicationContext = context.getApplicationContext();
        PromotionDatabase promotionDatabase = new PromotionDatabase(applicationContext);
        MetadataDatabase metadataDatabase = new MetadataDatabase(applicationContext);
        MetadataDaoImpl metadataDao = new MetadataDaoImpl(metadataDatabase);
        WebViewDaoImpl webViewDao = new WebViewDaoImpl(promotionDatabase);
        final MetadataService metadataService = MetadataServiceImpl.getInstance();
        ((MetadataServiceImpl) metadataService).init(metadataDao);
        WebViewService webViewService = WebViewServiceImpl.getInstance();
        ((WebViewServiceImpl) webViewService).init(webViewDao);

        ((PromotionServiceImpl) promotionService).init(metadataService, webViewService, AdvertisingServiceImpl.getInstance(), PromotionCache.getInstance(), NetworkManager.getInstance(), DeviceUtil.getInstance());
        // If this returns null, neither initializeCallback method is ever called.
        Promise<Result<Void>> promiseInitialize = promotionService.initialize(new AsyncExecutor(), context, appId, appVersion, userKey, phase);
        if (promiseInitialize != null) {
            // then registers the consumer, and executeAsync below starts the work.
            promiseInitialize.then(new Promise.PromiseConsumer<Result<Void>>() {
                @Override
                public void apply(Result<Void> voidResult) throws Exception {
                    if (voidResult.getSuccess()) {
                        // Replays tokens queued before initialization finished. Entries whose flag
                        // is true are skipped because a send is already in flight.
                        for (Map.Entry<String, Boolean> entry : pendingTrackingToken.entrySet()) {
                            String token = entry.getKey();
                            Boolean ack = entry.getValue();

                            Log.d(TAG, "tracking token exist sending after initialized! ");
                            if(!ack) {
                                // Sends with the context passed to initialize, captured by this
                                // callback.
                                sendTrackingToken(context, token);
                            }
                        }

                        // The marketing SDK's init result, error included, is only logged.
                        final MKTInitializeCallback mktInitializeCallback = new MKTInitializeCallback() {
                            @Override
                            public void onReceived(MKTError error) {
                                //Initialize Callback
                                Log.d(TAG, "marketing tracking sdk initialized!");
                            }
                        };

                        final MKTSendTrackingDeeplinkCallback mktTrackingDeeplinkCallback = new MKTSendTrackingDeeplinkCallback() {

                            @Override
                            public void onReceived(Map<String, Object> map, MKTError mktError) {
                                // The tracking IDs are stored even when the caller gave no
                                // deeplink callback.
                                if (map != null) {
                                    Object trackingId = map.get("trackingId");
                                    if (trackingId != null) {
                                        metadataService.setTrackingId(trackingId.toString());
                                    }
                                    Object trackingLinkId = map.get("trackingLinkId");
                                    if (trackingLinkId != null) {
                                        metadataService.setTrackingLinkId(trackingLinkId.toString());
                                    }
                                }
                                if (trackingDeeplinkCallback == null) {
                                    return;
                                }
                                // An error takes precedence: the caller then gets only onError
                                // with the numeric code value and message, and the map is not
                                // passed on.
                                if (mktError != null) {
                                    int code = mktError.getCode().getValue();
                                    String message = mktError.getMessage();
                                    trackingDeeplinkCallback.onError(code, message);
                                } else {
                                    trackingDeeplinkCallback.onReceived(map);
                                }
                            }
                        };
                        Map<String, Object> customParameters = new HashMap<>();
                        customParameters.put("wrapperName", "PROMOTION_SDK");
                        customParameters.put("wrapperVersion", Promotion.SDK_VERSION);
                        // The phase is passed as its enum name, so Phase.RELEASE becomes
                        // "RELEASE".
                        MarketingTrackingManager.getInstance().initialize(context, appId, mPhase.toString(), userKey, appVersion, customParameters, mktInitializeCallback, mktTrackingDeeplinkCallback);

                        // Success is reported right after the marketing SDK starts, without
                        // waiting for mktInitializeCallback.
                        if (initializeCallback != null) {
                            initializeCallback.onInitializeSuccess();
                        }
                    } else {
                        if (initializeCallback != null) {
                            // On failure the queued tokens stay in the map with false and the
                            // marketing SDK is not started.
                            initializeCallback.onInitializeError(voidResult.getCode(), voidResult.getMessage());
                        }
                    }
                }
            }).executeAsync();
        }
    }

    /**
     * The promotion service does the work; a null callback means the result is discarded.
     */
    public void getPromotionStatus(final Context context, String placement, String language, final  PromotionStatusCallback promotionStatusCallback) {
        promotionService.getPromotionStatus(new AsyncExecutor(), context, placement, language, new ResultCallback<PromotionStatus>() {
            @Override
            public void callback(Result<PromotionStatus> promotionStatusResult) {
                if (promotionStatusCallback != null) {
                    if (promotionStatusResult.getSuccess()) {
                        promotionStatusCallback.onSuccess(promotionStatusResult.getParam());
                    } else {
                        promotionStatusCallback.onError(promotionStatusResult.getCode(), promotionStatusResult.getMessage());
                    }
                }
            }
        });
    }

    public void triggerChannel(final Context context, String placement, String language, final TriggerCallback triggerCallback) {
        promotionService.triggerChannel(new AsyncExecutor(), context, placement, language, new ResultCallback<Void>() {
            @Override
            public void callback(Result<Void> voidResult) {
                if (triggerCallback != null) {
                    if (voidResult.getSuccess()) {
                        // A successful trigger still delivers its code and message, through
                        // onTriggerMessage rather than a plain success call.
                        triggerCallback.onTriggerMessage(voidResult.getCode(), voidResult.getMessage());
                    } else {
                        triggerCallback.onTriggerError(voidResult.getCode(), voidResult.getMessage());
                    }
                }
            }
        });
    }


    public void registerWebUIEventHandler(WebUIEventHandler webUIEventHandler) {
        // The handler is handed to the manager through createInstance.
        PionPRWebUIEventHandlerManager.createInstance(webUIEventHandler);
    }

    /**
     * @param context
     * @param fileName      JSON file name inside the assets folder
     * @throws ConfigurationException if the configuration could not be loaded.
     */
    public void registerUIConfigurationFile(Context context, String fileName) throws ConfigurationException {
        try {
            LayoutConfigurationManager.sharedInstance().loadJsonFromAssetFile(context, fileName);
        } catch (ConfigurationException e) {
            // Logs the failure with the UI configuration error code, then rethrows the same
            // exception so the caller still sees it.
            neloService.sendNeloMessage(LogLevel.ERROR, e.getMessage(), PromotionCallbackError.STATUS_ERROR_UI_CONFIGURATION_FAILED.CODE);
            throw e;
        }
    }

    /**
     * This is method to set the UI Configuration with the Configuration (JSON Object) manually
     *
     * @param context
     * @param configuration The configuration as String.
     * @throws ConfigurationException If the configuration could not be loaded.
     */
    public void registerUIConfiguration(Context context, String configuration) throws ConfigurationException {
        try {
            LayoutConfigurationManager.sharedInstance().loadJsonFromCustom(context, configuration);
        } catch (ConfigurationException e) {
            // Same log-then-rethrow handling as registerUIConfigurationFile, for a configuration
            // given as a string.
            neloService.sendNeloMessage(LogLevel.ERROR, e.getMessage(), PromotionCallbackError.STATUS_ERROR_UI_CONFIGURATION_FAILED.CODE);
            throw e;
        }
    }

    /**
     * put overwrites the flag when the token is already present.
     */
    private void setTrackingToken(String token, Boolean ack) {
        pendingTrackingToken.put(token, ack);
    }

    /**
     * This is method to send tracking token
     *
     * @param context
     * @param token security token for tracking.
     */
    public void sendTrackingToken(final Context context, final String token) {
        // The token is recorded as unsent first, so a call made before initialization is replayed
        // once initialize succeeds.
        setTrackingToken(token, false);
        if (!promotionService.isInitialized()) {
            Log.d(TAG, "Not Initialized");
            return;
        }
        // Marked in flight, so a replay running at the same time skips this token.
        pendingTrackingToken.put(token, true);

        NetworkManager.OnNetworkResultListener<String> onNetworkResultListener = new NetworkManager.OnNetworkResultListener<String>() {
            @Override
            public void onResult(String response) {
                // Success drops the token, so it is never resent.
                pendingTrackingToken.remove(token);
            }

            @Override
            public void onFail(Exception e) {
                // Failure resets the flag to false, so the next successful initialize sends it
                // again; the log message includes the token and the exception.
                pendingTrackingToken.put(token, false);
                neloService.sendNeloMessage(LogLevel.ERROR, PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE + " ( " + token + " : Exception : " + e + " ) ", PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE);
            }
        };
        // Reads mPhase and mCache, which initialize sets; the initialized check above guards this
        // read.
        NetworkManager.getInstance().sendTrackingToken(context, mPhase, mCache, token, onNetworkResultListener);
    }

    /**
     * send tracking deeplink acknowledge.
     *
     * @param context
     * @param intentUri deeplink Uri
     */
    public void sendTrackingDeeplink(Context context, Uri intentUri) {
        // Sends the deeplink acknowledgement straight to MarketingTrackingManager, with no state
        // kept here.
        MarketingTrackingManager.getInstance().sendTrackingLinkAck(context, intentUri);
    }

    /**
     * This is method to get if the framework is initialized.
     *
     * @return boolean value: true - initialized / false -  not initialized
     */
    public boolean isInitialized() {
        return promotionService.isInitialized();
    }


    /**
     * This is method to get sdk version
     *
     * @return version string
     */
    public String getVersion() {
        // Returns BuildConfig.VERSION_NAME, currently "1.6.0".
        return Promotion.SDK_VERSION;
    }

    /**
     * Holds the single instance; loaded only on the first call to sharedInstance.
     */
    private static final class InstanceHolder {
        private static final PromotionManager INSTANCE = new PromotionManager();
    }
}
