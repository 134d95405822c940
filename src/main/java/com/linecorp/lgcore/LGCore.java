/*
 * Runs the SDK as a single process-wide instance. createInstance loads the configuration files and
 * decides the phase, whitelist and log level, which it takes from the precondition file only when
 * the app id and config key match. It then sets up the cache, seeds the cached login data and
 * builds an LGCore, whose constructor wires up the Litmus check, LAN notices, login, social graph
 * and in-app billing. Login, lead-line login and purchase calls set an activity flag and start
 * background Litmus and LAN checks rather than acting at once. The two listener fields turn those
 * results into pause, resume, exit or restart callbacks on the game listener, and continue the
 * pending login or purchase when it is cleared. Ranking, present, push and aggregate calls load
 * extension objects from the application, return whatever is available at once (or a default) and
 * pass the caller's callback through. All reads and writes of the cached login data share one
 * static lock.
 */
package com.linecorp.lgcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.UUIDManager;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgapi.ext.CallByExternal;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreLanguage;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.ext.LGPresent;
import com.linecorp.lgcore.ext.LGPush;
import com.linecorp.lgcore.ext.LGRanking;
import com.linecorp.lgcore.lan.LGLan;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.listener.LGLanListener;
import com.linecorp.lgcore.listener.LGLitmusListener;
import com.linecorp.lgcore.login.LGLogin;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReservationClientModel;
import com.linecorp.lgcore.model.LGReservationServerModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGSubscriptionProductInfoModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGLanguageUtil;
import com.linecorp.lgcore.util.LGLocaleUtil;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.model.ProductType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is meant to be live at a time: the constructor is private, and createInstance
 * stores the instance in sInstance while holding sInstanceLock.
 */
public class LGCore implements LGCoreAPI {

    /**
     * Log Tag
     */
    private static final String TAG = "LGCore";
    /**
     * object for instance lock
     */
    private static final Object sInstanceLock = new Object[0];
    // Gson Emitter
    private static final Gson gson = new Gson();
    /**
     * LGCore instance
     */
    private static LGCore sInstance = null;
    /**
     * application id
     */
    private static String sAppId;
    /**
     * app phase
     */
    private static String sPhase;
    /**
     * log level
     */
    private static String sLoglevel = "HIGH";
    /**
     * uuid
     */
    private static String sUUID;
    /**
     * set true, the instance is recreated on the next createInstance call
     */
    private static boolean isRestart = false;
    /**
     * whitelist
     */
    private static String sWhitelist;
    /**
     * Login flavour chosen by the last prepareLogin or prepareLeadLineLogin call. It is static, so
     * it outlives a rebuilt instance. The Litmus and LAN listeners read it when they continue a
     * held-back login: UNKNOWN issues lgLogin.login(), LINE issues login(true) and GUEST issues
     * login(false).
     */
    private static LGLoginType mLGLoginType;
    /**
     * Cache wrapper that createInstance creates before the first LGCore is built and that
     * staticDispose disposes. loadLoginData, saveLoginData and the cache-management API methods
     * all go through it, so they require createInstance to have run first.
     */
    private static CacheHelper cacheHelper = null;

    /**
     * Service Objects
     */
    private LGLan lgLan;
    /**
     * Created on the UI thread by a task that initialize posts, so it can still be null shortly
     * after construction. checkLitmusAndLan and setUserIdToLitmus test for null, and leadLineLogin
     * treats null as an initialization failure.
     */
    private LGLitmus lgLitmus;
    /**
     * Built last in initialize with billingListener and billingShopApiHandler. It stays null when
     * the precondition check fails, and the product-info and billing-result methods test for that.
     */
    private LGInAppBilling lgInAppBilling;
    /**
     * Stays null when initialize returns early. login(Context), loginWithoutView and leadLineLogin
     * test it before they start a login.
     */
    private LGLogin lgLogin;
    /**
     * Social-graph API calls delegate to this object unchanged and pass the caller's
     * LGChannelAPIListener through.
     */
    private LGSocialGraph lgSocialGraph;

    /**
     * The WeaklyOrderedCoreListener wrapper built in createInstance. Every pause, resume, exit,
     * restart, notice and billing callback of this instance goes through it.
     */
    private LGCoreListener lgCoreListener;

    // Scc Pause
    private boolean isSccPaused = false;
    /**
     * Set while a LAN notice or board started by showNotice, showBoard or showBoardWithTermId may
     * be on screen. While it is set, pause leaves isSccPaused alone; resume clears it; and the LAN
     * whitelist path clears isSccPaused only when this flag is false.
     */
    private boolean isLanActivated = false;
    /**
     * True from preparePurchase until billingListener calls setBillingDone. While it is set, a
     * home/back pause does not mark isSccPaused.
     */
    private boolean isBillingActivated = false;
    /**
     * True from prepareLogin or prepareLeadLineLogin until setLoginDone. pause and getLoginDone
     * read it.
     */
    private boolean isLoginActivated = false;
    /**
     * Set only when a rooting result pauses the game. The next non-billing CLEAR result resets it,
     * sends onGameResume and re-issues the held-back login.
     */
    private boolean isPausedByLitmus = false;

    /**
     * Cached thread pool wrapped for Guava. Each check or notice task gets its own thread, so the
     * LAN and Litmus checks of one command run concurrently and their listener callbacks can
     * arrive in either order.
     */
    private ListeningExecutorService listeningExecutorService;

    /**
     * Monitor for every read and write of the cached login data. loadLoginData, saveLoginData and
     * withLoginData all lock it; the nested locking in withLoginData works because Java monitors
     * are reentrant.
     */
    private final static Object __linearize_logindata_access = new Object();
    /**
     * Gson target type used by fromMaybeEmptyString to parse present-meta JSON objects into
     * Map<String, String>.
     */
    private static final Type mapStringStringType = new TypeToken<Map<String, String>>() {
    }.getType();

