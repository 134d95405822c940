/*
 * Runs the SDK operations initialize, triggerChannel and getPromotionStatus as chains of Promise
 * steps on a caller-supplied Executor. The collaborating services are injected once through init.
 * initialize must succeed before the other two can run, because they check the isInitialized flag
 * and only initialize sets it. Each chain validates its arguments, builds a request from values
 * that MetadataService stored during initialize plus device data, and calls NetworkManager
 * asynchronously. Any exception becomes a Result with success false, an error code and a message,
 * which is also sent to NeloService. triggerChannel hands the filtered templates to WebViewService
 * and waits until its navigation screen finishes before the chain ends.
 */
package com.linecorp.pion.promotion.internal.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.internal.callback.ResultCallback;
import com.linecorp.pion.promotion.internal.data.DeviceUtilInterface;
import com.linecorp.pion.promotion.internal.enumeration.LogLevel;
import com.linecorp.pion.promotion.internal.exception.InvalidParameterException;
import com.linecorp.pion.promotion.internal.exception.NotInitializedException;
import com.linecorp.pion.promotion.internal.exception.PlacementNotFoundException;
import com.linecorp.pion.promotion.internal.exception.PromotionSdkException;
import com.linecorp.pion.promotion.internal.exception.PromotionServerErrorException;
import com.linecorp.pion.promotion.internal.exception.ResourceNotFoundException;
import com.linecorp.pion.promotion.internal.exception.ServerResponseErrorException;
import com.linecorp.pion.promotion.internal.exception.UnavailableNetworkConnectionException;
import com.linecorp.pion.promotion.internal.exception.UnknownException;
import com.linecorp.pion.promotion.internal.model.Result;
import com.linecorp.pion.promotion.internal.model.Template;
import com.linecorp.pion.promotion.internal.model.WebViewParam;
import com.linecorp.pion.promotion.internal.network.NetworkManager;
import com.linecorp.pion.promotion.internal.network.model.InspectResponse;
import com.linecorp.pion.promotion.internal.network.model.PromotionStatusReq;
import com.linecorp.pion.promotion.internal.network.model.TriggerReq;
import com.linecorp.pion.promotion.internal.network.model.WebViewReq;
import com.linecorp.pion.promotion.internal.util.Promise;
import com.linecorp.pion.promotion.internal.util.PromotionCacheInterface;
import com.linecorp.pion.promotion.internal.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PromotionServiceImpl implements PromotionService {

    private static final String TAG = "PION_Service";

    /**
     * Returns the single instance held by Holder; JVM class initialization creates it on the first
     * call.
     */
    public static PromotionService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * These collaborators start null and are set only by init, which must run before initialize,
     * triggerChannel or getPromotionStatus uses them.
     */
    private DeviceUtilInterface deviceUtilInterface;
    private NetworkManager networkManager;
    private MetadataService metadataService;
    private WebViewService webViewService;
    private AdvertisingService advertisingService;
    private PromotionCacheInterface promotionCache;
    private final NeloService neloService = NeloService.getInstance();

    /**
     * Guards against overlapping calls: initialize and triggerChannel set their flag with
     * compareAndSet on entry and clear it in their chain's last step. isInitialized records
     * whether the most recent initialize succeeded.
     */
    private final AtomicBoolean isExecutingInitialize = new AtomicBoolean(false);
    private final AtomicBoolean isExecutingTriggerChannel = new AtomicBoolean(false);
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    private PromotionServiceImpl()
    {

    }

    /**
     * Arguments come as alternating name/value pairs. When Validator reports a key for a null
     * object or empty string, the step aborts with InvalidParameterException. Its message is that
     * key, then "::", then the whole array from Arrays.deepToString, so a reported key "trigger"
     * gives a message starting "trigger::[context, ".
     */
    private static void parameterValidationCheck(Object... arr) {
        String errorKey = Validator.includeNullObjectOrEmptyStringKeysAndObjects(arr);
        if (errorKey != null) {
            throw new InvalidParameterException(errorKey + "::" + Arrays.deepToString(arr));
        }
    }

    /**
     * Normalizes any exception so that failure Results can always read a code and a message: SDK
     * exceptions pass through unchanged, and anything else is wrapped in UnknownException.
     */
    private static PromotionSdkException getPromotionSdkException(Exception e) {
        if (e instanceof PromotionSdkException) {
            return (PromotionSdkException) e;
        } else {
            return new UnknownException(e);
        }
    }

    /**
     * Only stores the references and does no checks, so a null service fails later, at the first
     * method that uses it.
     */
    public void init(MetadataService metadataService, WebViewService webViewService,
                     AdvertisingService advertisingService, PromotionCacheInterface promotionCache,
                     NetworkManager networkManager, DeviceUtilInterface deviceUtilInterface) {
        this.deviceUtilInterface = deviceUtilInterface;
        this.networkManager = networkManager;
        this.metadataService = metadataService;
        this.webViewService = webViewService;
        this.advertisingService = advertisingService;
        this.promotionCache = promotionCache;
    }

    /**
     * Throws NotInitializedException carrying the operation name when initialize has not
     * succeeded. The throw happens inside the chain, so triggerChannel and getPromotionStatus
     * report it through their callbacks.
     */
    private void checkInitialized(String name) {
        if (!isInitialized.get()) {
            throw new NotInitializedException(name);
        }
    }

    private void clearPersistentData() {
        webViewService.clearAllData();
    }

    /**
     * Keeps templates that WebViewService allows for this placement and whose channel is
     * "webview". A null list gives an empty list, and any template with a null channel aborts the
     * whole call with PromotionServerErrorException. Because isExposable comes first in the
     * condition, it runs for every template, including non-webview ones, and writes a record each
     * time.
     */
    private List<Template> getFilteredTemplateList(String placement, List<Template> templateList) {
        List<Template> filteredTemplateList = new ArrayList<>();
        if (templateList == null) {
            return filteredTemplateList;
        }

        for (Template t : templateList) {
            if (t.getChannel() == null) {
                throw new PromotionServerErrorException();
            }
            if (webViewService.isExposable(placement, t) && t.getChannel().equals("webview")) {
                filteredTemplateList.add(t);
            }
        }

        return filteredTemplateList;
    }

    /**
     * Builds the per-promotion request for one template; screenHeight comes from the y coordinate
     * of getScreenPixels and screenWidth from x, both widened to long.
     */
    private WebViewReq toWebViewReq(
            Template t, String trigger, String language, String advertisingId,
            String country, String appVersion, String appId, String userKey) {
        return WebViewReq.builder()
                .trigger(trigger)
                .promotionId(t.getPromotionId())
                .advertisingId(advertisingId)
                .language(language)
                .osType("2")
                .country(country)
                .appId(appId)
                .userKey(userKey)
                .screenHeight((long) deviceUtilInterface.getScreenPixels().y)
                .screenWidth((long) deviceUtilInterface.getScreenPixels().x)
                .scale(deviceUtilInterface.getScale())
                .appVersion(appVersion)
                .build();
    }

    /**
     * Returns null without starting anything when another initialize is still running. Otherwise
     * it returns the chain unstarted, because no executeAsync is called here, and the guard flag
     * stays set until that chain's last step runs.
     */
    @Override
    public Promise<Result<Void>> initialize(Executor executor, Context context, String appId,
                                            String appVersion, String userKey, Promotion.Phase phase)
    {
        // compareAndSet checks and sets the flag in one atomic step, so two threads calling at
        // once cannot both proceed.
        if (!isExecutingInitialize.compareAndSet(false, true)) {
            Log.e(TAG, "initialize is already on going.");
            return null;
        }

        return Promise.getPromise(executor)
                .then(new Promise.PromiseConsumer<Void>() {
                    @Override
                    public void apply(Void param) throws Exception {
                        parameterValidationCheck(
                                "context", context,
                                "appId", appId,
                                "appVersion", appVersion,
                                "userKey", userKey,
                                "phase", phase);

                        // Sets up Nelo logging right after validation, so that failures in later
                        // steps can be reported through sendNeloMessage.
                        neloService.initialize(
                                "PION",
                                "PromotionSDK-Android-1.6.0",
                                appId,
                                appVersion,
                                userKey,
                                phase,
                                "Android",
                                Build.VERSION.RELEASE,
                                deviceUtilInterface.getDeviceModel(),
                                "PromotionSDK-Android");
                    }
                })
                .then(new Promise.PromiseHandler<Void, String>() {
                    @Override
                    public void apply(final Promise.PromiseController<Void, String> promiseController, Exception e) throws Exception {
                        // A PromiseHandler receives the previous step's exception rather than
                        // being skipped; rethrowing passes it down to the Result-building step.
                        if (e != null) {
                            throw e;
                        }
                        // This step completes only when the advertising service calls back, and
                        // the ID is taken from result.getParam() regardless of that result's
                        // success flag.
                        advertisingService.getAdvertisingId(context, new ResultCallback<String>() {
                            @Override
                            public void callback(Result<String> result) {
                                promiseController.resolve(result.getParam());
                            }
                        });
                    }
                })
                .then(new Promise.PromiseConsumer<String>() {
                    @Override
                    public void apply(String advertisingId) throws Exception {
                        // When updateKeyData returns true, all stored webview promotion data and
                        // any pending navigation controller are cleared before old records are
                        // pruned.
                        boolean didClearDataInitialize = metadataService.updateKeyData(appId, userKey, phase);
                        if (didClearDataInitialize) {
                            clearPersistentData();
                        }
                        // delete more than 2days
                        webViewService.deleteOldWebViewData();

                        // triggerChannel and getPromotionStatus read these stored values later
                        // instead of taking them as arguments.
                        metadataService.setAppVersion(appVersion);
                        metadataService.setAdvertisingId(advertisingId);

                        promotionCache.setAdid(context, advertisingId);
                    }
                })
                .then(new Promise.PromiseHandler<Void, Result<Void>>() {
                    @Override
                    public void apply(Promise.PromiseController<Void, Result<Void>> promiseController, Exception e) throws Exception {
                        Result.ResultBuilder<Void> builder = Result.builder();
                        // Every earlier failure, including validation and advertising ID errors,
                        // arrives here as e. Both branches resolve with a Result, so the final
                        // step still runs after a failure.
                        if (e == null) {
                            isInitialized.set(true);
                            builder.success(true);
                        } else {
                            // A failed initialize leaves isInitialized false, so later
                            // triggerChannel and getPromotionStatus calls fail with
                            // NotInitializedException.
                            isInitialized.set(false);

                            Log.e(TAG, "error", e);

                            PromotionSdkException ex = getPromotionSdkException(e);

                            neloService.sendNeloMessage(LogLevel.ERROR, ex);

                            builder.success(false)
                                    .code(ex.getCode())
                                    .message(ex.getMessage());
                        }

                        promiseController.resolve(builder.build());
                    }
                })
                .then(new Promise.PromiseFunction<Result<Void>, Result<Void>>() {
                    @Override
                    public Result<Void> apply(Result<Void> voidResult) throws Exception {
                        // Clearing the guard here, after the Result is built, lets the next
                        // initialize call start.
                        isExecutingInitialize.set(false);
                        return voidResult;
                    }
                });
    }

    /**
     * Only one triggerChannel runs at a time; a second call made while one is running just logs
     * and returns, and its callback is never invoked. One call can invoke the callback several
     * times: code 1 when nothing is shown, or 1001 when the webview opens and 1002 when it is
     * dismissed, plus a failure Result if an error occurs.
     */
    @Override
    public void triggerChannel(
            final Executor executor, final Context context,
            final String placement, final String language,
            final ResultCallback<Void> callback) {
        if (!isExecutingTriggerChannel.compareAndSet(false, true)) {
            Log.e(TAG, "triggerChannel is already on going.");
            return;
        }

        Promise.getPromise(executor)
                .then(new Promise.PromiseConsumer<Void>() {
                    @Override
                    public void apply(Void param) throws Exception {
                        parameterValidationCheck(
                                "context", context,
                                "trigger", placement,
                                "language", language);
                        // Initialization is checked after validation, so invalid arguments are
                        // reported ahead of a missing initialize.
                        checkInitialized("triggerChannel");
                    }
                })
                .then(new Promise.PromiseHandler<Void, InspectResponse>() {
                    @Override
                    public void apply(final Promise.PromiseController<Void, InspectResponse> promiseController, Exception e) throws Exception {
                        if (e != null) {
                            throw e;
                        }
                        // Identity values come from what initialize stored in MetadataService; the
                        // tracking IDs below are also read from the metadata service.
                        String userKey = metadataService.getUserKey();
                        String appId = metadataService.getAppId();
                        Promotion.Phase phase = metadataService.getPhase();
                        String advertisingId = metadataService.getAdvertisingId();

                        TriggerReq triggerReq = TriggerReq.builder()
                                .trigger(placement)
                                .userKey(userKey)
                                .advertisingId(advertisingId)
                                .language(language)
                                .osType("2")
                                .country(deviceUtilInterface.getCountryCode(context))
                                .appId(appId)
                                .screenWidth((long) deviceUtilInterface.getScreenPixels().x)
                                .screenHeight((long) deviceUtilInterface.getScreenPixels().y)
                                .scale(deviceUtilInterface.getScale())
                                .trackingId(metadataService.getTrackingId())
                                .trackingLinkId(metadataService.getTrackingLinkId())
                                .build();

                        // Bridges NetworkManager's callback to the chain: a response resolves with
                        // the InspectResponse. ResourceNotFoundException maps to
                        // PlacementNotFoundException, ServerResponseErrorException maps to
                        // PromotionServerErrorException, and other exceptions map to
                        // UnavailableNetworkConnectionException.
                        NetworkManager.OnNetworkResultListener<InspectResponse> networkListener =
                                new NetworkManager.OnNetworkResultListener<InspectResponse>() {
                                    @Override
                                    public void onResult(InspectResponse result) {
                                        promiseController.resolve(result);
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        if (e instanceof ResourceNotFoundException) {
                                            promiseController.error(new PlacementNotFoundException());
                                        } else if (e instanceof ServerResponseErrorException) {
                                            promiseController.error(new PromotionServerErrorException());
                                        }

                                        promiseController.error(new UnavailableNetworkConnectionException());
                                    }
                                };

                        networkManager.inspectTrigger(phase, triggerReq, networkListener);
                    }
                })
                .then(new Promise.PromiseFunction<InspectResponse, ArrayList<WebViewParam>>() {
                    @Override
                    public ArrayList<WebViewParam> apply(InspectResponse result) throws Exception {
                        // Locale.ENGLISH keeps the upper-casing independent of the device locale,
                        // so "portrait" becomes "PORTRAIT" on every device. The same orientation
                        // is applied to every WebViewParam.
                        String orientation = result.configMsg.getOrientation().toUpperCase(Locale.ENGLISH);
                        // Filtering also updates each template's stored record through
                        // isExposable.
                        List<Template> templateList = getFilteredTemplateList(placement, result.getTemplateList());

                        String userKey = metadataService.getUserKey();
                        String appId = metadataService.getAppId();
                        Promotion.Phase phase = metadataService.getPhase();
                        String advertisingId = metadataService.getAdvertisingId();
                        String appVersion = metadataService.getAppVersion();
                        ArrayList<WebViewParam> webViewParamList = new ArrayList<>();
                        // Creates one WebViewParam per remaining template, in the order the server
                        // sent them; the phase travels as its enum name string.
                        for (Template template: templateList) {
                            WebViewReq webViewReq = toWebViewReq(
                                    template, placement, language, advertisingId,
                                    deviceUtilInterface.getCountryCode(context),
                                    appVersion, appId, userKey);

                            WebViewParam webViewParam = WebViewParam.builder()
                                    .webViewReq(webViewReq)
                                    .placement(placement)
                                    .promotionId(template.getPromotionId())
                                    .frameJson(template.getFrameJson())
                                    .frameType(template.getFrameType())
                                    .templateType(template.getType())
                                    .defaultLanguage(template.getDefaultLanguage())
                                    .orientation(orientation)
                                    .phase(phase.name())
                                    .language(language)
                                    .build();

                            webViewParamList.add(webViewParam);
                        }

                        return webViewParamList;
                    }
                })
                .then(new Promise.PromiseHandler<ArrayList<WebViewParam>, Void>() {
                    @Override
                    public void apply(final Promise.PromiseController<ArrayList<WebViewParam>, Void> promiseController, Exception e) throws Exception {
                        if (e != null) {
                            throw e;
                        }

                        // This is the list built by the previous function step; it is empty when
                        // the server sent no templates or none passed the filter.
                        final ArrayList<WebViewParam> param = promiseController.getPrevReturnValue();

                        // With nothing to show, the callback reports success with code 1 and the
                        // outer chain continues at once.
                        if (param.isEmpty()) {
                            callback.callback(Result.<Void>builder()
                                    .success(true)
                                    .code(1)
                                    .message("Promotion not found for given placement.")
                                    .build());

                            promiseController.resolve();
                        } else {
                            // The nested chain keeps the outer chain waiting. Its last step
                            // settles this outer promiseController, so the error handler and flag
                            // reset below run only after the navigation screen has finished.
                            Promise.getPromise(executor)
                                    .then(new Promise.PromiseConsumer<Void>() {
                                        @Override
                                        public void apply(Void v) throws Exception {
                                            callback.callback(Result.<Void>builder()
                                                    .success(true)
                                                    .code(1001)
                                                    .message("WebView Shown")
                                                    .build());
                                        }
                                    })
                                    .then(new Promise.PromiseHandler<Void, Void>() {
                                        @Override
                                        public void apply(Promise.PromiseController<Void, Void> promiseController, Exception e) throws Exception {
                                            if (e != null) {
                                                throw e;
                                            }

                                            // startNavigation stores this inner controller and
                                            // launches the navigation activity. The step completes
                                            // when WebViewServiceImpl.navigationFinishCallback
                                            // resolves it or navigationFinishCallbackWithException
                                            // errors it.
                                            webViewService.startNavigation(context, param, promiseController);
                                        }
                                    })
                                    .then(new Promise.PromiseConsumer<Void>() {
                                        @Override
                                        public void apply(Void param) throws Exception {
                                            callback.callback(Result.<Void>builder()
                                                    .success(true)
                                                    .code(1002)
                                                    .message("WebView Dismissed")
                                                    .build());
                                        }
                                    })
                                    .then(new Promise.PromiseHandler<Void, Void>() {
                                        @Override
                                        public void apply(Promise.PromiseController<Void, Void> promiseController2, Exception ex) throws Exception {
                                            // Forwards the inner outcome to the outer controller,
                                            // so an error from showing or dismissing reaches the
                                            // outer failure handler. promiseController2 is
                                            // resolved either way to end the nested chain.
                                            if (ex != null) {
                                                promiseController.error(ex);
                                            } else {
                                                promiseController.resolve();
                                            }

                                            promiseController2.resolve();
                                        }
                                    })
                                    .executeAsync();
                        }
                    }
                })
                .then(new Promise.PromiseHandler<Void, Void>() {
                    // Final error handler for every earlier step: it logs, reports to Nelo and
                    // sends a failure Result with the exception's code and message. It resolves in
                    // both cases, so the flag reset step always follows.
                    @Override
                    public void apply(Promise.PromiseController<Void, Void> promiseController, Exception e) throws Exception {
                        if (e != null) {
                            Log.e(TAG, "error", e);

                            PromotionSdkException ex = getPromotionSdkException(e);

                            neloService.sendNeloMessage(LogLevel.ERROR, ex);

                            callback.callback(Result.<Void>builder()
                                    .success(false)
                                    .code(ex.getCode())
                                    .message(ex.getMessage())
                                    .build());
                        }

                        promiseController.resolve();
                    }
                })
                .then(new Promise.PromiseConsumer<Void>() {
                    @Override
                    public void apply(Void param) throws Exception {
                        // Releasing the guard last allows the next triggerChannel call.
                        isExecutingTriggerChannel.set(false);
                    }
                })
                .executeAsync();
    }

    @Override
    public boolean isInitialized() {
        return isInitialized.get();
    }

    /**
     * Unlike triggerChannel, this has no concurrency guard. Every outcome reaches the callback as
     * one Result, with the PromotionStatus as its param on success.
     */
    @Override
    public void getPromotionStatus(final Executor executor, final Context context, final String placement, final String language, final ResultCallback<PromotionStatus> callback) {
        Promise.getPromise(executor)
                .then(new Promise.PromiseConsumer<Void>() {
                    @Override
                    public void apply(Void param) throws Exception {
                        parameterValidationCheck(
                                "context", context,
                                "trigger", placement,
                                "language", language);
                        checkInitialized("getPromotionStatus");
                    }
                })
                .then(new Promise.PromiseHandler<Void, PromotionStatus>() {
                    @Override
                    public void apply(final Promise.PromiseController<Void, PromotionStatus> promiseController, Exception e) throws Exception {
                        if (e != null) {
                            throw e;
                        }
                        // Uses the identity stored by initialize; unlike the trigger request, it
                        // sends no advertising ID, screen or tracking data.
                        String userKey = metadataService.getUserKey();
                        String appId = metadataService.getAppId();
                        Promotion.Phase phase = metadataService.getPhase();

                        PromotionStatusReq promotionStatusReq = PromotionStatusReq.builder()
                                .trigger(placement)
                                .userKey(userKey)
                                .language(language)
                                .osType("2")
                                .country(deviceUtilInterface.getCountryCode(context))
                                .appId(appId)
                                .build();

                        // Maps failures to the same exceptions as triggerChannel's inspect
                        // listener does.
                        NetworkManager.OnNetworkResultListener<PromotionStatus> networkListener =
                                new NetworkManager.OnNetworkResultListener<PromotionStatus>() {
                                    @Override
                                    public void onResult(PromotionStatus result) {
                                        promiseController.resolve(result);
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        if (e instanceof ResourceNotFoundException) {
                                            promiseController.error(new PlacementNotFoundException());
                                        } else if (e instanceof ServerResponseErrorException) {
                                            promiseController.error(new PromotionServerErrorException());
                                        }

                                        promiseController.error(new UnavailableNetworkConnectionException());
                                    }
                                };

                        networkManager.getPromotionStatus(phase, promotionStatusReq, networkListener);
                    }
                })
                .then(new Promise.PromiseHandler<PromotionStatus, Result<PromotionStatus>>() {
                    @Override
                    public void apply(Promise.PromiseController<PromotionStatus, Result<PromotionStatus>> promiseController, Exception e) throws Exception {
                        Result.ResultBuilder<PromotionStatus> builder = Result.builder();
                        // getPrevReturnValue holds the PromotionStatus that the network listener
                        // resolved.
                        if (e == null) {
                            builder.success(true).param(promiseController.getPrevReturnValue());
                        } else {
                            Log.e(TAG, "error", e);

                            PromotionSdkException promotionSdkException = getPromotionSdkException(e);

                            neloService.sendNeloMessage(LogLevel.ERROR, promotionSdkException);

                            builder.success(false)
                                    .code(promotionSdkException.getCode())
                                    .message(promotionSdkException.getMessage());
                        }
                        promiseController.resolve(builder.build());
                    }
                })
                .then(new Promise.PromiseConsumer<Result<PromotionStatus>>() {
                    @Override
                    public void apply(Result<PromotionStatus> param) throws Exception {
                        callback.callback(param);
                    }
                })
                .executeAsync();
    }

    /**
     * Holder defers creating the instance until getInstance first touches this class.
     */
    private static class Holder {
        private static final PromotionServiceImpl INSTANCE = new PromotionServiceImpl();
    }
}
