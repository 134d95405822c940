/*
 * Runs the game login flow on top of a login configurator and reports the outcome to the game
 * through an LGCoreListener. The public login, lead-line login and logout methods either open a
 * welcome or lead-line view for a result, or pass the work to LoginConfigure. LoginConfigure
 * answers through the single loginConfigureListener. On success that listener starts the optional
 * push, ranking and present services, writes auth and profile data into LGCore's stored login
 * data, then calls onGameStart; on failure, cancel or an expired token it calls onGameRestart. For
 * LINE logins the profile is fetched on a background task, and the caller blocks only until that
 * task has entered the profile delegate.
 */
package com.linecorp.lgcore.login;

import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.gson.Gson;
import com.linecorp.game.present.android.core.PresentModule;
import com.linecorp.game.pushadapter.android.core.PushModule;
import com.linecorp.game.ranking.android.core.RankingModule;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.ext.LGPresent;
import com.linecorp.lgcore.ext.LGPush;
import com.linecorp.lgcore.ext.LGRanking;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one LoginConfigure, built in the constructor, and the view-state flags that
 * decide whether a LINE login marks the adapter view as active.
 */
public class LGLogin {

    private static final String TAG = "LGLogin";

    /**
     * variable
     */
    private LoginConfigure loginConfigure;
    /**
     * Passed as the "phase" extra to both the welcome and lead-line views.
     */
    private final String phase;
    /**
     * Set just before the welcome view is launched and cleared by either branch of login(boolean)
     * or by a failed launch.
     */
    private boolean isWelcomeViewIsActivated = false;
    /**
     * Set just before the lead-line view is launched; login(boolean) clears it together with the
     * welcome flag.
     */
    private boolean isLeadLineLoginViewIsActivated = false;

    /**
     * Volatile, and its getter and setter are synchronized, so a value written on one thread is
     * seen on any other thread that reads it through the getter.
     */
    private volatile boolean isLineAdapterViewIsActivated = false;

    private final LineSdkContext lineSdkContext;

