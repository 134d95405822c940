/*
 * Manages LINE and guest login on top of one AuthAdapterCore, which holds the stored credentials
 * and reports the current authorization state (1 for LINE and 2 for guest, per the code's case
 * labels). Construction builds the core, and initializeLogin must then run once to create the
 * GuestConfigure and LineConfigure wrappers before any login or logout call. Every outcome,
 * whether it comes from an SDK callback or a direct logout, is reported through the one
 * LoginConfigureListener. Most paths end by resetting the core's stored auth info. login() and
 * logout() dispatch on the core's state, while the lineX and guestX methods act on one provider
 * directly.
 */
package com.linecorp.lgcore.login;

import android.content.Context;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthModule;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.Date;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;

public class LoginConfigure {
    private static final String TAG = "LoginConfigure";
    /**
     * Guards initializeLogin so the wrappers are built once. It is never cleared, so later calls
     * do nothing.
     */
    private boolean isInitializedLogin = false;

    private final Context context;
    private final LineSdkContext lineSdkContext;
    private final String appId;
    private final String phase;
    private final String logLevel;
    /**
     * Passed only to GuestConfigure. The AuthAdapterCore is built with LGCoreConstants timeouts
     * instead.
     */
    private final int connectionTimeout;
    /**
     * Stays null after the six-argument constructor until setLoginConfigureListener is called.
     * Every login and logout path calls it without a null check, so it must be set before any of
     * them runs.
     */
    private LoginConfigureListener loginConfigureListener;

    private AuthAdapterCore authAdapterCore;
    /**
     * lineConfigure and guestConfigure stay null until initializeLogin has run.
     */
    private LineConfigure lineConfigure;
    private GuestConfigure guestConfigure;

    public LoginConfigure(Context context, LineSdkContext sdkContext, String appId, String phase, String logLevel, int connectionTimeout) {
        LGEnsure.logParams(TAG, "new LoginConfigure",
                           "context", context,
                           "lineSdkContext", sdkContext,
                           "appId", appId, "phase", phase, "logLevel", logLevel,
                           "connectionTimeout", connectionTimeout);
        this.context = context;
        this.lineSdkContext = sdkContext;
        this.appId = appId;
        this.phase = phase;
        this.logLevel = logLevel;
        this.connectionTimeout = connectionTimeout;

        // Runs in the constructor, so authAdapterCore is ready for getLoginState and the other
        // state queries as soon as the object exists.
        initAuthAdapterCore();
    }

    public LoginConfigure(Context context, LineSdkContext sdkContext, String appId, String phase, String logLevel, int connectionTimeout, LoginConfigureListener loginListener) {
        this.context = context;
        this.lineSdkContext = sdkContext;
        this.appId = appId;
        this.phase = phase;
        this.logLevel = logLevel;
        this.connectionTimeout = connectionTimeout;
        this.loginConfigureListener = loginListener;

        initAuthAdapterCore();
    }

    /**
     * Replaces any listener given to the constructor; the most recent one receives all later
     * results.
     */
    public void setLoginConfigureListener(LoginConfigureListener loginListener) {
        this.loginConfigureListener = loginListener;
    }