    /**
     * Turns a Litmus result into SDK callbacks. CLEAR lets the command continue: billing moves on
     * to the LAN notice check, and a login paused for rooting is resumed. Rooting pauses every
     * non-billing command. Cheating, app modification, DETECTED_BLUESTACKS and a refused data
     * agreement exit the game. An initialization failure requests a restart. For the two login
     * commands, each outcome is also recorded in LGCoreLoginStateManager before the game is
     * notified.
     */
    private LGLitmusListener lgLitmusListener = new LGLitmusListener() {
        @Override
        public void onResultFromLitmus(final LGCoreCommand command, LGLitmusStatus status) {

            Log.d(TAG, "status:" + status.getCode() + ", command:" + command.getCode());
            LGErrorResponse errResponse = null;
            JSONObject errJson = null;

            if (status == LGLitmusStatus.CLEAR) {
                if (command == LGCoreCommand.CMD_BILLING) {
                    // Purchase checks run in sequence. preparePurchase starts only the Litmus
                    // check; a CLEAR result here starts the LAN notice check on another pool
                    // thread; and the CMD_BILLING branch of lgLanListener then posts doPurchase.
                    // Nowhere else in this class is doPurchase started for a purchase that passed
                    // Litmus.
                    listeningExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "runOnUiThread, Show Notice!(preparePurchase)");
                            showEmergencyNotice(command, LGNetworkUtil.isNetworkConnected());
                        }
                    });
                } else {
                    Log.d(TAG, "(Clean to play)");

                    if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                        Log.i(TAG, "---------------------[send:CLEAR(0)]---------------------");
                        // Litmus outcomes for login commands are always recorded with 0 as the
                        // first argument, while lgLanListener uses 1 for its own outcomes of the
                        // same commands.
                        LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode(), new JSONObject());
                    }

                    // Without an earlier rooting pause, this branch only records the state and
                    // issues no login call of its own.
                    if (isPausedByLitmus) {
                        Log.d(TAG, "Send interrupt message! bCurrentPaused:" + isPausedByLitmus);

                        isPausedByLitmus = false;
                        lgCoreListener.onGameResume(command.getCode(), LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode(), new JSONObject(), new JSONObject());

                        // The login that the rooting pause held back is started here. CMD_LITMUS
                        // and CMD_INTERNAL_CHECK results only resume the game.
                        if (command == LGCoreCommand.CMD_LOGIN) {
                            // UNKNOWN is stored by login(Context) and selects the login call
                            // without arguments. loginWithoutView stores LINE or GUEST, which map
                            // to login(true) and login(false).
                            if(mLGLoginType == LGLoginType.UNKNOWN) {
                                Log.d(TAG, ">>>login! isLoginActivated:" + isLoginActivated);
                                lgLogin.login();
                            } else {
                                Log.d(TAG, ">>>loginWithoutView! isLoginActivated:" + isLoginActivated);
                                lgLogin.login( mLGLoginType == LGLoginType.LINE ? true : false );
                            }
                        } else if (command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                            Log.d(TAG, ">>>leadLineLogin! isLoginActivated:" + isLoginActivated);
                            lgLogin.leadLineLogin();
                        }
                    }
                }
            } else if (status == LGLitmusStatus.DETECTED_CHEATING) {
                Log.d(TAG, "Send error message!(Cheating)");

                if (command == LGCoreCommand.CMD_BILLING) {
                    // Error codes depend on the command. CMD_BILLING gets the prepare-purchase
                    // code, the two login commands get the login code, and anything else
                    // (CMD_LITMUS, CMD_INTERNAL_CHECK) gets the generic Litmus code. All of them
                    // carry the cheat message.
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PREPAREPURCHASE_LITMUS.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                } else if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                } else {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                }

                try {
                    // The error model goes through Gson and back into org.json. If that throws,
                    // errJson stays null and the check below substitutes an empty object, so the
                    // listener never receives null here.
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DETECTED_CHEATING(2)]---------------------");
                    LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_DETECT_CHEATING.getCode(), errJson);
                }

                // Cheating ends the game for every command, billing included, after the login
                // state has been recorded.
                lgCoreListener.onGameExit(command.getCode(), LGCoreStatus.STAT_DETECT_CHEATING.getCode(), errJson, new JSONObject());

            } else if (status == LGLitmusStatus.DETECTED_APP_MODIFICATION || status == LGLitmusStatus.DETECTED_BLUESTACKS) {
                Log.d(TAG, "Send error message!(Repackaging/BlueStacks)");

                // Same command triage as for cheating. The message tells DETECTED_APP_MODIFICATION
                // apart from DETECTED_BLUESTACKS, and the status code sent to the state manager
                // and listener below is chosen by the same test.
                if (command == LGCoreCommand.CMD_BILLING) {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PREPAREPURCHASE_LITMUS.getCode(),
                                                status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode() :
                                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                } else if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                                                status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode() :
                                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                } else {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(),
                                                status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode() :
                                                LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                }

                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DETECTED_APP_MODIFICATION(6) or DETECTED_BLUESTACKS(7)]---------------------");
                    LGCoreLoginStateManager.setState(0, command.getCode(),
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ? LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() : LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode()
                            , errJson);
                }

                // Both statuses exit the game for every command, including CMD_BILLING, so no
                // purchase follows.
                lgCoreListener.onGameExit(command.getCode(),
                        status == LGLitmusStatus.DETECTED_APP_MODIFICATION ? LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() : LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode(), errJson, new JSONObject());

            } else if (status == LGLitmusStatus.DETECTED_ROOTING) {
                Log.d(TAG, "Send error message!(Rooting)");
                // Rooting has no billing-specific error code, so CMD_BILLING falls into the
                // generic one.
                if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_ROOT.getCode());
                } else {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_ROOT.getCode());
                }

                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DETECTED_ROOTING(1)]---------------------");
                    LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_DETECT_ROOTING.getCode(), errJson);
                }

                // A rooted device pauses the game instead of exiting it, and isPausedByLitmus lets
                // a later CLEAR undo the pause. For CMD_BILLING nothing is sent here and no login
                // state is recorded.
                if (command != LGCoreCommand.CMD_BILLING) {
                    isPausedByLitmus = true;
                    lgCoreListener.onGamePause(command.getCode(), LGCoreStatus.STAT_DETECT_ROOTING.getCode(), errJson, new JSONObject());
                }
            } else if (status == LGLitmusStatus.DISAGREE_GETTING_DATA) {
                Log.d(TAG, "Send error message!(Disagree getting data)");

                // The test is the reverse of the other branches: non-login commands get the
                // generic disagree code and login commands get the login-specific one.
                if (command != LGCoreCommand.CMD_LOGIN && command != LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS_DISAGREE_GETTING_LOG.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG.getCode());
                } else {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS_DISAGREE_GETTING_LOG.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG.getCode());
                }

                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DISAGREE_GETTING_DATA(3)]---------------------");
                    LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode(), errJson);
                }

                lgCoreListener.onGameExit(command.getCode(), LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode(), errJson, new JSONObject());
            } else if (status == LGLitmusStatus.LITMUS_INITIALIZATION_FAIL) {
                Log.e(TAG, "Send error message!(Litmus initialization fail)");

                // Only login commands get an error body. For other commands errResponse stays
                // null, the JSON conversion below fails, and errJson ends up as the empty-object
                // fallback.
                if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_3.getCode());
                }
                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }

                // Marks the singleton for rebuilding, so the next createInstance call disposes
                // this instance and builds a new one instead of returning it.
                setRestart(true);

                if (command == LGCoreCommand.CMD_LOGIN || command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:LITMUS_INITIALIZATION_FAIL(5)]---------------------");
                    LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(), errJson);
                }

                // Send Error
                lgCoreListener.onGameRestart(command.getCode(), LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(), errJson, new JSONObject());
            } else if (status == LGLitmusStatus.AGREE_GETTING_DATA) {
                // AGREE_GETTING_DATA needs no action. Any status not matched above is only logged.
                Log.i(TAG, "Skip status:AGREE_GETTING_DATA(" + status.getCode() + ")");
            } else {
                Log.e(TAG, "Skip invalid status:" + status.getCode());
            }
        }
    };


    /**
     * Turns a LAN notice result into SDK callbacks for three groups of commands: the login
     * commands plus the internal resume check, the billing check that gates doPurchase, and
     * CMD_LAN calls the game made directly through showNotice, getNotice or the board methods.
     * Force update and maintenance pause the game. A whitelisted user resumes and continues the
     * pending action. STAT_SUCCESS starts the purchase in the billing group and does nothing in
     * the login group. STAT_MOVE_TASK_TO_BACK exits.
     */
    private LGLanListener lgLanListener = new LGLanListener() {
        @Override
        public void onResultFromLan(LGCoreCommand lanCoreCmd, LGCoreStatus status, LGLanCommand lgLanCmd, JSONObject errJson, JSONObject retNoticeInfo) {

            Log.d(TAG, "coreCmd:" + lanCoreCmd + ", status:" + status + ", lanCmd:" + lgLanCmd + ", errJson:" + errJson);

            // Send Notice!
            if (lanCoreCmd == LGCoreCommand.CMD_LOGIN || lanCoreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN || lanCoreCmd == LGCoreCommand.CMD_INTERNAL_CHECK) {

                // Only the option variants are expected here, because showEmergencyNotice calls
                // showNoticeUseOption. Any other LAN command is logged as invalid and sends
                // nothing.
                if (lgLanCmd == LGLanCommand.LGShowNoticeWithOption || lgLanCmd == LGLanCommand.LGGetNoticeWithOption) {
                    if (lanCoreCmd == LGCoreCommand.CMD_LOGIN || lanCoreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                        Log.i(TAG, "---------------------[send]---------------------");
                        // LAN outcomes for login commands are recorded with 1 as the first
                        // argument, alongside the Litmus outcomes recorded with 0.
                        LGCoreLoginStateManager.setState(1, lanCoreCmd.getCode(), status.getCode(), errJson);
                    }

                    if (status == LGCoreStatus.STAT_FORCE_UPDATE) {
                        Log.d(TAG, "PAUSE(FORCE_UPDATE)! rstData:" + retNoticeInfo);
                        lgCoreListener.onGamePause(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                    } else if (status == LGCoreStatus.STAT_MAINTENANCE) {
                        Log.d(TAG, "PAUSE(MAINTENANCE)! rstData:" + retNoticeInfo);
                        lgCoreListener.onGamePause(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                    } else if (status == LGCoreStatus.STAT_REFRESH_APP_INFO || status == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID) {
                        Log.d(TAG, "RESTART!(Waiting Litmus check is done)");
                    } else if (status == LGCoreStatus.STAT_WHITE_LIST_USER) {
                        Log.d(TAG, "RESUME(MAINTENANCE)! rstData:" + retNoticeInfo + ", errJson:" + errJson);
                        lgCoreListener.onGameResume(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);

                        // Same login continuation as the Litmus CLEAR path, chosen from
                        // mLGLoginType.
                        if (lanCoreCmd == LGCoreCommand.CMD_LOGIN) {
                            if(mLGLoginType == LGLoginType.UNKNOWN) {
                                Log.d(TAG, ">>>login! isLoginActivated:" + isLoginActivated);
                                lgLogin.login();
                            } else {
                                Log.d(TAG, ">>>loginWithoutView! isLoginActivated:" + isLoginActivated);
                                lgLogin.login(mLGLoginType == LGLoginType.LINE ? true : false);
                            }
                        } else if (lanCoreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                            Log.d(TAG, ">>>leadLineLogin! isLoginActivated:" + isLoginActivated);
                            lgLogin.leadLineLogin();
                        } else {
                            // CMD_INTERNAL_CHECK comes from resume. isSccPaused is cleared here
                            // only when no LAN screen was opened in the meantime.
                            Log.i(TAG, ">>>isLanActivated:" + isLanActivated + ", isSccPaused:" + isSccPaused);
                            if (!isLanActivated) {
                                if (isSccPaused) {
                                    isSccPaused = false;
                                    Log.i(TAG, ">>>isSccPaused(after):" + isSccPaused);
                                }
                            }
                            Log.d(TAG, "<<<< INTERNAL CHECK END");
                        }

                    } else if (status == LGCoreStatus.STAT_SUCCESS) {
                        Log.d(TAG, "Clear to proceed the game!(Don't need to send message to the application)");
                    } else {
                        Log.d(TAG, "STATUS:" + status + " - FAIL!");
                        // Of the remaining statuses, only STAT_MOVE_TASK_TO_BACK is forwarded, as
                        // an exit; the others are only logged.
                        if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                            Log.i(TAG, "user click OK button. The Application will be moved to back ground.");
                            lgCoreListener.onGameExit(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                        }
                    }
                } else {
                    Log.d(TAG, "invalid request. lanCmd:" + lgLanCmd);
                }

                // setNoticeStartup follows every login-command result whatever its status, but is
                // skipped for the internal resume check.
                if( lanCoreCmd != LGCoreCommand.CMD_INTERNAL_CHECK ) {
                    lgLan.setNoticeStartup();
                }
            } else if (lanCoreCmd == LGCoreCommand.CMD_BILLING) {
                if (lgLanCmd == LGLanCommand.LGShowNoticeWithOption || lgLanCmd == LGLanCommand.LGGetNoticeWithOption) {
                    if (status == LGCoreStatus.STAT_FORCE_UPDATE) {
                        Log.d(TAG, "PAUSE(FORCE_UPDATE)! rstData:" + retNoticeInfo);
                        lgCoreListener.onGamePause(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                    } else if (status == LGCoreStatus.STAT_MAINTENANCE) {
                        Log.d(TAG, "PAUSE(MAINTENANCE)! rstData:" + retNoticeInfo);
                        lgCoreListener.onGamePause(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                    } else if (status == LGCoreStatus.STAT_REFRESH_APP_INFO) {
                        Log.d(TAG, "RESTART!(inBilling!)");
                        lgCoreListener.onGameRestart(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                    } else if (status == LGCoreStatus.STAT_WHITE_LIST_USER) {
                        Log.d(TAG, "RESUME(MAINTENANCE)! rstData:" + retNoticeInfo + ", errJson:" + errJson);
                        lgCoreListener.onGameResume(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);

                        // The purchase flow is posted to the UI thread of the activity last
                        // registered through setActivityToResourceUtil, since this LAN check was
                        // started from a pool thread.
                        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "runOnUiThread[with WHITE LIST USER]. doPurchase");
                                lgInAppBilling.doPurchase();
                            }
                        });

                    } else if (status == LGCoreStatus.STAT_SUCCESS) {
                        Log.d(TAG, "Clear to purchase the item!(Don't need to send message to the application)");
                        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "runOnUiThread. doPurchase");
                                lgInAppBilling.doPurchase();
                            }
                        });
                    } else {
                        Log.d(TAG, "STATUS:" + status + " - FAIL!");
                        // STAT_UNSUPPORTED_LAN_APP_ID restarts the game during billing but sends
                        // nothing in the login branch.
                        if (status == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID) {
                            Log.i(TAG, "send LAN error!");
                            lgCoreListener.onGameRestart(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                        } else if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                            Log.i(TAG, "user click OK button. The Application will be moved to back ground.");
                            lgCoreListener.onGameExit(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                        }
                    }
                } else {
                    Log.d(TAG, "invalid request. lanCmd:" + lgLanCmd);
                }
            } else if (lanCoreCmd == LGCoreCommand.CMD_LAN) {
                Log.d(TAG, "coreCmd:" + lanCoreCmd + ", lanCmd:" + lgLanCmd + ", status:" + status);
                // Results of a direct notice are always forwarded. Moving to the background also
                // sets isSccPaused, so the next resume reruns the Litmus and LAN checks as
                // CMD_INTERNAL_CHECK.
                if (lgLanCmd == LGLanCommand.LGShowNotice || lgLanCmd == LGLanCommand.LGGetNotice) {
                    if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                        Log.d(TAG, "check again when will come back to game.");
                        isSccPaused = true;
                    }
                    lgCoreListener.onNoticeResult(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                } else {
                    // For board calls and other direct LAN commands, only failures reach the game.
                    if (status == LGCoreStatus.STAT_SUCCESS) {
                        Log.d(TAG, "board apis was called");
                    } else {
                        lgCoreListener.onNoticeResult(lanCoreCmd.getCode(), status.getCode(), errJson, retNoticeInfo);
                    }
                }
            }
        }
    };

    /**
     * Receives the final purchase outcome. setBillingDone runs first so that isBillingActivated no
     * longer blocks home/back pauses. On success the whole BillingResult is serialized into the
     * fourth callback argument, and the third is an empty object. On failure an LGErrorResponse
     * built from the error status and message goes in the third argument. If a JSON conversion
     * throws, the stack trace is printed and no billing callback is sent.
     */
    private BillingListener billingListener = new BillingListener() {
        @Override
        public void onPurchaseResult(BillingResult billingResult) {
            Log.d(TAG, "[initGoogleBillingPlugin] BillingListener.onPurchaseResult");

            setBillingDone();

            if (billingResult.result) {
                // Success!!
                Log.d(TAG, "Purchase Success : " + billingResult.toString() + ", " + billingResult.returnParam);

                try {
                    String billingResultToJson;
                    JSONObject errJson;

                    // Despite its name, errJson holds the success payload here and is passed in
                    // the data position.
                    billingResultToJson = gson.toJson(billingResult);
                    errJson = new JSONObject(billingResultToJson);
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), errJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Failure!
                Log.e(TAG, "Purchase Fail : " + billingResult.toString());
                Log.e(TAG, "Purchase error : " + billingResult.error.toString());

                // Only the error's status and statusMessage reach the game; the rest of the failed
                // BillingResult is logged but not forwarded.
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(billingResult.error.status, billingResult.error.statusMessage);
                Log.e(TAG, "Purchase lgErrorResponse : " + lgErrorResponse);

                String billingResultToJson;
                JSONObject errJson;
                try {
                    billingResultToJson = gson.toJson(lgErrorResponse);
                    errJson = new JSONObject(billingResultToJson);
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Called by the billing library to reserve a purchase. It reads the reservation order id and
     * status, the product-info JSON and billingGWUrl from purchaseInfo.apiParam, plus proxyUrl and
     * billingGameToken for one-time items. It returns a ReservationResult whose confirmUrl points
     * at the confirm endpoint for that order.
     */
    private BillingShopApiHandler billingShopApiHandler = new BillingShopApiHandler() {
        @Override
        public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {
            Log.d(TAG, "BillingShopApiHandler.reservePurchase is called.");
            Log.i(TAG, "purchaseInfo.apiParam:" + purchaseInfo.apiParam.toString());

            String reservationOrderId = purchaseInfo.apiParam.get("reservationOrderId");
            // Integer.parseInt throws NumberFormatException when this entry is absent or not
            // numeric, so the handler returns no result without it.
            int reservationStatus = Integer.parseInt(purchaseInfo.apiParam.get("reservationStatus"));
            String googleProductInfoJson = purchaseInfo.apiParam.get("googleProductInfo");
            Log.d(TAG, "googleProductInfoJson:" + googleProductInfoJson);

            // The product-info JSON is parsed with Gson into the model that checkReservationResult
            // needs. The toString on the next line requires the parse to yield a non-null object.
            LGProductInfoModel lgProductInfoModel = gson.fromJson(googleProductInfoJson, LGProductInfoModel.typeToken());
            Log.d(TAG, "lgProductInfoModel:" + lgProductInfoModel.toString());

            String paramBillingGWUrl = purchaseInfo.apiParam.get("billingGWUrl");

            ReservationResult reservationResult = new ReservationResult();
            int status = 0;

            // Only one-time items are re-checked through lgInAppBilling and take their status from
            // that check; subscriptions keep status 0. Example: with billingGWUrl G and order id
            // A1, a one-time item gets G/purchase/A1/confirm and a subscription gets
            // G/subscription/A1/confirm.
            if(purchaseInfo.productType == ProductType.INAPP) {
                // One-time
                String paramProxyServerUrl = purchaseInfo.apiParam.get("proxyUrl");
                String paramBillingGameToken = purchaseInfo.apiParam.get("billingGameToken");
                status = lgInAppBilling.checkReservationResult(paramProxyServerUrl, paramBillingGameToken, reservationOrderId, lgProductInfoModel);
                reservationResult.confirmUrl = paramBillingGWUrl + "/purchase/" + reservationOrderId + "/confirm";

            } else {
                // subscription
                reservationResult.confirmUrl = paramBillingGWUrl + "/subscription/" + reservationOrderId + "/confirm";
            }

            reservationResult.status = status;
            // nhnOrderId carries the reservation order id from apiParam unchanged.
            reservationResult.nhnOrderId = reservationOrderId;

            Log.d(TAG, "reservePurchase : confirmUrl:" + reservationResult.confirmUrl);
            Log.d(TAG, "reservePurchase : result:" + reservationResult.toString());

            return reservationResult;
        }
    };

    /**
     * The order of steps matters. The listener and executor must exist before initialize.
     * setActivityToResourceUtil must register the activity first, because initialize posts the
     * Litmus setup through LGResourceUtil.getActivity(). The stored UI language is read from
     * shared preferences into LGCoreConstants before any service is built.
     */
    private LGCore(Context context, LGCoreListener listener) {
        this.lgCoreListener = listener;
        // A cached pool creates threads on demand and reuses idle ones. listeningDecorator only
        // adds ListenableFuture support, which the execute() calls in this class do not use.
        listeningExecutorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

        LGCoreConstants.uiLanguageCode = LGLanguageUtil.getUiLanguageCodeFromSharedPreference(context);

        setActivityToResourceUtil(context);

        initialize();

        Log.d(TAG, "LGCore is created.");
    }

    /**
     * Null until createInstance has run. Callers that use it directly need the singleton to have
     * been created.
     */
    public static CacheHelper getCacheHelper() {
        return cacheHelper;
    }

    /**
     * static method to create(for singleton) Class instance
     *
     * @param context context
     * @param appId application id
     * @param connectionTimeout Connection time out for SDK
     * @param configKey configuration key checked against LGConfig.properties
     * @param gcmProjectNumber GCM Project number for PUSH.
     * @param listener LGCore listener
     * @return LGCore
     */
    public final static LGCore createInstance(Context context, String appId, int connectionTimeout, String configKey,
            String gcmProjectNumber, LGCoreListener listener) {

        LGEnsure.logParams(TAG, "createInstance", "context", context, "appId", appId, "connectionTimeout",
                connectionTimeout, "configKey", configKey, "gcmProjectNumber", gcmProjectNumber,
                "base_lgCoreListener", listener);

        // The whole build runs under sInstanceLock, so concurrent callers either build once or
        // receive the existing instance. getInstance takes the same lock, so it waits for a build
        // in progress.
        synchronized (sInstanceLock) {
            // A fresh wrapper is made on every call but kept only when a new instance is built. On
            // the reuse path it is only logged, and the existing instance keeps the listener it
            // was built with.
            WeaklyOrderedCoreListener weakListener = new WeaklyOrderedCoreListener(listener);
            // Rebuilds when there is no instance yet or setRestart(true) has been called, for
            // example after a Litmus initialization failure or a login attempt on an instance
            // whose services are missing. The old instance is disposed first, which also disposes
            // the cache helper before a new one is created below.
            if (sInstance == null || isRestart) {

                if (sInstance != null) {
                    Log.d(TAG, "is called. >>> isRestart:" + isRestart);
                    sInstance.dispose();
                }

                Log.i(TAG, "Loads the precondition configuration file(LGConfig.properties).");
                // The precondition map is read first so the phase decision below can compare it
                // with LGCore.properties, which is loaded next.
                Map<String, String> precondition = LGCoreUtil.getInstance().loadPreCondition(context);

                Log.i(TAG, "Loads the asset file(LGCore.properties) that contained the basic information for the application.");
                LGCoreUtil.getInstance().loadProperties(context.getApplicationContext().getAssets());

                Log.i(TAG, "Loads the asset file(LGCore.json) that contained the version information.");
                LGCoreUtil.getInstance().loadLGCoreJson(context.getApplicationContext().getAssets());

                // appId and the GCM project number are stored in static fields, so they survive
                // until the next rebuild and are shared with every component that reads
                // LGCoreConstants.
                sAppId = appId;
                LGCoreConstants.GCM_PROJECT_NUMBER = gcmProjectNumber;

                // Values below 10000 are ignored and the default in LGCoreConstants stays. For
                // example, 5000 keeps the default, while 15000 replaces it and is later passed to
                // LGLogin.
                if (connectionTimeout >= 10000) {
                    LGCoreConstants.LGCORE_CONNECTION_TIMEOUT = connectionTimeout;
                } else {
                    Log.d(TAG, "Use default connection timeout :" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);
                }

                // Defaults for a build without a matching precondition file: phase REAL, an empty
                // whitelist and log level NONE. They are replaced only when the file has both
                // appId and config.key, that appId equals both the argument and the appId in
                // LGCore.properties, and configKey equals config.key; configKey must be non-null
                // for that comparison.
                sPhase = "REAL";
                sWhitelist = "";
                sLoglevel = "NONE";

                // Check pre LGConfig.properties
                String preAppId = precondition.get("appId");
                String prekey = precondition.get("config.key");

                if (!TextUtils.isEmpty(preAppId) && !TextUtils.isEmpty(prekey)) { // Check null or empty
                    if (sAppId.equals(preAppId) && LGCoreUtil.getInstance().getProperty("appId", "").equals(preAppId) && configKey.equals(prekey)) { // Check equality
                        sPhase = precondition.get("phase");
                        sWhitelist = precondition.get("whitelist");
                        sLoglevel = precondition.get("log.level");
                    }
                }

                // Applied only after the phase decision, so the level from a matching precondition
                // file takes effect for the rest of the build.
                Log.setDebugLevel(TAG, sLoglevel);
                Log.d(TAG, "is called.[1st] context:" + context + ", appId:" + appId +
                        ", connectionTimeout:" + connectionTimeout + ", listener:" + weakListener);

                Log.d(TAG, "Set the target application's Context information.");

                // Resource utilities get the context before the UUID, cache and instance are
                // created below.
                LGResourceUtil.initialize(context);

                Log.d(TAG, "Creates common DeviceUUID.");
                // One UUID per device, passed as the device id to every aggregate, ranking,
                // present and push call through getCommonDeviceUUID.
                sUUID = UUIDManager.get(context);
                Log.d(TAG, "Created common DeviceUUID:" + sUUID);

                Log.d(TAG, "Creates SDKCaller with the phase.");

                // cache.hit.time, default 3000, serves both as LGCORE_ASYNC_WAIT_TIMEOUT and as
                // the CacheHelper hit time. A non-numeric value makes Long.parseLong throw
                // NumberFormatException, which aborts createInstance.
                Long cacheHitTime = Long.parseLong(LGCoreUtil.getInstance().getProperty("cache.hit.time", "3000"));
                LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT = cacheHitTime.intValue();
                Log.i(TAG, "LGCORE_CONNECTION_TIMEOUT:" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);
                Log.i(TAG, "LGCORE_ASYNC_WAIT_TIMEOUT:" + LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT);

                // The CacheManager is obtained from the application through daggerGet.
                // loadLoginData and saveLoginData depend on this helper.
                cacheHelper = new CacheHelper(LGResourceUtil.getApplication().daggerGet(CacheManager.class), cacheHitTime);

                Log.d(TAG, "Set First Cache Data");
                // The semaphore has one permit and tryAcquire takes it here, so the acquire below
                // blocks until the background function releases it. The release happens inside the
                // withLoginData function after the cached data has been read. The save that
                // follows still holds the login-data lock, so any later loadLoginData waits until
                // the seeded data is written.
                Semaphore ensure_withlogindata_started = new Semaphore(1);
                ensure_withlogindata_started.tryAcquire();
                Log.d(TAG, "Changed semaphore (lock)[step1].");
                // Need to ensure withLoginData called, so done while locking.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Log.d(TAG, "Changed semaphore (lock)[step3].");
                        withLoginData(new Function<LGLoginData, LGLoginData>() {
                            @Override
                            public LGLoginData apply(LGLoginData curOpt) {
                                LGLoginData loginData;
                                // With nothing cached, fresh data is created for the current
                                // phase. Cached data is reused, and the default profile is filled
                                // in when it has none, so later code can read profile() without a
                                // null check.
                                if (curOpt == null) {
                                    Log.i(TAG, "[create!!] LGLoginData (" + sPhase + ").");
                                    loginData = LGLoginData.create(sPhase);
                                } else {
                                    Log.d(TAG, "====[reuse again]====. LGLoginData:" + curOpt.toString());

                                    if (curOpt.profile() == null) {
                                        curOpt = curOpt.updateProfile(LGLoginData.__default_profile);
                                    }
                                    Log.d(TAG, "====[check profile]====. LGLoginData.profile:" + curOpt.profile().toString());
                                    loginData = curOpt;
                                }

                                Log.d(TAG, "Changed semaphore (unlock)[step4].");
                                // Releasing before returning lets createInstance continue while
                                // the save step still runs under the login-data lock.
                                ensure_withlogindata_started.release();

                                return loginData;
                            }
                        });

                        return null;
                    }
                }.execute();
                try {
                    Log.d(TAG, "Changed semaphore (lock)[step2].");
                    // An interrupt is only logged, and the build continues without waiting for the
                    // login data.
                    ensure_withlogindata_started.acquire();
                } catch (InterruptedException e) {
                    Log.e(TAG, "semaphore (ensuring login data processing thread safety) interrupted.", e);
                }

                Log.d(TAG, "Creates LGCore with its listener and context.");
                sInstance = new LGCore(context, weakListener);
                // Reset after the rebuild, so later calls return this instance until
                // setRestart(true) is called again.
                isRestart = false;
            } else {
                Log.d(TAG, "is called.[2nd] context:" + context + ", appId:" + appId + ", listener:" + weakListener);
            }

            return sInstance;
        }
    }

    /**
     * getInstance
     *
     * @return LGCore
     */
    public final static LGCore getInstance() {
        Log.d(TAG, "getInstance is called");
        // Returns null before the first createInstance and after dispose, which clears sInstance.
        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * Called from the constructor, resume and both prepare methods, so the activity used for
     * runOnUiThread follows the latest Activity context; a non-Activity context keeps the previous
     * one. A country code of ZZ leaves the stored country unchanged, while the language code is
     * always overwritten.
     */
    private void setActivityToResourceUtil(Context context) {
        Log.d(TAG, "is called");
        if (context instanceof Activity) {
            Log.d(TAG, "Context from Activity. setActivity!");
            Activity activity = (Activity) context;
            LGResourceUtil.setActivity(activity);
        }

        String countryCode = LGLocaleUtil.getCountryCode(context);

        if (!countryCode.equals("ZZ")) {
            // ZZ -> unknown region
            LGCoreConstants.countryCode = countryCode;
        }

        LGCoreConstants.languageCode = LGLanguageUtil.getLanguageCode(context);

        Log.d(TAG, "countryCode:" + LGCoreConstants.countryCode + ", languageCode:" + LGCoreConstants.languageCode);
        Log.d(TAG, "is ended.");
    }

    /**
     * Builds the services in a fixed order: Litmus on the UI thread, then a precondition check,
     * then Nelo, LAN, login, social graph and billing. A failed precondition exits the game and
     * returns before LAN, login and billing exist, so later login calls hit their null checks and
     * report an initialization failure.
     */
    private void initialize() {

        LGEnsure.logParams(TAG, "initialize");

        LGErrorResponse errResponse = null;
        JSONObject errJson = null;

        if (lgCoreListener == null) {
            Log.d(TAG, "lgCoreListener is null");
            return;
        }

        // Init Litmus
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject errJson = null;

                lgLitmus = new LGLitmus(lgLitmusListener); // for Check Litmus
                Log.d(TAG, "Litmus init.");

                if (!lgLitmus.initialize()) {

                    Log.d(TAG, "litmus initialization fail.");
                    // Send Error
                    LGErrorResponse errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_INIT.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_3.getCode());
                    try {
                        errJson = new JSONObject(gson.toJson(errResponse));
                    } catch (JSONException e) {
                        Log.e(TAG, "failed to create error json message", e);
                    }
                    if (errJson == null) {
                        errJson = new JSONObject();
                    }

                    setRestart(true);
                    lgCoreListener.onGameRestart(LGCoreCommand.CMD_INIT.getCode(), LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(), errJson, new JSONObject());
                    return;
                }

                Log.d(TAG, "Litmus init success.");
            }
        });

        // CHECK PRECONDITION
        boolean checkPreCondition = LGCoreUtil.getInstance().checkPreCondition(sAppId, LGCoreConstants.getVersion());

        if (!checkPreCondition) {
            Log.d(TAG, "checkPreCondition returns false.");

            errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_INIT.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_2.getCode());

            try {
                errJson = new JSONObject(gson.toJson(errResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }
            if (errJson == null) {
                errJson = new JSONObject();
            }

            // An init precondition failure exits with STAT_FAILURE and does not call setRestart,
            // so a later createInstance returns this same instance.
            lgCoreListener.onGameExit(LGCoreCommand.CMD_INIT.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            return;
        }

        Log.d(TAG, "check LGCoreInfo:" + getLGCoreInfo().toString());

        // The channel id from manifest meta-data is kept in LGCoreConstants. The AuthScheme value
        // below is read only for the log.
        LGCoreConstants.toChannelId = LGResourceUtil.getMetaDataWithKey("jp.line.sdk.ChannelId");

        String authScheme = LGResourceUtil.getMetaDataWithKey("jp.line.sdk.AuthScheme");
        Log.d(TAG, "check AuthScheme:" + authScheme);

        // NELO INIT
        Log.d(TAG, "Nelo init.");
        LGNelo.initialize(sAppId, sPhase);

        // LAN INIT
        Log.d(TAG, "LAN init.");
        // LAN receives the phase, log level and whitelist decided in createInstance, and
        // lgLanListener receives all of its results.
        lgLan = new LGLan(sAppId, sPhase, sLoglevel, sWhitelist);
        lgLan.initialize(lgLanListener);

        // LOGIN INIT
        Log.d(TAG, "Login init.");
        // Login uses the connection timeout fixed in createInstance and reports directly to the
        // game listener instead of going through this class.
        lgLogin = new LGLogin(LineSdkContextManager.getSdkContext(), sAppId, sPhase, sLoglevel, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, lgCoreListener);

        // SOCIAL GRAPH INIT
        Log.d(TAG, "Social Graph init.");
        lgSocialGraph = new LGSocialGraph(LineSdkContextManager.getSdkContext());

        // BILLING INIT
        Log.d(TAG, "Billing init.");
        // Billing reports purchase outcomes through billingListener and asks billingShopApiHandler
        // to reserve purchases.
        lgInAppBilling = new LGInAppBilling(sAppId, sPhase, sLoglevel, billingListener, billingShopApiHandler);

        Log.d(TAG, ">>>>>>>>>>>>>>>>[0] lgLan:" + lgLan + ", lgLitmus:" + lgLitmus);
        Log.d(TAG, "LGCore#initialize done.");
    }

    /**
     * Get Common Device UUID
     *
     * @return device uuid
     */
    public String getCommonDeviceUUID() {
        return sUUID;
    }

    /**
     * Get App ID
     *
     * @return application id
     */
    public String getAppId() {
        return sAppId;
    }

    public String getsPhase() {
        return sPhase;
    }

    public String getLogLevel() {
        return sLoglevel;
    }

    /**
     * get lgLogin object
     *
     * @return lgLogin
     */
    public LGLogin getLGLogin() {
        return lgLogin;
    }

    /**
     * Static synchronized, so it locks LGCore.class rather than sInstanceLock. createInstance
     * reads the flag on its next call.
     */
    public synchronized static void setRestart(boolean b) {
        Log.d(TAG, "is called. doRestart:" + b);
        isRestart = b;
    }

    /**
     * Get LGCore Information
     *
     * @return retLGCoreInfo
     */
    @CallByExternal
    @Override
    public LGCoreInfoModel getLGCoreInfo() {
        // The channel id is read from meta-data on each call rather than taken from
        // LGCoreConstants.toChannelId.
        return LGCoreInfoModel.create(sAppId, LGCoreConstants.countryCode, LGCoreConstants.languageCode, sPhase,
                LGResourceUtil.getMetaDataWithKey("jp.line.sdk.ChannelId"));
    }

    /**
     * Reads the login entry through the given manager directly, bypassing both the login-data lock
     * and the CacheHelper.
     */
    @Deprecated
    static void preloadLoginData(CacheManager manager) {
        Log.i(TAG, "===========(PRELOAD)===preloadLoginData:LoginInfo");
        manager.readLocalCachingData("LoginInfo", LGLoginData.klass);
        Log.i(TAG, "===========(PRELOAD)===end");
    }

    /**
     * Returns null when nothing is cached under LoginInfo, and callers test for that. Requires
     * createInstance to have set cacheHelper.
     */
    public static LGLoginData loadLoginData() {
        synchronized (__linearize_logindata_access) {
            return getCacheHelper().<LGLoginData>getData("LoginInfo", LGLoginData.klass);
        }
    }

    /**
     * Stores the implementation form of the data under the same LoginInfo key that loadLoginData
     * reads; data must not be null.
     */
    public static void saveLoginData(LGLoginData data) {
        synchronized (__linearize_logindata_access) {
            getCacheHelper().setData("LoginInfo", data.asImpl());
        }
    }

    // Preferred interface for writing to login state atomically.
    public static void withLoginData(Function<LGLoginData, LGLoginData> apply) {
        // Load, apply and save happen within one lock hold, so no other load or save can come
        // between them. apply receives null when nothing is cached, and whatever it returns is
        // saved.
        synchronized (__linearize_logindata_access) {
            saveLoginData(apply.apply(loadLoginData()));
        }
    }

    /**
     * Only clears the login flag. It is called when a login is cancelled, after which a home/back
     * pause can mark isSccPaused again.
     */
    public void setLoginDone() {
        Log.i(TAG, "===========(setLoginDone:" + isLoginActivated + ")===");
        isLoginActivated = false;
    }

    public boolean getLoginDone() {
        Log.i(TAG, "===========(getLoginDone:" + isLoginActivated + ")===");
        return isLoginActivated;
    }

    /**
     * Always passes false to lgLogin whatever its current state, and does nothing before
     * initialize has built lgLogin.
     */
    public void setLineAdapterViewActivated(){
        Log.i(TAG, "===========(lgLogin:" + lgLogin + ")===");

        if(lgLogin != null){
            lgLogin.setLineAdapterViewActivated(false);
        }
    }

    /**
     * Returns false when lgLogin does not exist yet.
     */
    public boolean getLineAdapterViewActivated(){
        Log.i(TAG, "===========(lgLogin:" + lgLogin + ")===");
        if(lgLogin != null){
            return lgLogin.getLineAdapterViewActivated();
        }
        return false;
    }

    /**
     * Called first thing in billingListener, so the flag is cleared even if building the callback
     * JSON then fails.
     */
    public void setBillingDone() {
        isBillingActivated = false;
    }

    /**
     * Same steps as prepareLogin without push registration: refresh the activity, flag the login,
     * remember the type, make sure login data exists, start the state manager, and only then run
     * the checks. The state manager is started before checkLitmusAndLan, so it already exists when
     * either listener records a state for this command.
     */
    private void prepareLeadLineLogin(Context context, LGLoginType loginType) {
        setActivityToResourceUtil(context);

        isLoginActivated = true;

        mLGLoginType = loginType;
        Log.i(TAG, "mLGLoginType:" + mLGLoginType.getCode());

        // The function creates data only when none is cached. Unlike the seeding in
        // createInstance, it does not fill in a missing profile.
        withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Override
            public LGLoginData apply(LGLoginData curOpt) {
                LGLoginData loginData;
                if (curOpt == null) {
                    Log.i(TAG, "[create!!] LGLoginData (" + sPhase + ").");
                    loginData = LGLoginData.create(sPhase);
                } else {
                    Log.d(TAG, "====[reuse again]====. LGLoginData:" + curOpt.toString());

                    loginData = curOpt;
                }

                return loginData;
            }
        });

        LGCoreLoginStateManager.createInstance().start(lgLogin, loginType, lgCoreListener);

        checkLitmusAndLan(LGCoreCommand.CMD_LEAD_LINE_LOGIN);
    }

    /**
     * Entry point for login(Context) and loginWithoutView. lgLogin is not called here; the two
     * listeners and LGCoreLoginStateManager receive the check results for CMD_LOGIN, and this
     * method additionally handles push registration.
     */
    private void prepareLogin(Context context, LGLoginType loginType) {
        setActivityToResourceUtil(context);

        isLoginActivated = true;

        mLGLoginType = loginType;
        Log.i(TAG, "mLGLoginType:" + mLGLoginType.getCode());

        withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Override
            public LGLoginData apply(LGLoginData curOpt) {
                LGLoginData loginData;
                if (curOpt == null) {
                    Log.i(TAG, "[create!!] LGLoginData (" + sPhase + ").");
                    loginData = LGLoginData.create(sPhase);
                } else {
                    Log.d(TAG, "====[reuse again]====. LGLoginData:" + curOpt.toString());

                    loginData = curOpt;
                }

                return loginData;
            }
        });

        // LGCoreLoginStateManager gets the login type and the game listener before any check
        // result can arrive.
        LGCoreLoginStateManager.createInstance().start(lgLogin, loginType, lgCoreListener);

        checkLitmusAndLan(LGCoreCommand.CMD_LOGIN);

        Log.d(TAG, "gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
        // Push registration needs both a non-empty GCM_PROJECT_NUMBER and use.push set to true in
        // LGCore.properties. Otherwise it is only logged.
        if (!TextUtils.isEmpty(LGCoreConstants.GCM_PROJECT_NUMBER)) {
            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.push", "false"))) {
                Log.d(TAG, "THIS APPLICATION WILL USE GCM PUSH. gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
                Log.d(TAG, "REGISTER-NPUSHClient:" + LGNpush.registerNPushClient(LGCoreConstants.GCM_PROJECT_NUMBER));
            } else {
                Log.d(TAG, "THIS APPLICATION DOES NOT USE PUSH. input gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
            }
        } else {
            Log.d(TAG, "THIS APPLICATION DOES NOT USE PUSH. input gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
        }
    }

    /**
     * Starts the LAN notice check and the Litmus check as two independent tasks. Both always run,
     * so a game may get a LAN pause and a Litmus exit for the same command, in either order.
     */
    private void checkLitmusAndLan(final LGCoreCommand cmd) {

        Log.d(TAG, "cmd:" + cmd.getCode());

        // Check LAN/LITMUS
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. check lan ");
                showEmergencyNotice(cmd, LGNetworkUtil.isNetworkConnected());
                Log.d(TAG, "after showEmergencyNotice");
            }
        });


        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. check Litmus ");
                // lgLitmus may still be unset if the UI-thread task from initialize has not run
                // yet. The check is then skipped and only logged, and no Litmus result arrives for
                // this command.
                if(lgLitmus != null) {
                    lgLitmus.checkLitmus(cmd);
                } else {
                    Log.e(TAG, "Litmus is not initialized.");
                }
                Log.d(TAG, "after checkRootAndCheat. cmd:" + cmd.getCode());
            }
        });

        Log.d(TAG, "cmd:" + cmd.getCode() + " is called.");
    }

    @CallByExternal
    @Override
    public void login(Context context) {
        Log.d(TAG, "login[0] is called. context:" + context);

        // Requires lgLogin and lgLan. lgLitmus is not required, because checkLitmusAndLan skips a
        // missing one. A missing service marks the singleton for rebuilding and exits with
        // CMD_LOGIN.
        if (lgLogin != null && lgLan != null) {
            prepareLogin(context, LGLoginType.UNKNOWN);
        } else {
            Log.e(TAG, "lgLogin :" + lgLogin + ", lgLitmus :" + lgLitmus + ", lgLann :" + lgLan);
            Log.e(TAG, "Send error message!(initialization fail)");

            LGErrorResponse errResponse = null;
            JSONObject errJson = null;

            errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_1.getCode());

            try {
                errJson = new JSONObject(gson.toJson(errResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }

            if (errJson == null) {
                errJson = new JSONObject();
            }

            setRestart(true);
            lgCoreListener.onGameExit(LGCoreCommand.CMD_LOGIN.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            return;
        }

        Log.d(TAG, "login[0] is end.");
    }

    @CallByExternal
    @Override
    public void loginWithoutView(Context context, boolean isLineLogin) {
        Log.d(TAG, "login[2] is called. context:" + context + ", isLine:" + isLineLogin);
        // Only lgLogin is checked, and a null one returns without any callback. isLineLogin
        // chooses LINE or GUEST, which the listeners later map to login(true) or login(false).
        if (lgLogin == null) {
            Log.e(TAG, "lgLogin is null!");
            return;
        }

        prepareLogin(context, isLineLogin ? LGLoginType.LINE : LGLoginType.GUEST);

        Log.d(TAG, "login[2] is end.");
    }

    @CallByExternal
    @Override
    public void leadLineLogin(Context context) {

        Log.d(TAG, "leadLineLogin[3] is called. context:" + context);
        LGErrorResponse errResponse = null;
        JSONObject errJson = null;

        // Stricter than login(Context): all three services must exist, and a missing one exits
        // with the lead-line login error code.
        if (lgLogin == null || lgLitmus == null || lgLan == null) {
            Log.e(TAG, "lgLogin :" + lgLogin + ", lgLitmus :" + lgLitmus + ", lgLann :" + lgLan);
            Log.e(TAG, "Send error message!(initialization fail)");

            errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_1.getCode());
            try {
                errJson = new JSONObject(gson.toJson(errResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }

            if (errJson == null) {
                errJson = new JSONObject();
            }

            setRestart(true);
            lgCoreListener.onGameExit(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            return;
        }

        int currentLoginState = lgLogin.getAuthAdapterCore().getAuthorizationState();
        // Only authorization state 2 continues. Any other state sends onGameResume with
        // STAT_INVALID_LOGIN_STATE rather than an exit, so the game keeps running.
        if (currentLoginState == 2) {
            Log.i(TAG, "Do lead line login!. We will check litmus and lan status.");
            prepareLeadLineLogin(context, LGLoginType.LINE);
        } else {
            Log.i(TAG, "Do nothing on this login state:" + lgLogin.getAuthAdapterCore().getAuthorizationState());

            errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_INVALID_LOGIN_STATE.getCode());

            try {
                errJson = new JSONObject(gson.toJson(errResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }
            if (errJson == null) {
                errJson = new JSONObject();
            }
            lgCoreListener.onGameResume(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(), LGCoreStatus.STAT_INVALID_LOGIN_STATE.getCode(), errJson, new JSONObject());
            Log.d(TAG, "is end.");
        }

        Log.d(TAG, "leadLineLogin[3] is end.");
    }


    /**
     * Calls lgLogin directly, without the Litmus and LAN checks or any change to isLoginActivated.
     * isLine is passed through when isAgree is true.
     */
    public void login(boolean isAgree, boolean isLine) {
        Log.d(TAG, "login[1] is called. isAgree:" + isAgree + ", isLine:" + isLine);
        if (lgLogin == null) {
            Log.e(TAG, "lgLogin is null!");
            return;
        }
        if (isAgree) {
            Log.d(TAG, "login[1] - 0.lgLogin.login(" + isLine + "). LOGIN.");
            lgLogin.login(isLine);
        } else {
            Log.e(TAG, "login[1] - 2.lgLogin.login(" + isLine + "). DEAD CASE.");
            lgLogin.login(); // NOT REACH HERE!
        }

        Log.d(TAG, "login[1] is end.");
    }

    /**
     * Cancelling the normal login exits the game with STAT_LOGIN_CANCEL, whereas cancelling the
     * lead-line view below restarts it. Both clear the login flag before notifying the game.
     */
    public void canceledFromWelcomeView() {
        Log.d(TAG, "is called.");
        LGErrorResponse errResponse;
        JSONObject errJson;

        errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_CANCEL.getCode());

        try {
            errJson = new JSONObject(gson.toJson(errResponse));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create error json message", e);
            errJson = null;
        }

        setLoginDone();

        if (errJson == null) {
            errJson = new JSONObject();
        }
        lgCoreListener.onGameExit(LGCoreCommand.CMD_LOGIN.getCode(), LGCoreStatus.STAT_LOGIN_CANCEL.getCode(), errJson, new JSONObject());

        Log.d(TAG, "is end.");
    }

    public void canceledFromLeadLineLoginView() {
        Log.d(TAG, "is called.");
        LGErrorResponse errResponse;
        JSONObject errJson;

        errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_CANCEL.getCode());

        try {
            errJson = new JSONObject(gson.toJson(errResponse));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create error json message", e);
            errJson = null;
        }

        setLoginDone();

        if (errJson == null) {
            errJson = new JSONObject();
        }
        lgCoreListener.onGameRestart(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(), LGCoreStatus.STAT_LOGIN_CANCEL.getCode(), errJson, new JSONObject());

        Log.d(TAG, "is end.");
    }

    @CallByExternal
    @Override
    public void deleteAuthInfo(boolean isDelLine) {
        Log.d(TAG, "is called. isLine:" + isDelLine);
        // clear auth info of lgCore
        lgLogin.logout(isDelLine);
        clearCacheAll();
        lgCoreListener.onGameRestart(LGCoreCommand.CMD_DEL_AUTH_INFO.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), new JSONObject());
        Log.d(TAG, "is ended.");
    }


    /**
     * Only Litmus runs here. The LAN check follows from the Litmus CLEAR branch, and doPurchase
     * follows from the LAN success or whitelist branch. billingListener clears the flag set here.
     */
    private void preparePurchase() {
        Log.d(TAG, "preparePurchase is called.");
        isBillingActivated = true;

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. check Litmus ");
                lgLitmus.checkLitmus(LGCoreCommand.CMD_BILLING);
                Log.d(TAG, "[billing] after checkRootAndCheat. cmd:" + LGCoreCommand.CMD_BILLING.getCode());
            }
        });

        Log.d(TAG, "preparePurchase is end.");
    }

    @CallByExternal
    @Override
    public void detectRootingAndGameCheating() {
        Log.d(TAG, "is called.");

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. check Litmus ");
                lgLitmus.checkLitmus(LGCoreCommand.CMD_LITMUS);
                Log.d(TAG, "[instant check]after checkRootAndCheat. cmd:" + LGCoreCommand.CMD_LITMUS.getCode());
            }
        });

        Log.d(TAG, "is ended.");
    }

    /**
     * Runs on a pool thread and hands the command to lgLan together with the options string and
     * the connectivity flag as the request-to-server argument. Any exception is printed and
     * swallowed, so the caller is not told of it.
     */
    private void showEmergencyNotice(final LGCoreCommand cmd, boolean isNwConnected) {

        LGEnsure.logParams(TAG, "showEmergencyNotice", "lgLan", lgLan, "command", cmd, "requestToServer", isNwConnected);

        try {
            JSONObject jObj = new JSONObject();
            jObj.put("options", "0,1");
            lgLan.showNoticeUseOption(cmd, jObj.toString(), isNwConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "is ended.");
    }

    // Launch direct LAN
    @CallByExternal
    @Override
    public void showNotice(final boolean requestToServer) {

        LGEnsure.logParams(TAG, "showNotice", "requestToServer", requestToServer);
        isLanActivated = true;
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. showNotice lan ");
                lgLan.showNotice(LGCoreCommand.CMD_LAN, requestToServer);
                Log.d(TAG, "after showNotice");
            }
        });

    }

    @CallByExternal
    @Override
    public void setNoticeReadConfirm(LGLanReadConfirmModel reqReadConfirm) {
        Log.d(TAG, "is called. reqReadConfirm:" + reqReadConfirm.toString());
        // Runs on the caller's thread and sets no activity flag.
        lgLan.setNoticeReadConfirm(reqReadConfirm);
    }

    @CallByExternal
    @Override
    public void showBoard(final LGLanBoardModel requestBoardInfo) {

        Log.d(TAG, "is called. reqBoardInfo:" + requestBoardInfo);
        // Board calls also set isLanActivated, and only their failures reach the game through
        // onNoticeResult.
        isLanActivated = true;
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. showBoard lan ");
                lgLan.showBoard(requestBoardInfo);
                Log.d(TAG, "after showBoard");
            }
        });
    }

    @CallByExternal
    @Override
    public void showBoardWithTermId(final LGLanBoardModel requestBoardInfo) {

        Log.d(TAG, "is called. reqBoardInfo:" + requestBoardInfo);
        // Same flow as showBoard, using the term-id variant of the LAN board call.
        isLanActivated = true;
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. showBoardWithTermId lan ");
                lgLan.showBoardWithTermId(requestBoardInfo);
                Log.d(TAG, "after showBoardWithTermId");
            }
        });
    }

    @CallByExternal
    @Override
    public void getNotice(boolean requestToServer) {
        Log.d(TAG, "is called. requestToServer:" + requestToServer);
        // Unlike showNotice, this runs on the caller's thread and does not set isLanActivated, so
        // a pause while it is shown can still mark isSccPaused.
        lgLan.getNotice(LGCoreCommand.CMD_LAN, requestToServer);
    }

    /**
     * dispose the LGCore objects
     */
    @Override
    public void dispose() {
        Log.d(TAG, "is called.");
        // staticDispose runs first, so sInstance is already null and the cache helper disposed
        // before Litmus and billing are disposed.
        staticDispose();
        if (lgLitmus != null) {
            lgLitmus.dispose();
        }

        if (lgInAppBilling != null) {
            lgInAppBilling.dispose();
        }

        Log.d(TAG, "is ended.");
    }

    private static void staticDispose() {
        // Disposes the login-state manager and clears the singleton reference, so getInstance
        // returns null until the next createInstance.
        LGCoreLoginStateManager.disposeT();
        sInstance = null;
        if (cacheHelper != null) {
            cacheHelper.dispose();
        }
    }

    /**
     * Call this method within the Activity lifecycle callback of the LGCore SDK.
     * 어플리케이션의 Activity lifecycle callback 에서 호출이 반드시 되어야 한다.
     *
     * Call for run specific operations while resuming the Activity.
     * Activity#onResume 이 호출될 때 정해진 동작을 수행한다.
     *
     * @param context context
     */
    @Override
    public void resume(Context context) {
        Log.d(TAG, "is called. isSccPaused:" + isSccPaused + ", context:" + context);
        Log.d(TAG, "------------ isLanActivated:" + isLanActivated + ", isBillingActivated:" + isBillingActivated + ", isLoginActivated:" + isLoginActivated);
        setActivityToResourceUtil(context);
        // Coming back from a LAN screen ends that LAN activity, so later home/back pauses count
        // again.
        if(isLanActivated) {
            // current pause status
            isLanActivated = false;
            Log.d(TAG, "isLanActivated is changed to :" + isLanActivated);
        }

        // A background pause (home/back key, power key, or a LAN notice that sent the app back) is
        // answered by a fresh Litmus and LAN check under CMD_INTERNAL_CHECK. The flag is cleared
        // first, so a second resume does not start another check.
        if (isSccPaused) {

            Log.i(TAG, ">>>>>>>>>>>>>>>> lgLan:" + lgLan + ", lgLitmus:" + lgLitmus);
            isSccPaused = false;

            checkLitmusAndLan(LGCoreCommand.CMD_INTERNAL_CHECK);

            Log.d(TAG, "isSccPaused is changed to :" + isSccPaused);
        }

    }

    /**
     * Call this method within the Activity lifecycle callback of the LGCore SDK.
     * 어플리케이션의 Activity lifecycle callback 에서 호출이 반드시 되어야 한다.
     *
     * Call for run specific operations while pausing the Activity.
     * Activity#onPause 이 호출될 때 정해진 동작을 수행한다.
     *
     * @param context context
     * @param doSccPause true when paused by the home/back key
     */
    @Override
    public void pause(Context context, boolean doSccPause) {
        /**
         * doSccPause 가 true 일 경우.
         * - 홈/백 버튼을 눌렀을 때 onPause 을 호출하여 doSccPause 이 true 가 되도록 한다.
         * - 이 때 isSccPaused 을 true 로 바꾸어 준다. => cause pause 상태
         * doSccPause 가 false 일 경우
         * - 전원 버튼을 눌러서 디스플레이 off 상태가 된 경우 여기서 pause 을 걸고 resume 에서 checkLitmus을 한다.
         * - 단 LGCore 를 Activated 중일 때는(로그인/빌링/LAN)  resume 에서도 checkLitmus 가 동작하므로 이 경우엔 pause 상태로 둘 필요가 없다.
         */
        Log.d(TAG, "is called. doSccPause:" + doSccPause + ", context:" + context);

        if (doSccPause) {
            Log.d(TAG, "------------ doSccPause:" + doSccPause);
            if (isLanActivated || isBillingActivated || isLoginActivated) {
                Log.d(TAG, "------------ isLanActivated:" + isLanActivated + ", isBillingActivated:" + isBillingActivated + ", isLoginActivated:" + isLoginActivated);
            } else {
                // While no flow is active, the flag is written from a task on the registered
                // activity's UI thread rather than directly.
                LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isSccPaused = true;
                        Log.d(TAG, "runOnUiThread. scc pause.(home/back key) isSccPaused:" + isSccPaused);
                    }
                });
            }
        } else {
            // The power-key path uses PowerManager.isScreenOn. It marks isSccPaused only when the
            // screen is already off and, unlike the key path, without looking at the activity
            // flags.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean screenOn = pm.isScreenOn();

            if (!screenOn) {
                Log.d(TAG, "-------------------isScreenOn:" + screenOn);

                LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isSccPaused = true;
                        Log.d(TAG, "runOnUiThread. scc pause.(power key) isSccPaused:" + isSccPaused);
                    }
                });
            }
        }
    }

    @CallByExternal
    @Override
    public void doInAppPurchase(LGInAppBillingModel reqModel) {
        // Purchase preparation. It checks the login state and cached server addresses, requires a
        // game token for one-time items, hands everything to lgInAppBilling for validation, and
        // only then starts the Litmus check. Each failure reports through onInAppBillingResult
        // with STAT_FAILURE and returns.
        Log.d(TAG, "doInAppPurchase(LGInAppBillingModel):" + reqModel.toString());

        LGLoginData loginData = loadLoginData();

        // No cached login data and authorization state 0 (logged as not logged in) fails the
        // purchase with the invalid-login-state message.
        if (loginData == null && lgLogin.getAuthAdapterCore().getAuthorizationState() == 0) {
            JSONObject errJson;

            Log.d(TAG, "doPurchase - loginData is null and not login yet.");
            LGErrorResponse errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_INVALID_LOGIN_STATE.getCode());
            try {
                errJson = new JSONObject(gson.toJson(errResponse));
            } catch (JSONException e) {
                errJson = new JSONObject();
                e.printStackTrace();
            }

            lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            return;
        }

        // Logged in but with nothing cached: fresh data for the phase is saved and read back, so
        // the server addresses below come from it.
        if(loginData == null && lgLogin.getAuthAdapterCore().getAuthorizationState() != 0) {
            saveLoginData(LGLoginData.create(sPhase));
            loginData = loadLoginData();
            if (loginData == null) {
                Log.e(TAG, "error. can not make LGLoginData.");
            } else {
                Log.i(TAG, "updated LoginData.");
            }
        }

        int length;
        String bWGServer;
        String lgPWserver;
        // A single trailing slash is removed from each server address: x/ becomes x, while x//
        // becomes x/.
        length = loginData.serverAddress().BILLINGWSERVER_ADDRESS.length();
        if(loginData.serverAddress().BILLINGWSERVER_ADDRESS.endsWith("/")) {
            bWGServer = loginData.serverAddress().BILLINGWSERVER_ADDRESS.substring(0,length-1);
        } else {
            bWGServer = loginData.serverAddress().BILLINGWSERVER_ADDRESS;
        }

        length = loginData.serverAddress().LGPROXYSERVER_ADDRESS.length();
        if(loginData.serverAddress().LGPROXYSERVER_ADDRESS.endsWith("/")) {
            lgPWserver = loginData.serverAddress().LGPROXYSERVER_ADDRESS.substring(0,length-1);
        } else {
            lgPWserver = loginData.serverAddress().LGPROXYSERVER_ADDRESS;
        }

        String gameToken = getLGLogin().getAuthAdapterCore().getGameToken();
        // A null isSubscription counts as a one-time purchase.
        final boolean isSubscription = reqModel.isSubscription() == null ? false : reqModel.isSubscription();

        Log.d(TAG, "doInAppPurchase(LGInAppBillingModel) isSubscription = " + isSubscription);

        // Only one-time purchases require a game token; subscriptions go on even with an empty
        // one.
        if (isSubscription) {
            Log.d(TAG, "doInAppPurchase(LGInAppBillingModel) isSubscription");
        } else {
            if(gameToken.isEmpty()) {
                Log.e(TAG,"gameToken is empty");
                JSONObject errJson;

                LGErrorResponse errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_NOT_FOUND_GAME_TOKEN.getCode(),
                        LGCoreErrorMsg.LGCORE_ERROR_MSG_NOT_FOUND_GAME_TOKEN.getCode());
                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    errJson = new JSONObject();
                    e.printStackTrace();
                }

                lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                return;
            }
        }

        // lgInAppBilling validates and stores the MID, the token, both server addresses and the
        // request. Its result is compared with four known error codes, and each one is reported
        // with its own error message.
        int resultBillingInputParams = lgInAppBilling.checkAndSetInputBillingModel(getLGLogin().getAuthAdapterCore().getMID(), gameToken, bWGServer, lgPWserver, reqModel);

        if(resultBillingInputParams == LGCoreStatus.STAT_SUCCESS.getCode()) {
            Log.d(TAG,"Input BillingModel is clear.");
        } else {
            JSONObject errJson;
            LGErrorResponse errResponse;

            if(resultBillingInputParams == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode()) {
                errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode(),
                        LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_RESERVATION_FAIL.getCode());
                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    errJson = new JSONObject();
                    e.printStackTrace();
                }
                lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                return;
            } else if (resultBillingInputParams == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode()) {
                errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode(),
                        LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_INVALID_INPUT_PARAM.getCode());
                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    errJson = new JSONObject();
                    e.printStackTrace();
                }
                lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                return;
            } else if (resultBillingInputParams == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode()) {
                errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode(),
                        LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_CAN_NOT_USE_MARKET.getCode());
                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    errJson = new JSONObject();
                    e.printStackTrace();
                }
                lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                return;
            } else if (resultBillingInputParams == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode()) {
                errResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode(),
                        LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_RESERVATION_REFUSAL.getCode());
                try {
                    errJson = new JSONObject(gson.toJson(errResponse));
                } catch (JSONException e) {
                    errJson = new JSONObject();
                    e.printStackTrace();
                }
                lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                return;
            }
        }

        // Validation passed: the billing flag is raised and the Litmus check started, which leads
        // to doPurchase only through the two listeners.
        preparePurchase();
    }

    @CallByExternal
    @Override
    public MergeData getUserDefaultInfo(LGUserDefaultInfoModel reqUserDefaultInfo, final Callback<MergeData> clbk) {
        // Builds one aggregate request from the model and runs it through the LGAuth extension.
        // The return value is the merged data already available, or MergeData.empty_instance when
        // there is none; the callback receives results separately. In both, a missing error entry
        // or one with code 0 counts as success.
        LGEnsure.logParams(TAG, "getUserDefaultInfo", "reqUserDefaultInfo", reqUserDefaultInfo, "clbk", clbk);

        // #1. create (Merged) Request
        LGAggregateRequest req = new LGAggregateRequest().withTxid(reqUserDefaultInfo.txid());

        // #2. Verify Token
        if (!TextUtils.isEmpty(reqUserDefaultInfo.verifyToken())) {
            // verifyToken is compared with the current encrypted verify info for this app id. Only
            // a match adds the verify part; a mismatch is logged without showing either value.
            String curVf = lgLogin.getAuthAdapterCore().getEncryptVerifyInfo(sAppId);
            if (reqUserDefaultInfo.verifyToken().equals(curVf)) {
                Log.i(TAG,"=============================Same verifyToken");
                req = req.withVerify();
            } else {
                Log.i(TAG,"======================== verifyToken[0]:(hidden)");
                Log.i(TAG,"======================== verifyToken[1]:(hidden)");
            }
        }

        // #3. Friends
        // #4. Same Channel Friends
        // #5. Ranking Meta Info
        // #6. Ranking Set Score(MY Profile)
        // #7. Present Meta
        // #8. Present Pending

        int state = lgLogin.getAuthAdapterCore().getAuthorizationState();
        if (state == 1) { // Regular user login authorized
            // # Channel Features
            req = req
                    .withFriends(reqUserDefaultInfo.start(), reqUserDefaultInfo.display()) // Get my game friend list paged.
                    .withSameChannelFriends(reqUserDefaultInfo.start(), reqUserDefaultInfo.display()); // Get app friend list paged.

            // # Ranking Features
            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.ranking", "false"))) {
                // Ranking parts are added only when use.ranking is true in LGCore.properties, and
                // the present parts below only when use.present is true. The same factor drives
                // both the ranking page and the my-score entry.
                req = req
                        .withRankingMeta()
                        .withRanking(reqUserDefaultInfo.factor(), reqUserDefaultInfo.start(), reqUserDefaultInfo.display()) // Getting ranking page.
                        .withMyScore(ImmutableList.of(reqUserDefaultInfo.factor())); // Get my stats for UI.
            }

            // # Present Features
            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.present", "false"))) {
                req = req.withPresentMeta(reqUserDefaultInfo.contentId()) // Get available content info.
                        .withPresentPendingCount(); // Get pending count info.
            }
        } else {
            // Guest login does not support channel, ranking and present features.
            Log.d(TAG, "Guest login doesn't support channel, ranking and present features.");
        }

        // Any exception, such as LGAuth not yet loaded by the application, is logged and turns
        // into MergeData.empty_instance. In that case this method does not invoke the callback.
        try {
            LGAuth lgAuth = (LGAuth) LGResourceUtil.getApplication().load(LGAuth.class);
            Optional<Map<String, Object>> res = lgAuth.runMergeRequest(InternalAggregateRequestHelper.txid(req), getCommonDeviceUUID(), req, new Callback<Map<String, Object>>() {
                @Override
                public void call(Map<String, Object> map) {
                    Log.d(TAG, "[getUserDefaultInfo] Api CallBack will be called. raw:" + map);
                    InnerResError retErr = (InnerResError) map.get("error");
                    Log.d(TAG, "[getUserDefaultInfo](callback) retErr:" + retErr);
                    Log.d(TAG, "[getUserDefaultInfo](callback) retErr.code():" + (retErr == null ? null : retErr.code()));

                    if (retErr == null || retErr.code() == 0) {
                        clbk.call(MergeData.create(map));
                    } else {
                        clbk.call(MergeData.createErrorInstance(map));
                    }
                }
            });
            // A present Optional holds a merged result available at call time. Its error entry
            // decides between a data instance and an error instance, by the same test the callback
            // uses.
            if (res.isPresent()) {
                Log.i(TAG,"[getUserDefaultInfo](return) res.get().get(error):"+res.get().get("error"));
                InnerResError retErr = (InnerResError) res.get().get("error");
                Log.d(TAG, "[getUserDefaultInfo](return) retErr:" + retErr);
                Log.d(TAG, "[getUserDefaultInfo](return) retErr.code():" + (retErr == null ? null : retErr.code()));
                if (retErr == null || retErr.code() == 0) {
                    return MergeData.create(res.get());
                } else {
                    MergeData errInstance = MergeData.createErrorInstance(res.get());
                    Log.i(TAG,"[getUserDefaultInfo](return) errInstance:"+errInstance.toString());
                    return errInstance;
                }

            }
            Log.d(TAG, "[getUserDefaultInfo](cache) returns empty_instance.");
            return MergeData.empty_instance;
        } catch (Exception e) {
            Log.e(TAG,"LGAuth not saved yet.", e);
            return MergeData.empty_instance;
        }
    }

    @CallByExternal
    @Override
    public MergeData getAggregatedInfo(LGAggregateRequest req, final Callback<MergeData> clbk) {
        LGEnsure.logParams(TAG, "getAggregatedInfo", "LGAggregateRequest", req, "clbk", clbk);

        // Same handling as getUserDefaultInfo, but for a request the caller built: an immediate
        // result or empty_instance, with the callback result classified by its error entry.
        try {
            LGAuth lgAuth = (LGAuth) LGResourceUtil.getApplication().load(LGAuth.class);

            Optional<Map<String, Object>> res = lgAuth.runMergeRequest(InternalAggregateRequestHelper.txid(req), getCommonDeviceUUID(), req, new Callback<Map<String, Object>>() {
                @Override
                public void call(Map<String, Object> map) {
                    Log.d(TAG, "[getAggregatedInfo] Api CallBack will be called. raw:" + map);
                    InnerResError retErr = (InnerResError) map.get("error");
                    Log.d(TAG, "[getAggregatedInfo](callback) retErr:" + retErr);
                    Log.d(TAG, "[getAggregatedInfo](callback) retErr.code():" + (retErr == null ? null : retErr.code()));

                    if (retErr == null || retErr.code() == 0) {
                        clbk.call(MergeData.create(map));
                    } else {
                        clbk.call(MergeData.createErrorInstance(map));
                    }
                }
            });

            if (res.isPresent()) {
                Log.i(TAG,"[getAggregatedInfo](return) res.get().get(error):"+res.get().get("error"));
                InnerResError retErr = (InnerResError) res.get().get("error");
                Log.d(TAG, "[getAggregatedInfo](return) retErr:" + retErr);
                Log.d(TAG, "[getAggregatedInfo](return) retErr.code():" + (retErr == null ? null : retErr.code()));
                if (retErr == null || retErr.code() == 0) {
                    return MergeData.create(res.get());
                } else {
                    MergeData errInstance = MergeData.createErrorInstance(res.get());
                    Log.i(TAG,"[getAggregatedInfo](return) errInstance:"+errInstance.toString());
                    return errInstance;
                }
            }
            Log.d(TAG, "[getAggregatedInfo](cache) returns empty_instance.");
            return MergeData.empty_instance;
        } catch (Exception e) {
            Log.e(TAG,"LGAuth not saved yet.", e);
            return MergeData.empty_instance;
        }

    }

    @CallByExternal
    @Override
    public void sendNeloLogWithLogLevel(LGNeloModel lgNeloModel) {
        LGEnsure.logParams(TAG, "sendNeloLogWithLogLevel", "lgNeloModel", lgNeloModel);

        // Forwards the model's level, code, message, location and stability value to LGNelo
        // unchanged.
        LGNelo.sendNeloLogWithLogLevel(lgNeloModel.logLevel(),lgNeloModel.errorCode(),lgNeloModel.message(),lgNeloModel.location(),lgNeloModel.stabilityValue());
    }

    @CallByExternal
    @Override
    public Profile getMyProfile(LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener);
        // Delegates to lgSocialGraph with the caller's listener, and logs the returned profile as
        // JSON before returning it.
        Profile myProfile = lgSocialGraph.getMyProfile(retListener);
        Log.d(TAG, "return:" + gson.toJson(myProfile));
        return myProfile;
    }

    @CallByExternal
    @Override
    public Users getMyFriends(LGGetFriendsRequestModel reqFriends, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqFriends:" + reqFriends.toString());
        // Same delegation for the friend list; paging comes from the request model.
        Users users = lgSocialGraph.getMyFriends(reqFriends, retListener);
        Log.d(TAG, "return:" + gson.toJson(users));
        return users;
    }

    @CallByExternal
    @Override
    public Users getMyGameFriends(LGGetFriendsRequestModel reqFriends, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqFriends:" + reqFriends.toString());
        // Same delegation for game friends only.
        Users users = lgSocialGraph.getMyGameFriends(reqFriends, retListener);
        Log.d(TAG, "return:" + gson.toJson(users));
        return users;
    }

    @CallByExternal
    @Override
    public Users getProfiles(LGGetProfilesRequestModel reqProfiles, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqProfiles:" + reqProfiles.toString());
        // Same delegation for looking up profiles listed in the request model.
        Users users = lgSocialGraph.getProfiles(reqProfiles, retListener);
        Log.d(TAG, "return:" + gson.toJson(users));
        return users;
    }

    @CallByExternal
    @Override
    public void sendMessage(LGSendMessageModel reqMessageInfo, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqMessageInfo:" + reqMessageInfo.toString());
        // Sends through lgSocialGraph and returns nothing; the outcome reaches only the listener.
        lgSocialGraph.sendMessage(reqMessageInfo, retListener);
    }

    /**
     * Shared path of the ranking, present and push methods. It loads the extension instance
     * registered for clz in the application, applies f and unwraps the Optional. An absent
     * Optional, or any exception including an extension that is not loaded, yields defVal, so
     * callers get an empty list, an empty model or null instead of an error.
     */
    private <LGtype, T> T extractFromOptional(Class<LGtype> clz, Function<LGtype, Optional<T>> f, T defVal) {
        try {
            LGtype ext = (LGtype) LGResourceUtil.getApplication().load(clz);
            Log.d(TAG, "is called.");
            Optional<T> next = f.apply(ext);
            if (!next.isPresent()) {
                Log.d(TAG, "is called. optional return is absent.(from return value)");
                return defVal;
            }
            Log.d(TAG, "is called. optional get.");
            return next.get();
        } catch (Exception e) {
            Log.e(TAG,clz+" not saved yet.", e);
            return defVal;
        }
    }

    @CallByExternal
    @Override
    public List<Score> getMyScore(LGGetScoreModel reqGetScore, final Callback<List<Score>> callback) {
        LGEnsure.logParams(TAG, "getMyScore", "reqGetScore", reqGetScore, "callback", callback);

        // Returns the scores available now, or an empty list. The callback is passed to the
        // ranking extension unchanged.
        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<Score>>>() {
            @Override
            public Optional<List<Score>> apply(LGRanking lgRanking) {
                Optional<List<Score>> r = lgRanking.getMyScore(reqGetScore.txid(), getCommonDeviceUUID(), reqGetScore.listFactor(), callback);
                return r;
            }
        }, new ArrayList<Score>(0));
    }

    @CallByExternal
    @Override
    public Boolean setMyScore(LGSetScoreModel reqSetScore, final Callback<Boolean> callback) {
        LGEnsure.logParams(TAG, "setMyScore", "reqSetScore", reqSetScore, "callback", callback);

        // The ParsedResponse is reduced to a boolean both here and in the callback: true only when
        // it is non-null and statusCode is 0. With a null default, a missing extension or an
        // absent result returns false.
        ParsedResponse pRet = extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(LGRanking lgRanking) {
                Optional<ParsedResponse<String>> r = lgRanking.setMyScore(reqSetScore.txid(), getCommonDeviceUUID(), reqSetScore.inputScoreWithFactorType(), new Callback<ParsedResponse<String>>() {
                    @Override
                    public void call(ParsedResponse<String> stringParsedResponse) {
                        Log.d(TAG, "p- " + stringParsedResponse);
                        callback.call(stringParsedResponse != null && stringParsedResponse.statusCode() == 0);
                    }
                });
                return r;
            }
        }, null);
        Log.d(TAG, "pr- " + pRet);
        return pRet != null && pRet.statusCode() == 0;
    }

    @CallByExternal
    @Override
    public List<ScoreWithId> getRankingScoreList(LGGetSortedScoreModel reqGetRankingScoreList, final Callback<List<ScoreWithId>> callback) {
        LGEnsure.logParams(TAG, "getRankingScoreList", "reqGetRankingScoreList", reqGetRankingScoreList, "callback", callback);

        // The factor, start and count from the model select the ranking page; the fallback is an
        // empty list.
        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<ScoreWithId>>>() {
            @Override
            public Optional<List<ScoreWithId>> apply(LGRanking lgRanking) {
                Optional<List<ScoreWithId>> r = lgRanking.getSortedScores(
                        reqGetRankingScoreList.txid(),
                        getCommonDeviceUUID(),
                        reqGetRankingScoreList.factor(),
                        reqGetRankingScoreList.start(),
                        reqGetRankingScoreList.count(),
                        callback);
                return r;
            }
        }, new ArrayList<ScoreWithId>(0));
    }

    @CallByExternal
    @Override
    public List<ScoreWithId> getPrevRankingScoreList(LGGetSortedScoreModel reqGetRankingScoreList, final Callback<List<ScoreWithId>> callback) {
        LGEnsure.logParams(TAG, "getPrevRankingScoreList", "reqGetRankingScoreList", reqGetRankingScoreList, "callback", callback);

        // Same as getRankingScoreList, using the previous-ranking query.
        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<ScoreWithId>>>() {
            @Override
            public Optional<List<ScoreWithId>> apply(LGRanking lgRanking) {
                Optional<List<ScoreWithId>> r = lgRanking.getPrevSortedScores(
                        reqGetRankingScoreList.txid(),
                        getCommonDeviceUUID(),
                        reqGetRankingScoreList.factor(),
                        reqGetRankingScoreList.start(),
                        reqGetRankingScoreList.count(),
                        callback);
                return r;
            }
        }, new ArrayList<ScoreWithId>(0));
    }

    @CallByExternal
    @Override
    public List<RankingMetaInfo> getRankingMeta(LGTxidModel reqGetRankingMeta, final Callback<List<RankingMetaInfo>> callback) {
        LGEnsure.logParams(TAG, "getRankingMeta", "reqGetRankingMeta", reqGetRankingMeta, "callback", callback);

        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<RankingMetaInfo>>>() {
            @Override
            public Optional<List<RankingMetaInfo>> apply(LGRanking lgRanking) {
                // Returns the ranking metadata available now, or an empty list.
                Optional<List<RankingMetaInfo>> r = lgRanking.getMetadata(reqGetRankingMeta.txid(), getCommonDeviceUUID(), callback);
                return r;
            }
        }, new ArrayList<RankingMetaInfo>(0));
    }

    @CallByExternal
    @Override
    public PendingCount getPendingCount(LGTxidModel reqGetPendingCount, final Callback<PendingCount> callback) {
        LGEnsure.logParams(TAG, "getPendingCount", "reqGetPendingCount", reqGetPendingCount, "callback", callback);

        // Falls back to a new empty PendingCount rather than null.
        return extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<PendingCount>>() {
            @Override
            public Optional<PendingCount> apply(LGPresent lgPresent) {
                Optional<PendingCount> r = lgPresent.count(reqGetPendingCount.txid(), getCommonDeviceUUID(), callback);
                return r;
            }
        }, new PendingCount());
    }

    @CallByExternal
    @Override
    public PendingList getPendingList(LGPendingListModel reqGetPendingList, final Callback<PendingList> callback) {
        LGEnsure.logParams(TAG, "getPendingList", "reqGetPendingList", reqGetPendingList, "callback", callback);

        return extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<PendingList>>() {
            @Override
            public Optional<PendingList> apply(LGPresent lgPresent) {
                // Paged by startIdx and count from the model; falls back to a new empty
                // PendingList.
                Optional<PendingList> r = lgPresent.list(reqGetPendingList.txid(), getCommonDeviceUUID(), reqGetPendingList.startIdx(), reqGetPendingList.count(), callback);
                return r;
            }
        }, new PendingList());
    }

    @CallByExternal
    @Override
    public Boolean sendPresent(LGSendPresentModel reqSendPresent, final Callback<Boolean> callback) {
        LGEnsure.logParams(TAG, "sendPresent", "reqSendPresent", reqSendPresent, "callback", callback);

        // Same boolean reduction as setMyScore, applied to the send result and to the callback.
        ParsedResponse pRet = extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(LGPresent lgPresent) {

                Optional<ParsedResponse<String>> r = lgPresent.send(
                        reqSendPresent.txid(),
                        getCommonDeviceUUID(),
                        reqSendPresent.contentId(),
                        reqSendPresent.toUser(),
                        new Callback<ParsedResponse<String>>() {
                            @Override
                            public void call(ParsedResponse<String> stringParsedResponse) {
                                Log.d(TAG, "p- " + stringParsedResponse);
                                callback.call(stringParsedResponse != null && stringParsedResponse.statusCode() == 0);
                            }
                        });
                return r;
            }
        }, null);
        Log.d(TAG, "pr- " + pRet);
        return pRet != null && pRet.statusCode() == 0;
    }

    @CallByExternal
    @Override
    public Boolean acceptPresent(LGAcceptPresentModel reqAcceptPresent, final Callback<Boolean> callback) {
        LGEnsure.logParams(TAG, "acceptPresent", "reqAcceptPresent", reqAcceptPresent, "callback", callback);

        // Accepts by presentId, with the same boolean reduction as sendPresent.
        ParsedResponse pRet = extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(LGPresent lgPresent) {
                Optional<ParsedResponse<String>> r = lgPresent.accept(
                        reqAcceptPresent.txid(),
                        getCommonDeviceUUID(),
                        reqAcceptPresent.presentId(),
                        new Callback<ParsedResponse<String>>() {
                            @Override
                            public void call(ParsedResponse<String> stringParsedResponse) {
                                Log.d(TAG, "p- " + stringParsedResponse);
                                callback.call(stringParsedResponse != null && stringParsedResponse.statusCode() == 0);
                            }
                        });
                return r;
            }
        }, null);
        Log.d(TAG, "pr- " + pRet);
        return pRet != null && pRet.statusCode() == 0;
    }

    /**
     * Normalizes a present-meta field that may be a JSON object or a primitive. Any primitive
     * gives an empty immutable map, and an object is parsed with Gson into Map<String, String>, so
     * {"a":"b"} gives {a=b}. Anything else, including null, is logged and also gives an empty map.
     */
    Map<String, String> fromMaybeEmptyString(Object o) {
        LGEnsure.logParams(TAG, "fromMaybeEmptyString", "in", o);
        if (o instanceof JsonPrimitive) {
            return ImmutableMap.of();

        } else if( o instanceof JsonObject) {
            return gson.fromJson((JsonObject)o, mapStringStringType);
        } else {
            Log.e(TAG,"failed to parse Object: "+o);
            return ImmutableMap.of();
        }
    }

    /**
     * Copies the scalar fields into a new PresentMeta and converts sourceData and text with
     * fromMaybeEmptyString. The output keeps the input's order and size, and the input must not be
     * null.
     */
    private List<PresentMeta<Map<String, String>>> parsePresentMeta(List<PresentMeta<JsonElement>> in) {
        LGEnsure.logParams(TAG, "parsePresentMeta", "in", in);
        List<PresentMeta<Map<String, String>>> ret = new ArrayList<PresentMeta<Map<String, String>>>(in.size());
        for (PresentMeta<JsonElement> pm : in) {
            PresentMeta<Map<String, String>> next = new PresentMeta<Map<String, String>>();
            next.setContentId(pm.getContentId());
            next.setSourceType(pm.getSourceType());
            next.setDuplicateMinimumIntervalMinutes(pm.getDuplicateMinimumIntervalMinutes());
            next.setValid(pm.getValid());

            next.setSourceData(fromMaybeEmptyString(pm.getSourceData()));
            next.setText(fromMaybeEmptyString(pm.getText()));
            ret.add(next);
        }
        return ret;
    }

    @CallByExternal
    @Override
    public List<PresentMeta<Map<String, String>>> getPresentMeta(LGTxidModel reqGetPresentMeta, final Callback<List<PresentMeta<Map<String, String>>>> callback) {
        LGEnsure.logParams(TAG, "getPresentMeta", "reqGetPresentMeta", reqGetPresentMeta, "callback", callback);

        return extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<List<PresentMeta<Map<String, String>>>>>() {
            @Override
            public Optional<List<PresentMeta<Map<String, String>>>> apply(LGPresent lgPresent) {
                // Both the callback and the immediate return go through parsePresentMeta, so the
                // game only sees map-typed metadata.
                Optional<List<PresentMeta<JsonElement>>> r = lgPresent.metadata(reqGetPresentMeta.txid(), getCommonDeviceUUID(), new Callback<List<PresentMeta<JsonElement>>>() {
                    @Override
                    public void call(List<PresentMeta<JsonElement>> presentMetas) {
                        callback.call(parsePresentMeta(presentMetas));
                    }
                });

                if (r.isPresent()) {
                    return Optional.<List<PresentMeta<Map<String, String>>>>of(parsePresentMeta(r.get()));
                } else {
                    // Return status should be handled by callback or absent.
                    return Optional.<List<PresentMeta<Map<String, String>>>>absent();
                }

            }
        }, new ArrayList<PresentMeta<Map<String, String>>>(0));
    }


    @CallByExternal
    @Override
    public void setClientInfoToPush(final LGPushRegisterModel reqSetClientInfoToPush) {
        LGEnsure.logParams(TAG, "setClientInfoToPush", "reqSetClientInfoToPush", reqSetClientInfoToPush);
        // Called for its side effect. The function always returns absent, so extractFromOptional
        // returns the null default, which is ignored. The MID comes from the current login.
        extractFromOptional(LGPush.class, new Function<LGPush, Optional<Void>>() {
            @Override
            public Optional<Void> apply(LGPush lgPush) {
                lgPush.registerClientInfo(
                        reqSetClientInfoToPush.deviceId(),
                        getLGLogin().getAuthAdapterCore().getMID(),
                        LGCoreConstants.PUSH_TYPE,
                        getCommonDeviceUUID());
                return Optional.absent();
            }
        }, null);
    }

    @CallByExternal
    @Override
    public HttpReqParams getBillingReservationHttpReqParams(LGReserveReqModel reqBillingReservationHttList) {
        LGEnsure.logParams(TAG, "getReservationBodyString",
                            "productId",   reqBillingReservationHttList.productId(),
                            "currency",    reqBillingReservationHttList.currency(),
                            "price",       reqBillingReservationHttList.price(),
                            "shopOrderId", reqBillingReservationHttList.shopOrderId(),
                            "modelType",   reqBillingReservationHttList.modelType());

        // Before login (authorization state 0), or without a shopOrderId, an empty HttpReqParams
        // is returned.
        if(getLGLogin().getAuthAdapterCore().getAuthorizationState() == 0) {
            Log.d(TAG,"you should login before purchase");
            return new HttpReqParams();
        }

        if(TextUtils.isEmpty(reqBillingReservationHttList.shopOrderId())) {
            Log.d(TAG,"shopOrderId is empty.");
            return new HttpReqParams();
        }

        HttpReqParams params = new HttpReqParams();
        String entity = "";
        Map<String, String> map = new HashMap<String, String>();
        ImmutableMap<String, String> headers = null;

        // modelType 0 builds the server-type body, which includes the MID as userHash, and sends
        // only a Content-Type header. modelType 1 builds the client-type body without it and sends
        // the game token as an X-LGApp-GameToken header. Any other modelType leaves the entity
        // empty and the headers unset. Both bodies use sAppId.substring(2), which needs an app id
        // of at least two characters.
        if(reqBillingReservationHttList.modelType() == 0) {
            String userHash = getLGLogin().getAuthAdapterCore().getMID();
            Log.d(TAG, "server type. userHash:" + userHash);

            LGReservationServerModel lgReservationServerModel = LGReservationServerModel.create(sAppId,
                                                                                        userHash,
                                                                                        reqBillingReservationHttList.productId(),
                                                                                        LGCoreConstants.countryCode,
                                                                                        reqBillingReservationHttList.currency(),
                                                                                        reqBillingReservationHttList.price(),
                                                                                        "GOOGLE",
                                                                                        reqBillingReservationHttList.shopOrderId(),
                                                                                        sAppId.substring(2) + "_GG",
                                                                                        "Y",
                                                                                        LGNetworkUtil.getLocal4IpAddress());

            // The model is serialized with Gson, split into fields by parseBodyStr and joined by
            // makeParamString into the form-encoded string declared in the Content-Type header.
            entity = LGCoreUtil.getInstance().makeParamString(LGCoreUtil.getInstance().parseBodyStr(gson.toJson(lgReservationServerModel)));
            headers = ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded");
            Log.d(TAG, "server type. headers:" + headers);
            Log.d(TAG, "server type. entity:" + entity);

        } else if (reqBillingReservationHttList.modelType() == 1) {
            String authToken = getLGLogin().getAuthAdapterCore().getGameToken();
            // Only whether the token is empty is logged, never the token itself.
            Log.d(TAG, "client type. gameToken:" + (TextUtils.isEmpty(authToken) ? "(empty)" : "(hidden)"));

            LGReservationClientModel reservationClientModel = LGReservationClientModel.create(sAppId,
                                                                                       reqBillingReservationHttList.productId(),
                                                                                       LGCoreConstants.countryCode,
                                                                                       reqBillingReservationHttList.currency(),
                                                                                       reqBillingReservationHttList.price(),
                                                                                       "GOOGLE",
                                                                                       reqBillingReservationHttList.shopOrderId(),
                                                                                       sAppId.substring(2) + "_GG",
                                                                                       "Y",
                                                                                       LGNetworkUtil.getLocal4IpAddress());

            entity = LGCoreUtil.getInstance().makeParamString(LGCoreUtil.getInstance().parseBodyStr(gson.toJson(reservationClientModel)));
            headers = ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded", "X-LGApp-GameToken", authToken);
            Log.d(TAG, "client type. headers:" + headers.keySet());
            Log.d(TAG, "client type. entity:" + entity);

        }

        // map is never filled, so the request parameters are always empty and the data travels in
        // the entity.
        params.setParams(map);

        if (headers != null) {
            params.setHeaders(headers);
        } else {
            Log.e(TAG, "could not set headers for billing reservation request");
        }

        params.setEntity(entity);

        return params;
    }

    @CallByExternal
    @Override
    public String getGameToken() {
        Log.d(TAG,"getGameToken");
        // Reads the current game token from the auth adapter; lgLogin must exist.
        return getLGLogin().getAuthAdapterCore().getGameToken();
    }

    @CallByExternal
    @Override
    @Deprecated
    public void doVerify(final Callback<String> clbk) {
        // #1. create (Merged) Request
        LGAggregateRequest req = LGAggregateRequest.create().withVerify();
        // Sends a verify-only aggregate request through the LGAuth core. The callback gets the
        // game token when the status code equals Status.SUCCESS, and null otherwise or when LGAuth
        // cannot be loaded. The predicate always returns false.
        Log.i(TAG,"======[doVerify]====== req:" + req.toJson().toString());

        try {
            final LGAuth lgauth = (LGAuth) LGResourceUtil.getApplication().load(LGAuth.class);

            lgauth.getCore().getMergeData(LGTxid.get(), getCommonDeviceUUID(), InternalAggregateRequestHelper.getInternalMap(req), new Predicate<ParsedResponse<Map<String, Object>>>() {
                @Override
                public boolean apply(ParsedResponse<Map<String, Object>> recvGetMergeData) {
                    Log.d(TAG,"parsedResponse(doVerify) :" + recvGetMergeData.statusCode() + ", msg:" + recvGetMergeData.statusMessage());
                    if(recvGetMergeData.statusCode().equals(com.linecorp.lgcore.enums.Status.SUCCESS.getCode())) {
                        clbk.call(lgauth.getCore().getGameToken());
                    } else {
                        clbk.call(null);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            Log.e(TAG,"LGAuth not saved yet.", e);
            clbk.call(null);
        }
    }

    public void setUserIdToLitmus(String userId) {
        Log.d(TAG,"is called. userId:" + userId);
        // Ignored, with an error log, until the Litmus object has been created on the UI thread.
        if(lgLitmus == null) {
            Log.e(TAG,"lgLitmus is null.");
            return;
        }
        lgLitmus.setUserId(userId);
    }

    public void setUserIdToLan(String userId) {
        Log.d(TAG,"is called. userId:" + userId);
        // Ignored, with an error log, when LAN was not built because initialize returned early.
        if(lgLan == null) {
            Log.e(TAG,"lgLan is null.");
            return;
        }
        lgLan.setLanUserID(userId);
    }

    @CallByExternal
    @Override
    public void setLANLanguageCode(String languageCode) {
        Log.d(TAG,"is called. languageCode:" + languageCode);
        // Sets the language directly on LAN, without persisting it the way setUILanguage does.
        if(lgLan == null) {
            Log.e(TAG,"lgLan is null.");
            return;
        }
        lgLan.setLANLanguageCode(languageCode);
    }

    @CallByExternal
    @Override
    public void sendBillingResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"is called. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        // Forwards onActivityResult data from the game's activity to the billing object; nothing
        // happens before billing exists.
        if(lgInAppBilling == null) {
            Log.e(TAG,"lgInAppBilling is null.");
            return;
        }

        lgInAppBilling.onActivityResult(requestCode, resultCode, data);
    }

    @CallByExternal
    @Override
    public List<LGProductInfoModel> getProductsInfo(List<String> productIds) {
        Log.d(TAG,"check this! productIds:" + productIds);

        // Null input, an empty list or missing billing each give a new empty list rather than
        // null.
        if(productIds == null) {
            Log.e(TAG,"input value is null.");
            return new ArrayList<LGProductInfoModel>(0);
        }

        if(productIds.size() == 0) {
            Log.e(TAG,"input size is 0.");
            return new ArrayList<LGProductInfoModel>(0);
        }

        if(lgInAppBilling == null) {
            Log.e(TAG,"lgInAppBilling is null.");
            return new ArrayList<LGProductInfoModel>(0);
        }

        return lgInAppBilling.getProductDetails(productIds);
    }

    @CallByExternal
    @Override
    public List<LGProductInfoModel> getSubscriptionProductsInfo(List<String> productIds) {
        Log.d(TAG,">>> getSubscriptionProductsInfo");
        Log.d(TAG,"check this! productIds:" + productIds);

        // Same guards as getProductsInfo, then the subscription product query.
        if(productIds == null) {
            Log.e(TAG,"input value is null.");
            return new ArrayList<LGProductInfoModel>(0);
        }

        if(productIds.size() == 0) {
            Log.e(TAG,"input size is 0.");
            return new ArrayList<LGProductInfoModel>(0);
        }

        if(lgInAppBilling == null) {
            Log.e(TAG,"lgInAppBilling is null.");
            return new ArrayList<LGProductInfoModel>(0);
        }
        Log.d(TAG,"<<< getSubscriptionProductsInfo");
        return lgInAppBilling.getSubscriptionProductDetails(productIds);
    }

    @CallByExternal
    @Override
    public List<LGSubscriptionProductInfoModel> getActiveSubscriptionProductsInfo() {
        Log.d(TAG,">>> getActiveSubscriptionProductsInfo");
        // Without billing, an empty list is returned; otherwise the subscription purchases come
        // straight from the billing object.
        if(lgInAppBilling == null) {
            Log.e(TAG,"lgInAppBilling is null.");
            return new ArrayList<LGSubscriptionProductInfoModel>(0);
        }

        Log.d(TAG,"<<< getActiveSubscriptionProductsInfo");
        return lgInAppBilling.getSubsPurchases();
    }

    @CallByExternal
    @Override
    public void setCacheLifeTimeInterval(long time) {
        Log.d(TAG, "is called. setCacheLifeTimeInterval:" + time);
        // Delegates to the cache helper. All three cache methods need createInstance to have run.
        getCacheHelper().setCacheLifeTimeInterval(time);
    }

    @CallByExternal
    @Override
    public void clearExpiredCache() {
        Log.d(TAG, "is called. clearExpiredCache.");
        getCacheHelper().clearExpiredCache();
    }

    @CallByExternal
    @Override
    public void clearCacheAll() {
        Log.d(TAG, "is called. clearCacheAll.");
        // Clears every cached entry, including LoginInfo, so the next loadLoginData returns null
        // until data is saved again.
        getCacheHelper().clearCacheAll();
    }

    @CallByExternal
    @Override
    public void setUILanguage(LGCoreLanguage targetUiLanguageType) {
        Log.d(TAG,"is called. input targetUiLanguageType:" + targetUiLanguageType);
        Log.d(TAG,"current uiLanguageCode:" + LGCoreConstants.uiLanguageCode);
        boolean result;

        // The choice is persisted first. Only when that succeeds is the constant re-read from
        // storage, rather than taken from the argument, and pushed to LAN.
        result = LGLanguageUtil.setUiLanguageCodeToSharedPreference(LGResourceUtil.getContext(), targetUiLanguageType);
        if(result) {
            LGCoreConstants.uiLanguageCode = LGLanguageUtil.getUiLanguageCodeFromSharedPreference(LGResourceUtil.getContext());
            Log.d(TAG,"updated uiLanguageCode:" + LGCoreConstants.uiLanguageCode);

            if(lgLan != null) {
                Log.e(TAG,"lgLan.setLANLanguageCode will be called.");
                lgLan.setLANLanguageCode(LGCoreConstants.uiLanguageCode);
            } else {
                Log.e(TAG,"lgLan is null.");
            }
            Log.d(TAG,"is done.");
        } else {
            Log.d(TAG,"Skip set input targetUiLanguageType:" + targetUiLanguageType);
        }
    }

    @CallByExternal
    @Override
    public LGCoreLanguage getUILanguage() {
        Log.d(TAG,"is called. current uiLanguageCode:" + LGCoreConstants.uiLanguageCode);
        LGCoreLanguage currentLanguageType;

        // Read from shared preferences on each call rather than from
        // LGCoreConstants.uiLanguageCode.
        currentLanguageType = LGLanguageUtil.getUiLanguageTypeFromSharedPreference(LGResourceUtil.getContext());
        Log.d(TAG,"currentLanguageType:" + currentLanguageType);

        return currentLanguageType;
    }
}