    /**
     * listener
     */
    private LGCoreListener lgCoreListener;
    /**
     * The only callback handed to LoginConfigure, and login() also calls it directly when the
     * welcome view cannot be launched. If goLogin is false and the state is neither failure nor
     * cancel, it sends nothing to the game listener.
     */
    private LoginConfigureListener loginConfigureListener = new LoginConfigureListener() {

        @Override
        public void onLoginAsyncComplete(LGCoreStatus state, String statusMessage, boolean isLine,
                                        boolean goLogin, int nextAction, String encryptKey,
                                        final AuthAdapterCore authAdapterCore) {
            // Logs each argument by name before any branching, so the inputs of every outcome show
            // in the log.
            LGEnsure.logParams(TAG, "loginConfigureListener#onLoginAsyncComplete",
                        "state", state,
                    "statusMessage", statusMessage,
                        "isLine", isLine,
                    "isLogin", goLogin,
                    "reservedValue", nextAction,
                    "encryptedInfo", encryptKey,
                    "authAdapterCore", authAdapterCore
                    );

            // Core login-done and adapter-view flags are set before the state is checked, so they
            // are set even when state reports a failure.
            if (goLogin) {
                LGCore.getInstance().setLoginDone();
                if (isLine) {
                    LGCore.getInstance().setLineAdapterViewActivated();
                }
            }

            // nextAction 1 means a lead-line login was requested
            int errorCode = (nextAction == 1) ?
                    LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode():
                    LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode();
            // Both errorCode and coreCmd come from nextAction. For example, nextAction 1 gives the
            // lead-line error code and CMD_LEAD_LINE_LOGIN, and any other value, including 0,
            // gives the plain login code and CMD_LOGIN.
            int coreCmd = (nextAction == 1) ?
                    LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode() :
                    LGCoreCommand.CMD_LOGIN.getCode();
            // Failure path: the error is serialized with Gson and parsed back into a JSONObject.
            // If parsing throws, an empty object is used, so the listener always receives a
            // non-null error JSON.
            if (state == LGCoreStatus.STAT_FAILURE) {
                Log.e(TAG, "LOGIN STAT_FAILURE!");
                Log.i(TAG, "check coreCmd:" + coreCmd + ", errorCode:" + errorCode);

                Gson gson = new Gson();
                LGErrorResponse err = LGErrorResponse.create(errorCode, statusMessage);
                JSONObject errJson = null;
                try {
                    errJson = new JSONObject(gson.toJson(err));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if (errJson == null) {
                    errJson = new JSONObject();
                }
                // Only the failure path sets the restart flag; the cancel branch below reports
                // through onGameRestart without setting it.
                LGCore.setRestart(true);
                lgCoreListener.onGameRestart(
                        coreCmd, LGCoreStatus.STAT_FAILURE.getCode(),errJson, new JSONObject());
                return;

            } else if (state == LGCoreStatus.STAT_LOGIN_CANCEL) {
                Log.d(TAG, "LOGIN CANCELED!");
                Log.i(TAG, "check coreCmd:" + coreCmd + ", errorCode:" + errorCode);

                Gson gson = new Gson();

                LGErrorResponse err = LGErrorResponse.create(errorCode, statusMessage);  //TODO errorCode is same as LOGIN FAILURE for now
                JSONObject errJson = null;
                try {
                    errJson = new JSONObject(gson.toJson(err));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if (errJson == null) {
                    errJson = new JSONObject();
                }

                lgCoreListener.onGameRestart(
                        coreCmd, LGCoreStatus.STAT_LOGIN_CANCEL.getCode(),errJson, new JSONObject());
                return;
            }

            // Order matters here. Subsystems are started first, using the server address already
            // stored in login data. The auth and profile data are then written, and for LINE this
            // waits until the profile load has begun. Only after that is the profile read back.
            if (goLogin) {
                initSubsystems(authAdapterCore,LGCore.loadLoginData().serverAddress());
                insertAuthAndProfileDataToLogindata(isLine,encryptKey,authAdapterCore);

                Log.i(TAG, "========[AFTER LOGIN]=========== will load profile.");
                final Profile withProfile = LGCore.loadLoginData().profile();
                Log.i(TAG, "========[AFTER LOGIN]=========== profile info:" + withProfile.toString());

                // loadProfile encodes an expired access token as a profile whose displayName is
                // "Expired User". For example, pictureUrl holds
                // String.valueOf(LGCORE_ERROR_EXPIRED_ACCESS_TOKEN code), which parseInt turns
                // back into the error code.
                if ("Expired User".equals(withProfile.displayName)) {
                    // for an expired user, pictureUrl carries the error code and statusMessage the error message

                    loginConfigure.logout();
                    Gson gson = new Gson();

                    LGErrorResponse err = LGErrorResponse.create(Integer.parseInt(withProfile.pictureUrl), withProfile.statusMessage);
                    JSONObject errJson = null;
                    try {
                        errJson = new JSONObject(gson.toJson(err));
                    } catch (JSONException e) {
                        Log.e(TAG, "failed to create error json message", e);
                    }

                    if (errJson == null) {
                        errJson = new JSONObject();
                    }

                    // Expired tokens are reported as STAT_UPDATED_LOGIN_INFO after logout, not as
                    // a failure, and onGameStart is not called.
                    lgCoreListener.onGameRestart(coreCmd,
                            LGCoreStatus.STAT_UPDATED_LOGIN_INFO.getCode(),
                            errJson,
                            new JSONObject());

                    Log.i(TAG, "=====[AFTER LOGIN]===== sent onGameRestart errJson:" + errJson.toString());

                } else {

                    Log.d(TAG, "=====[AFTER LOGIN]===== prepare to send loginData.");
                    final LGLoginData loginData = LGCore.loadLoginData();
                    // The stored login data carries empty token and key strings (see
                    // insertAuthAndProfileDataToLogindata). The access token and encryptKey are
                    // filled in only on this copy, which is handed to onGameStart.
                    LGLoginData updatedLoginData = loginData.updateAuth(isLine, authAdapterCore.getAccessToken(), encryptKey, loginData.loginType());
                    lgCoreListener.onGameStart(coreCmd, LGCoreStatus.STAT_SUCCESS.getCode(), updatedLoginData);
                }
            }
        }
    };

    /**
     * Stores the SDK context, phase and listener before initialize runs, because initialize passes
     * lineSdkContext to the new LoginConfigure.
     */
    public LGLogin(LineSdkContext inSdkContext, final String appId, final String phase, final String loglevel,
            final int timeout, final LGCoreListener registeredListener) {
        LGEnsure.logParams(TAG, "new LGLogin",
                "lineSdkContext", inSdkContext,
                    "appId", appId,
                    "phase", phase,
                "loglevel", loglevel,
                "connectionTimeout", timeout,
                "lgCoreListener", registeredListener
                );

        lineSdkContext = inSdkContext;
        this.phase = phase;
        lgCoreListener = registeredListener;
        initialize(appId, phase, loglevel, timeout);
    }

    /**
     * Resets all three view flags, builds a fresh LoginConfigure and registers the listener on it
     * before initializeLogin, so callbacks raised during initialization reach
     * loginConfigureListener.
     */
    private void initialize(final String appId, final String phase, final String loglevel, final int timeout) {
        LGEnsure.logParams(TAG, "initialize",
                    "appId", appId,
                "phase", phase,
                "loglevel", loglevel,
                "connectionTimeout", timeout
                );

        isWelcomeViewIsActivated = false;
        isLeadLineLoginViewIsActivated = false;
        setLineAdapterViewActivated(false);
        loginConfigure = new LoginConfigure(LGResourceUtil.getContext(), lineSdkContext, appId, phase, loglevel,
                timeout);
        loginConfigure.setLoginConfigureListener(loginConfigureListener);
        loginConfigure.initializeLogin();

    }

    // previous login type 을 확인하여 처음 로그인인지 확인하기 위한 함수.
    private int checkPreviousLoginType() {
        // Login state comes straight from LoginConfigure. The callers treat 0 as no previous login
        // and 2 as a guest login.
        Log.d(TAG, "is called.");
        final int retState = loginConfigure.getLoginState();
        Log.d(TAG, " returns retState:" + retState);
        return retState;
    }

    /**
     * public method Login Type 이 없는 경우는 최초의 실행.
     */
    public void login() {
        // With state 0 the welcome view is shown and the actual login waits for its result. Any
        // exception while launching, for example Class.forName failing on an empty or unknown
        // "welcome.view.class" property, is reported as STAT_FAILURE through the same listener.
        if (checkPreviousLoginType() == 0) {
            try {
                Log.i(TAG, "welcomeView will be proceeded.");
                isWelcomeViewIsActivated = true;
                launchWelcomeActivity();
            } catch (final Exception e) {
                e.printStackTrace();
                isWelcomeViewIsActivated = false;
                loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, String.valueOf(e.getMessage()),
                        false, false, 0, null, null);
            }
        } else {
            Log.i(TAG, "login will be proceeded.");
            Log.i(TAG, "login(): isWelcomeViewIsActivated:" +isWelcomeViewIsActivated + ", isLeadLineLoginViewIsActivated:" + isLeadLineLoginViewIsActivated);
            // Any nonzero state skips the welcome view and resumes login directly.
            loginConfigure.login();
        }

    }

    /**
     * Called with the user's choice after a view returns. Either branch clears both view flags,
     * and the LINE branch also marks the adapter view active, but only if one of those views was
     * showing.
     */
    public void login(boolean isLine) {
        Log.i(TAG, "login(" + isLine + "): isWelcomeViewIsActivated:" +isWelcomeViewIsActivated + ", isLeadLineLoginViewIsActivated:" + isLeadLineLoginViewIsActivated);

        if (isLine) {
            Log.i(TAG, "line login will be proceeded.");
            if (isWelcomeViewIsActivated || isLeadLineLoginViewIsActivated) {
                isWelcomeViewIsActivated = false;
                isLeadLineLoginViewIsActivated = false;
                setLineAdapterViewActivated(true);
            }
            loginConfigure.lineLogin();
        } else {
            Log.i(TAG, "guest login will be proceeded.");
            if (isWelcomeViewIsActivated || isLeadLineLoginViewIsActivated) {
                isWelcomeViewIsActivated = false;
                isLeadLineLoginViewIsActivated = false;
            }

            loginConfigure.guestLogin();
        }
    }

    /**
     * Launches the lead-line view only when the current login state is 2. Any other state only
     * logs an error, and launch exceptions are printed and not reported to the listener.
     */
    public void leadLineLogin() {
        Log.d(TAG, "leadLineLogin is called.");

        // login state 2 is a guest login
        if (checkPreviousLoginType() == 2) {
            Log.d(TAG, "leadLineLogin with valid login state(GUEST LOGGED).");
            try {
                Log.i(TAG, "leadLineLoginView will be proceeded.");
                isLeadLineLoginViewIsActivated = true;
                launchLeadLineLoginActivity();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "leadLineLogin with invalid login state.");
        }
    }

    /**
     * Both logout overloads pass the call to LoginConfigure. The no-argument form is also used
     * when an expired token is detected after login.
     */
    public void logout() {
        loginConfigure.logout();
    }

    public void logout(boolean isLine) {
        if (isLine) {
            loginConfigure.lineLogout();
        } else {
            loginConfigure.guestLogout();
        }
    }

    /**
     * Builds the intent on the calling thread but starts the activity on the UI thread. The
     * LEAD_LINE_LOGIN_VIEW_RET request code lets the host activity tell this result apart from the
     * welcome view's.
     */
    private void launchLeadLineLoginActivity() throws Exception {
        final Intent intent = new Intent(LGResourceUtil.getActivity(), LeadLineLoginViewActivity.class);
        intent.putExtra("phase", phase);
        intent.putExtra("uiLanguageCode", LGCoreConstants.uiLanguageCode);

        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LGResourceUtil.getActivity().startActivityForResult(
                        intent,
                        LGCoreActivityResult.LEAD_LINE_LOGIN_VIEW_RET.getCode());
            }
        });
    }

    /**
     * Both the view class name and the terms URL are read here: the class name from the
     * "welcome.view.class" property, the terms URL from stored login data. A missing class makes
     * Class.forName throw, and login() handles that.
     */
    private void launchWelcomeActivity() throws Exception {
        String termUrl = LGCore.loadLoginData().serverAddress().LGTermsUrl;
        String viewClassName = LGCoreUtil.getInstance().getProperty("welcome.view.class", "");
        final Intent intent = new Intent(LGResourceUtil.getActivity(), Class.forName(viewClassName));
        intent.putExtra("phase", phase);
        intent.putExtra("termUrl", termUrl);
        intent.putExtra("uiLanguageCode", LGCoreConstants.uiLanguageCode);

        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LGResourceUtil.getActivity()
                        .startActivityForResult(intent, LGCoreActivityResult.WELCOME_VIEW_RET.getCode());
            }
        });
    }

    /**
     * Rewrites the stored login data through LGCore.withLoginData. If nothing is stored yet, it
     * starts from fresh data for the current phase. The login type is set to LINE or GUEST, and
     * empty strings are used in place of the token and key.
     */
    private void insertAuthAndProfileDataToLogindata(final boolean isLine, final String encryptedInfo, final AuthAdapterCore authAdapterCore) {

        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Override
            public LGLoginData apply(LGLoginData old) {
                old = old == null ? LGLoginData.create(LGCore.getInstance().getsPhase()) : old;
                LGLoginData newLoginData = old.updateAuth(isLine, "", "", isLine ? LGLoginType.LINE.getCode() : LGLoginType.GUEST.getCode());

                if(isLine) {

                    Log.i(TAG, "=====[insertAuthAndProfileDataToLogindata]===== DO GET PROFILE");
                    // This call blocks until the background profile load has entered withProfile,
                    // so a later loadProfile in the listener does not run ahead of the first
                    // profile delegate.
                    startProfileAsyncLoad(authAdapterCore);

                    Log.i(TAG, "LOGIN(LINE) SUCCESS loginData.authType:" + newLoginData.authType());
                } else {
                    // for guest, skip api calls.
                    Profile profile = new Profile(authAdapterCore.getMID(), "Guest User", "", "");
                    // Guest profiles are built locally from the adapter's MID with the display
                    // name "Guest User". A blank profile is stored under the "MyProfile" cache
                    // key, the same key the LINE profile fetch uses.
                    LGLoginData.LazyProfileLoadHelper.saveProfile(profile);

                    LGCore.getCacheHelper().setData("MyProfile", new Profile("", "", "", ""));

                    newLoginData = newLoginData.updateProfile(profile);
                    Log.d(TAG, "LOGIN(GUEST) SUCCESS loginData.authType:" + newLoginData.authType());
                }

                return newLoginData;

            }
        });
    }

    /**
     * A one-permit semaphore acts as a start signal here. tryAcquire drops it to 0 permits, and
     * the background task's first withProfile apply releases it, which lets the acquire below
     * return.
     */
    private void startProfileAsyncLoad(final AuthAdapterCore authAdapterCore) {
        // blocks until the background profile load has entered withProfile.
        final Semaphore withprofile_started = new Semaphore(1);
        withprofile_started.tryAcquire(); // state to be 0.

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(TAG, "=====[startProfileAsyncLoad]===== call loadProfile");
                loadProfile(authAdapterCore, withprofile_started);
                Log.d(TAG, "=====[startProfileAsyncLoad]===== call end loadProfile");
                return null;
            }
        }.execute();
        // If interrupted, the wait ends early with only a log entry, and login goes on without
        // knowing whether the profile load has started.
        try {
            withprofile_started.acquire(); // semaphore will be 0 here, so blocks here.
        } catch (final InterruptedException e) {
            Log.e(TAG,
                    "semaphore (guarding progression until initial withProfile) is engaged got interrupted. Might result in incoherent profile data",
                    e);
        }
    }

    // provide with a valid profile to withProfile delegate of loginData.
    private void loadProfile(final AuthAdapterCore authAdapterCore, final Semaphore withprofile_started) {

        // The outer delegate releases the start semaphore as its first step and then returns a
        // profile from the cache helper. When that result is null it returns an "Unknown User"
        // profile with the adapter's MID.
        LGLoginData.LazyProfileLoadHelper.withProfile(new Function<Profile, Profile>() {
            @Override
            public Profile apply(Profile cache) {
                withprofile_started.release(); // semaphore will be 1 here.

                final Callable<Profile> profileConnectionExecutor = new Callable<Profile>() {
                    @Override
                    public Profile call() throws Exception {
                        Log.d(TAG, "ProfileData(fetch)");
                        /*
                         * retrieve profile from downstream.
                         */
                        ApiRequestFuture<Profile> f = LineSdkContextManager.getSdkContext().getApiClient().getMyProfile(null);

                        // beginning of sync wait.
                        final long t = System.currentTimeMillis();
                        // Polls the SDK future every millisecond until it completes or the cache
                        // helper's timeout has passed since the request. For example, with a 3000
                        // ms timeout a slow request leaves the loop after about 3000 ms while
                        // still incomplete.
                        while (!f.isDone() && ((System.currentTimeMillis() - t) <
                                LGCore.getCacheHelper().
                                        getTimeout())) {
                            try {
                                Thread.sleep(1);
                            } catch (final InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        final Profile retProfile;
                        // Only SUCCESS returns the response object directly. CANCELED and FAILED
                        // may return the expired-token profile. Every other path, including a
                        // future still unfinished after the timeout, falls through to the null
                        // return below.
                        switch (f.getStatus()) {
                            case SUCCESS:
                                Log.d(TAG, "login after get profile." + f.toString());
                                retProfile = f.getResponseObject();
                                return retProfile;
                            case CANCELED:
                            case FAILED:

                                // handle when f.getStatus() is CANCELED or FAILED
                                final Throwable cause = f.getCause();
                                // handle error case
                                if (cause instanceof LineSdkApiException) {
                                    // An expired access token is checked first and turned into a
                                    // marker profile that onLoginAsyncComplete detects. It carries
                                    // the error code as a string in pictureUrl and the error
                                    // message in statusMessage.
                                    final LineSdkApiException lineSdkApiException = (LineSdkApiException) cause;
                                    if(lineSdkApiException.isAccessTokenExpired()) {
                                        Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token. ["
                                                + lineSdkApiException.httpStatusCode + "]");
                                        Log.e(TAG, "msg:" + lineSdkApiException.getMessage());
                                        return new Profile(authAdapterCore.getMID(),
                                                "Expired User",
                                                String.valueOf(LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode()),
                                                LGCoreErrorMsg.LGCORE_ERROR_MSG_EXPIRED_ACCESS_TOKEN.getCode());
                                    }

                                    // Other SDK API errors are only logged by kind, and the method
                                    // then returns null.
                                    LineSdkApiError lineSdkApiError = lineSdkApiException.apiError;
                                    Log.d(TAG, "profile httpStatusCode:" + lineSdkApiException.httpStatusCode);

                                    switch (lineSdkApiError) {
                                        case NOT_FOUND_ACCESS_TOKEN:
                                            Log.e(TAG, "Access token not found.");
                                            break;
                                        case SERVER_ERROR:
                                            final LineSdkApiServerError serverError = lineSdkApiException.serverError;
                                            if (serverError != null) {
                                                Log.e(TAG, "The error was returned from a server. statusCode:" +
                                                        serverError.statusCode + ", statusMessage:" + serverError.statusMessage);
                                            } else {
                                                Log.e(TAG, "serverError is empty");
                                            }
                                            break;
                                        case ILLEGAL_RESPONSE:
                                            Log.e(TAG, "A format of the response was unusual.");
                                            break;
                                        case UNKNOWN:
                                            Log.e(TAG, "Unexpected error occurred.");
                                            break;
                                        default:
                                            break;
                                    }
                                }

                        }
                        Log.d(TAG, "login after get profile fail.");
                        retProfile = null;
                        return retProfile;
                    }
                };

                // Called with a newer profile from the cache helper and merged into the lazy
                // profile store. A null new profile keeps the old one, so a failed refresh never
                // wipes a profile that was already loaded.
                CacheHelper.CacheHelperCallback<Profile> clb = new CacheHelper.CacheHelperCallback<Profile>() {
                    @Override
                    public void call(final Profile new_p) {
                        Log.d(TAG, "clbk is called. new_p:" + new_p);
                        LGLoginData.LazyProfileLoadHelper.withProfile(new Function<Profile, Profile>() {
                            @Override
                            public Profile apply(Profile old_p) {
                                Log.d(TAG, "withProfile - apply. old_p:" + old_p);
                                return new_p != null ? new_p : old_p;
                            }
                        });
                    }
                };
                // The "MyProfile" key is the same one the guest path writes, and the result may be
                // null, which the check below handles.
                Profile new_p = LGCore.getCacheHelper().callFunction("MyProfile", Profile.class, profileConnectionExecutor, clb);

                if (new_p != null) {
                    return new_p;
                } else {
                    return new Profile(authAdapterCore.getMID(), "Unknown User", "", "");
                }
            }
        });

        // copy the loaded profile into the login data, keeping the current MID.
        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
            // Copies display name, picture URL and status message from the loaded profile into
            // login data, but always uses the adapter's MID as the ID.
            @Override
            public LGLoginData apply(LGLoginData old) {
                Profile profile = LGLoginData.LazyProfileLoadHelper.loadProfile();
                return old.updateProfile(new Profile(authAdapterCore.getMID(), profile.displayName,
                        profile.pictureUrl, profile.statusMessage));

            }
        });
    }

    /**
     * Points the auth adapter at the proxy server and passes the user's MID to the core before any
     * optional service is created. Push, ranking and present are each created and saved on the
     * application only when their property is exactly "true". A missing property defaults to
     * "false", so the service is skipped.
     */
    private void initSubsystems(final AuthAdapterCore authAdapterCore, final ServerAddress serverAddress) {
        LGEnsure.logParams(TAG, "initSubsystems",
                "authAdapterCore", authAdapterCore);

        LGCoreApplication app = LGResourceUtil.getApplication();

        LGCore core = LGCore.getInstance();

        authAdapterCore.setServerUrl(serverAddress.LGPROXYSERVER_ADDRESS);

        core.setUserIdToLitmus(authAdapterCore.getMID());
        core.setUserIdToLan(authAdapterCore.getMID());

        if ("true".equals(LGCoreUtil.getInstance().getProperty("use.push", "false"))) {
            // Push is the only service built with the push server address. It takes the core
            // connection timeout but not the async wait timeout.
            final LGPush lgPush = app.extendObjectGraph(new LGPush.Module(), new PushModule(
                    serverAddress.PUSH_SERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, app))
                    .daggerGet(LGPush.class);
            Log.d(TAG, "initSubsystems. lgpush created");
            app.save(LGPush.class, lgPush);
        } else {
            Log.d(TAG, "initSubsystes. lgpush is not created.");
        }
        /*
         * Initialize ranking service module.
         */
        if ("true".equals(LGCoreUtil.getInstance().getProperty("use.ranking", "false"))) {
            // Ranking is built with the user's MID and access token along with the proxy address,
            // timeouts, app ID and locale codes, so it must be created after the auth adapter
            // holds a valid login.
            final LGRanking lgRanking = app.extendObjectGraph(new LGRanking.Module(), new RankingModule(
                    serverAddress.LGPROXYSERVER_ADDRESS,
                    LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                    LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT,
                    authAdapterCore.getMID(),
                    authAdapterCore.getAccessToken(),
                    core.getAppId(),
                    LGCoreConstants.countryCode,
                    LGCoreConstants.languageCode
            )).daggerGet(LGRanking.class);
            Log.d(TAG, "initSubsystems. lgranking created");

            app.save(LGRanking.class, lgRanking);
        } else {
            Log.d(TAG, "initSubsystems. lgranking is not created");
        }

        if ("true".equals(LGCoreUtil.getInstance().getProperty("use.present", "false"))) {
            // Present receives the proxy address, timeouts, app ID and locale codes, but no user
            // MID or token.
            final LGPresent lgPresent = app.extendObjectGraph(new LGPresent.Module(), new PresentModule(
                    serverAddress.LGPROXYSERVER_ADDRESS,
                    LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                    LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT,
                    core.getAppId(),
                    LGCoreConstants.countryCode,
                    LGCoreConstants.languageCode
            )).daggerGet(LGPresent.class);
            Log.d(TAG, "initSubsystems. lgpresent created");

            app.save(LGPresent.class, lgPresent);
        } else {
            Log.d(TAG, "initSubsystems. lgpresent is not created");
        }
    }

    /**
     * Delegates to LoginConfigure, so the adapter returned belongs to the configurator built in
     * initialize.
     */
    public AuthAdapterCore getAuthAdapterCore() {
        return loginConfigure.getAuthAdapterCore();
    }

    /**
     * Logs the value on every read before returning it.
     */
    public synchronized boolean getLineAdapterViewActivated() {
        Log.i(TAG, "isLineAdapterViewIsActivated:" + isLineAdapterViewIsActivated);
        return isLineAdapterViewIsActivated;
    }

    /**
     * Called with false during initialize and with true from login(boolean) when a LINE login
     * follows the welcome or lead-line view.
     */
    public synchronized void setLineAdapterViewActivated(boolean viewActivated) {
        isLineAdapterViewIsActivated = viewActivated;

        Log.i(TAG, "setLineAdapterViewActivated:" + isLineAdapterViewIsActivated);
    }
}