    public void initializeLogin() {
        if (!isInitializedLogin) {
            Log.i(TAG, "[initializeLogin] isInitialized:" + isInitializedLogin);
            // Guest setup is posted to the UI thread, while LINE setup runs on the calling thread.
            // Called from the UI thread, the runnable runs at once. Called from another thread it
            // is queued, so guestConfigure can still be null when this method returns, and guest
            // calls must wait until it has run.
            LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initGuestLogin(authAdapterCore);
                }
            });
            initLineSDK(authAdapterCore);
            // Set right after the guest setup is scheduled, not after the runnable completes.
            isInitializedLogin = true;
            Log.i(TAG, "[initializeLogin] end");
        }
    }

    /**
     * initializes AuthAdapterCore.
     */
    private void initAuthAdapterCore() {
        LGEnsure.logParams(TAG, "initAuthAdapterCore");
        
        //AuthAdapterCore requires ServerAddress as parameter.
        String ServerAddress = LGCore.loadLoginData().serverAddress().LGPROXYSERVER_ADDRESS;
        
        // Extends the application's object graph with the auth modules and pulls LGAuth from it.
        // The server address comes from LGCore's stored login data, and the country and language
        // codes come from LGCoreConstants as they are at construction.
        LGAuth lgAuth = LGResourceUtil.getApplication().extendObjectGraph(
                    new LGAuth.Module(),
                    new AuthModule(ServerAddress,
                            LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                            LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT,
                            context,
                            appId,
                            LGCoreConstants.countryCode,
                            LGCoreConstants.languageCode)
                ).daggerGet(LGAuth.class);
        // Stores lgAuth with the application under LGAuth.class; the core it owns becomes this
        // object's authAdapterCore.
        LGResourceUtil.getApplication().save(LGAuth.class, lgAuth);
                        
        authAdapterCore = lgAuth.getCore();
    }

    private void initGuestLogin(AuthAdapterCore authAdapterCore) {
        // The callback treats state 0 as success and any other value as failure. On success the
        // guest auth is converted and stored in the core before the listener is called, so the
        // encrypted verify info passed along reflects the new guest session. Guest results carry
        // false as the first flag, true as the second (login) and -1 as the int.
        this.guestConfigure = new GuestConfigure(context, appId, phase, logLevel, connectionTimeout, new GuestLoginAuthListener() {
            @Override
            public void onAuthAsyncComplete(int state, String statusMessage, GuestAuth authInfo) {
                Log.d(TAG, "[GuestLoginAuthListener] onAuthAsyncComplete" + " - state:" + state + ", statusMessage:" + statusMessage + ", authInfo:" + authInfo);
                if(state != 0) {
                    // For example, state 3 with message "timeout" is reported as STAT_FAILURE with
                    // "Guest Login Fail. [3]timeout".
                    loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Login Fail." + " [" + state + "]" + statusMessage, false, true, -1, "", authAdapterCore);
                } else {
                    Log.d(TAG, "[GuestLoginAuthListener] Login Success" + " -state:" + state);
                    authAdapterCore.setAuthInfo(GuestConfigure.parseLineAuthInfo(authInfo));
                    loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Login Success.", false, true, -1, authAdapterCore.getEncryptVerifyInfo(appId), authAdapterCore);
                }
            }
        });
    }

    private void initLineSDK(AuthAdapterCore authAdapterCore) {
        Log.d(TAG, "[initLineSDK]" + " initLineSDK" + " - version:" + this.lineSdkContext.getSdkVersion());
        // Maps the SDK future's progress to listener results: SUCCESS stores the token, CANCELED
        // reports a cancel, and every other progress value is a failure. All three pass true as
        // the first flag (LINE). They pass 1 as the int when the core was in guest state (2) at
        // callback time, and 0 otherwise.
        this.lineConfigure = new LineConfigure(this.lineSdkContext.getAuthManager(), new LineLoginFutureListener() {
            @Override
            public void loginComplete(LineLoginFuture future) {
                switch (future.getProgress()) {
                case SUCCESS:
                    Log.d(TAG, "[LoginListener]" + " onSuccess" + " - future:" + future.toString());
                    int oldStateAux = 0;

                    // authorization state 2 is guest login
                    if (authAdapterCore.getAuthorizationState() == 2) {
                        //if previous stat is guest login, performs guest logout.
                        Log.d(TAG, "previous login state is guest. Do guestlogout intenally.");
                        // Guest logout runs first because it fires its own guest-logout result and
                        // resets the core's stored auth info. Run after setAuthInfo, it would
                        // erase the LINE token just stored. The listener therefore receives a
                        // guest logout result followed by the LINE success carrying 1.
                        guestLogout();
                        oldStateAux = 1;
                    }

                    // expire is passed to Date(long), which reads it as milliseconds since the
                    // epoch.
                    authAdapterCore.setAuthInfo(future.getAccessToken().mid, future.getAccessToken().accessToken, future.getAccessToken().refreshToken, new Date(future.getAccessToken().expire));

                    loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Login Success.", true, true,
                          oldStateAux, authAdapterCore.getEncryptVerifyInfo(appId), authAdapterCore);
                    break;
                case CANCELED:
                    Log.d(TAG, "[LoginListener]" + " onCancel");
                    int oldStateAux2 = 0;
                    if (authAdapterCore.getAuthorizationState() == 2) {
                        //if previous stat is guest login, checks leadlinelogin info.
                        Log.d(TAG, "previous login state is guest. checks leadlinelogin.");
                        // Only flags the prior guest state; unlike SUCCESS, a cancel leaves the
                        // guest session logged in.
                        oldStateAux2 = 1;
                    }
                    loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_LOGIN_CANCEL, LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_CANCEL.getCode(), true, true,
                                oldStateAux2, "", authAdapterCore);
                    break;
                default:
                    Log.d(TAG, "[LoginListener]" + " onFail" + " - e : " +future.getCause().toString());
                    int oldStateAux5 = 0;
                    if (authAdapterCore.getAuthorizationState() == 2) {
                        //if previous stat is guest login, checks leadlinelogin info.
                        Log.d(TAG, "previous login state is guest. checks leadlinelogin.");
                        oldStateAux5 = 1;
                    }
                    String errorMessage = future.getCause().getMessage();
                    Log.e(TAG, "[LoginListener] errorMessage:" + errorMessage);
                    //reports special error.
                    Throwable throwable = future.getCause();
                    // Known LINE SDK login errors replace the raw message with an LGCore error
                    // code. An error value matched by none of these cases, or a cause of any other
                    // type, keeps the cause's own message.
                    if( throwable instanceof LineSdkLoginException )
                    {
                        LineSdkLoginError lineSdkLoginException = ((LineSdkLoginException)throwable).error;
                        switch(lineSdkLoginException){
                            case FAILED_START_LOGIN_ACTIVITY:
                                Log.d(TAG, "[LoginListener]" + " FAILED_START_LOGIN_ACTIVITY" + " - e : " +lineSdkLoginException.toString());
                                errorMessage = LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_START_LOGIN_ACTIVITY.getCode();
                                break;
                            case FAILED_A2A_LOGIN:
                                Log.d(TAG, "[LoginListener]" + " FAILED_A2A_LOGIN" + " - e : " +lineSdkLoginException.toString());
                                errorMessage = LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_A2A_LOGIN.getCode();
                                break;
                            case FAILED_WEB_LOGIN:
                                Log.d(TAG, "[LoginListener]" + " FAILED_WEB_LOGIN" + " - e : " +lineSdkLoginException.toString());
                                errorMessage = LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_WEB_LOGIN.getCode();
                                break;
                            case UNKNOWN:
                                Log.d(TAG, "[LoginListener]" + " UNKNOWN" + " - e : " +lineSdkLoginException.toString());
                                errorMessage = LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_FAIL_UNKNOWN.getCode();
                                break;
                        }
                    } else {
                        Log.d(TAG, "cause:"+ (throwable != null ? throwable.toString():" is null."));
                    }
                    // Reported with an empty verify string because no new credentials were stored.
                    loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, errorMessage, true, true, oldStateAux5, "", authAdapterCore);
                    break;
                }
            }
        });
    }

    public void login() {
        Log.i(TAG, "[login()] is called");
        // State 1 resumes LINE login on the UI thread with the current activity, and state 2
        // re-runs guest login. Any other state does nothing here; as the log says, the caller is
        // expected to show the welcome view instead.
        switch (authAdapterCore.getAuthorizationState()) {
        case 1: // LINE login
            Log.i(TAG, "[login()] LINE Login is called");
            LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lineConfigure.login(LGResourceUtil.getActivity());
                }
            });
            break;
        case 2: // guest login
            Log.i(TAG, "[login()] Already Guest Login");
            this.guestConfigure.login();
            break;
        default:
            Log.i(TAG, "[login()] You should show WelcomeView!");
            break;
        }
        Log.i(TAG, "[login()] is ended");
    }

    public void logout() {
        // LINE logout always reports success. Guest logout reports success or failure from the
        // boolean returned by GuestConfigure.logout(). Any other state reports nothing.
        switch (authAdapterCore.getAuthorizationState()) {
        case 1: // LINE login
            Log.i(TAG, "[logout()] LINE logout.");
            lineConfigure.logout();
            loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Logout success.", true, false, -1, "", authAdapterCore);

            break;
        case 2: // guest login
            Log.i(TAG, "[logout()] Guest logout");
            if (this.guestConfigure.logout()) {
                loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Logout success.", false, false, -1, "", authAdapterCore);
            } else {
                loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Logout fail.", false, false, -1, "", authAdapterCore);
            }
            break;
        default:
            break;
        }
        // Runs for every state, including the default case, so stored auth info is cleared even
        // when nothing was logged in.
        this.authAdapterCore.resetStoredAuthInfo();
    }

    public void lineLogin() {
        Log.i(TAG, "[lineLogin()] LINE Login is called");
        // Unlike login(), this calls the SDK on the current thread and ignores the current
        // authorization state.
        lineConfigure.login(LGResourceUtil.getActivity());
    }

    public void guestLogin() {
        // Logging out of LINE first fires the LINE logout result and clears the stored token
        // before guest login starts.
        if (authAdapterCore.getAuthorizationState() == 1) {
            //when already line logged in, do logout.
            this.lineLogout();
        }
        Log.i(TAG, "[guestLogin()] Guest Login is called");
        this.guestConfigure.login();
    }

    public void lineLogout() {
        Log.i(TAG, "[lineLogout()] Line Logout");
        lineConfigure.logout();
        // Success is reported without any result from lineConfigure.logout().
        loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Logout success.", true, false, -1, "", authAdapterCore);
        authAdapterCore.resetStoredAuthInfo();
    }

    /**
     * Also called from the LINE SUCCESS callback when a guest session is being replaced.
     */
    public void guestLogout() {
        Log.i(TAG, "[guestLogin()] Guest Logout");
        if (this.guestConfigure.logout()) {
            loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Logout success.", false, false, -1, "", authAdapterCore);
        } else {
            loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Logout fail.", false, false, -1, "", authAdapterCore);
        }
        authAdapterCore.resetStoredAuthInfo();
    }

    public int getLoginState() {
        Log.i(TAG, "[getLoginState()] is called");
        // Returns the core's raw state: 1 for LINE and 2 for guest, per the switch labels above,
        // or any other value when neither applies.
        int state = authAdapterCore.getAuthorizationState();

        Log.i(TAG, "[getLoginState()] state:" + state);
        return state;
    }

    public String getEncryptedInfo() {
        // The same value is handed to the listener on successful LINE and guest logins.
        return authAdapterCore.getEncryptVerifyInfo(this.appId);
    }

    public AuthAdapterCore getAuthAdapterCore() {
        return authAdapterCore;
    }
}
