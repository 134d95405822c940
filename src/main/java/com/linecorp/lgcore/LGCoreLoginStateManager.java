/*
 * Gates a login call on two results that arrive asynchronously, a lan result and a litmus result.
 * Callers report results through the static setState, which stores them under sInstanceLock and,
 * for blocking statuses, suppresses later reports and interrupts the running worker. start resets
 * this shared static state and launches a BackgroundThread that polls the stored values. The
 * worker then calls one of the LGLogin login methods, asks the listener to restart the game, or
 * returns without logging in. createInstance must run before getInstance returns non-null.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.login.LGLogin;
import com.linecorp.lgcore.model.LGErrorResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LGCoreLoginStateManager {
    private static final String TAG = "LGCoreLoginStateManager";

    /**
     * Worker launched by the most recent start; disposeT interrupts it.
     */
    private BackgroundThread thread;

    /**
     * Lock used by createInstance, getInstance, the two update methods and setState for the
     * singleton and the static result fields.
     */
    private static final Object sInstanceLock = new Object[0];
    private static LGCoreLoginStateManager sInstance = null;
    /**
     * Latest lan result stored by setState, UNKNOWN until reported and reset by start; after a lan
     * failure it may hold an LGCoreErrorCode value rather than an LGCoreStatus value.
     */
    private static int lanResultStatus = LGCoreStatus.UNKNOWN.getCode();
    private static int litmusResultStatus = LGCoreStatus.UNKNOWN.getCode();
    /**
     * Once true, setState ignores all further login results until start clears it.
     */
    private static boolean isSendAnyMessageToCore = false;
    /**
     * Set by setState when a lead-line login command arrives; it selects the leadLineLogin branch
     * in the worker and the command passed to onGameRestart.
     */
    private static boolean isLeadLineLogin = false;

    private LGCoreLoginStateManager() {
    }

    /**
     * The first call creates the singleton; later calls keep the same instance and interrupt its
     * worker, but leave the static results alone, since start resets those.
     */
    public static LGCoreLoginStateManager createInstance() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                Log.d(TAG, "create new instance.");
                sInstance = new LGCoreLoginStateManager();

            } else { // sInstance != null
                Log.i(TAG, "re-use the previous instance.(dispose previous instance)");
                disposeT();
            }
            return sInstance;
        }
    }

    /**
     * Returns null until createInstance has run.
     */
    public static LGCoreLoginStateManager getInstance() {
        synchronized(sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * Interrupts the current worker, if any, without clearing sInstance or thread. The worker
     * notices either at its loop check or as InterruptedException from sleep, and returns without
     * logging in either way.
     */
    public static void disposeT() {
        if (sInstance == null) {
            Log.i(TAG, "dispose is called. (Instance is null.)");
            return;
        }
        if (getInstance().thread != null) {
            Log.i(TAG, "dispose is called(thread).");
            getInstance().thread.interrupt();
        }
    }

    /**
     * One worker per login attempt; its local copies of both results start as UNKNOWN and are
     * refreshed from the static fields only on every 30th pass.
     */
    class BackgroundThread extends Thread implements Runnable {
        private int lanCheckResult = LGCoreStatus.UNKNOWN.getCode();
        private int litmusCheckResult = LGCoreStatus.UNKNOWN.getCode();

        private final int lgLoginType;
        private final LGLogin lgLogin;
        private final LGCoreListener lgCoreListener;

        public BackgroundThread(LGLoginType loginType, LGLogin login, LGCoreListener coreListener) {
            lgLoginType = loginType.getCode();
            lgLogin = login;
            lgCoreListener = coreListener;

            Log.i(TAG, "lgLoginType:" + loginType + ", lgLogin:" + login + ", lgCoreListener:" + coreListener);
        }

        @Override
        public void run() {
            final long startMillis = System.currentTimeMillis();
            try {
                int count = 0;
                // Exits normally when lan success and litmus not-cheating are both seen; the other
                // ways out are the break for a tolerated lan error, the break on timeout, and the
                // returns below.
                while (lanCheckResult != LGCoreStatus.STAT_SUCCESS.getCode() || litmusCheckResult != LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()) {
                    if (Thread.currentThread().isInterrupted() == true) {
                        Log.i(TAG, "========[isInterrupted.]========");
                        return;
                    }

                    count++;

                    // Force update or maintenance ends the attempt with no login and no listener
                    // call; setState has already set the suppress flag and interrupted for these.
                    if (lanCheckResult == LGCoreStatus.STAT_FORCE_UPDATE.getCode() ||
                            lanCheckResult == LGCoreStatus.STAT_MAINTENANCE.getCode()) {
                        Log.e(TAG, "lanCheckResult:" + lanCheckResult);
                        Log.e(TAG, "Don't proceed login(lan)! and ignore litmus error.");
                        return;

                    } else if (lanCheckResult == LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode() ||
                            lanCheckResult == LGCoreErrorCode.LGCORE_ERROR_LAN.getCode()) {
                        // A lan network or general lan error is tolerated only once litmus is
                        // clear; otherwise the loop keeps waiting, and the timeout can still force
                        // the login.
                        if (litmusCheckResult == LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()) {
                            Log.e(TAG, "lan error:" + lanCheckResult + " Ignore lan error, if litmus result is ok. litmusCheckResult:" + litmusCheckResult);
                            Log.i(TAG, "litmus return CLEAR without any problem.");
                            Log.i(TAG, "proceed to login!!");
                            break;
                        }

                    } else if (lanCheckResult == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode() ||
                            lanCheckResult == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()) {

                        // With litmus clear, a refresh-app-info or unsupported-app-id lan result
                        // ends the attempt through onGameRestart instead of a login; while litmus
                        // is not yet clear the loop keeps polling.
                        if (litmusCheckResult == LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()) {
                            Log.e(TAG, "lan error:" + lanCheckResult + " Ignore lan error, if litmus result is ok. litmusCheckResult:" + litmusCheckResult);
                            Log.i(TAG, "litmus return CLEAR. send onGameRestart message to LGCore.");
                            int gameStatus = -1;
                            String gameMsg = "";
                            JSONObject json = null;
                            if (lanCheckResult == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode()) {
                                gameStatus = LGCoreStatus.STAT_REFRESH_APP_INFO.getCode();
                                gameMsg = LGCoreErrorMsg.LGCORE_ERROR_MSG_REFRESH_APP_INFO.getCode();

                            } else if (lanCheckResult == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()) {
                                gameStatus = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode();
                                gameMsg = LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_UNSUPPORTED_APPID.getCode();
                            }
                            // The response always carries the general lan error code, while
                            // gameStatus carries the specific status that was seen.
                            LGErrorResponse res = LGErrorResponse.create(
                                    LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
                                    gameMsg);

                            // Gson writes the response as a string that org.json parses back; if
                            // parsing fails, json stays null and null is what onGameRestart
                            // receives.
                            try {
                                json = new JSONObject(new Gson().toJson(res));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The command reported matches the one that set isLeadLineLogin,
                            // either CMD_LEAD_LINE_LOGIN or CMD_LOGIN.
                            lgCoreListener.onGameRestart(
                                    (isLeadLineLogin == false) ? LGCoreCommand.CMD_LOGIN.getCode() : LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(),
                                    gameStatus,
                                    json,
                                    new JSONObject());
                            return;
                        }

                        // other case. no action.
                    }

                    // a blocking litmus result stops the login
                    if (litmusCheckResult == LGCoreStatus.STAT_DETECT_CHEATING.getCode() ||
                            litmusCheckResult == LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode() ||
                            litmusCheckResult == LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode()) {
                        Log.e(TAG, "litmusCheckResult:" + litmusCheckResult);
                        Log.e(TAG, "Don't proceed login(litmus)! and ignore lan error.");
                        return;
                    }

                    // Refresh and timeout check happen only when count is 30, 60, 90 and so on,
                    // each after at least 30 one-millisecond sleeps. Until the first refresh, both
                    // local results are UNKNOWN and none of the branches above match. The timeout
                    // therefore fires at the first refresh at or after LGCORE_CONNECTION_TIMEOUT
                    // milliseconds.
                    if (count % 30 == 0) {
                        Log.e(TAG, "check lan/litmus:" + (System.currentTimeMillis() - startMillis));
                        lanCheckResult = LGCoreLoginStateManager.updateLanResult();
                        litmusCheckResult = LGCoreLoginStateManager.updateLitmusResult();
                        long elapsedMillis = System.currentTimeMillis() - startMillis;
                        // Past the timeout the worker logs in whatever the current results are,
                        // unless an earlier check in this pass already returned.
                        if (elapsedMillis >= LGCoreConstants.LGCORE_CONNECTION_TIMEOUT) {
                            Log.e(TAG, "Bigger than timeout:" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT + "! Do force login.");
                            break;
                        }
                    }
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException ie) {
                        Log.e(TAG, "interrupted thread.");
                        Log.e(TAG, "skip login. lanCheckResult:" + lanCheckResult + ", litmusCheckResult:" + litmusCheckResult);
                        return;
                    }
                }

                Log.i(TAG, "==============[do login(" + lgLoginType + ")]==============:" + (System.currentTimeMillis() - startMillis));
                // An UNKNOWN login type uses the plain login(). Any other type uses
                // login(boolean), passing true only for LGLoginType.LINE, unless the lead-line
                // flag is set, in which case leadLineLogin runs instead.
                if (lgLoginType == LGLoginType.UNKNOWN.getCode()) {
                    Log.d(TAG, ">>>login!");
                    lgLogin.login();
                } else {
                    if (isLeadLineLogin == false) {
                        // 1. login without view
                        Log.d(TAG, ">>>loginWithoutView!");
                        lgLogin.login(lgLoginType == LGLoginType.LINE.getCode() ? true : false);
                    } else {
                        // 2. leadLINELogin
                        Log.d(TAG, ">>>isLeadLineLogin:" + isLeadLineLogin + ", loginType:" + lgLoginType);
                        lgLogin.leadLineLogin();
                    }
                }

            } catch (Exception e) {
                // Any exception, including one thrown from the listener or a login call, is logged
                // and ends the worker.
                Log.e(TAG, "error!!", e);
            }
        }
    }

    /**
     * Clears the shared results and flags so an earlier attempt's reports do not carry over, then
     * starts a new worker. Reports received before this call are discarded. An earlier worker is
     * interrupted only through disposeT or createInstance.
     */
    public void start(final LGLogin login, final LGLoginType lgLoginType, final LGCoreListener coreListener) {
        lanResultStatus = LGCoreStatus.UNKNOWN.getCode();
        litmusResultStatus = LGCoreStatus.UNKNOWN.getCode();
        isSendAnyMessageToCore = false;
        isLeadLineLogin = false;

        thread = new BackgroundThread(lgLoginType, login, coreListener);
        thread.start();
    }

    /**
     * Read under the lock so the worker's poll step sees the value setState last stored.
     */
    protected static int updateLanResult() {
        synchronized(sInstanceLock) {
            return lanResultStatus;
        }
    }

    protected static int updateLitmusResult() {
        synchronized(sInstanceLock) {
            return litmusResultStatus;
        }
    }

    /**
     * Handles reports only for the login and lead-line login commands: type 0 stores a litmus
     * result, type 1 a lan result, and other types change nothing beyond the lead-line flag.
     * errJson must be non-null because it is logged before anything else.
     */
    public static void setState(int type, int command, int status, JSONObject errJson) {
        Log.i(TAG, "type:" + type + ", command:" + command + ", status:" + status + ", errJson:" + errJson.toString());

        synchronized(sInstanceLock) {
            if (command == LGCoreCommand.CMD_LOGIN.getCode() ||
                    command == LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode()) {
                Log.i(TAG, "====== isSendAnyMessageToCore:" + isSendAnyMessageToCore);

                // The lead-line flag is set even when the suppress flag then discards the rest of
                // the report.
                if (command == LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode()) {
                    Log.i(TAG, "======[CALLED BY LEAD_LINE_LOGIN] isLeadLineLogin:" + isLeadLineLogin);
                    isLeadLineLogin = true;
                }

                if (isSendAnyMessageToCore == true) {
                    Log.i(TAG, "already send a error message to LGCore. Don't send any message at all.");
                    return;
                }

                if (type == 0) {
                    // The status is stored before the blocking check, so a worker that polls
                    // before noticing the interrupt still sees the blocking value.
                    litmusResultStatus = status;
                    Log.i(TAG, "====== litmusResultStatus:" + litmusResultStatus);

                    if (status == LGCoreStatus.STAT_DETECT_CHEATING.getCode() ||
                            status == LGCoreStatus.STAT_DETECT_ROOTING.getCode() ||
                            status == LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode() ||
                            status == LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode() ||
                            status == LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() ||
                            status == LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode()) {
                        Log.e(TAG, "litmusResultStatus:" + status);
                        Log.e(TAG, "Don't proceed login(litmus)! and ignore lan error.");

                        // Six litmus statuses count as blocking here, and each suppresses later
                        // reports and interrupts the worker so that no login happens; the listener
                        // is not called from this path.
                        isSendAnyMessageToCore = true;
                        disposeT();
                    }
                } else if (type == 1) {
                    lanResultStatus = status;
                    Log.i(TAG, "====== lanResultStatus:" + lanResultStatus);
                    if (status == LGCoreStatus.STAT_FORCE_UPDATE.getCode() ||
                            status == LGCoreStatus.STAT_MAINTENANCE.getCode()) {
                        Log.e(TAG, "lanResultStatus:" + status);
                        Log.e(TAG, "Don't proceed login(lan)! and ignore litmus error.");

                        isSendAnyMessageToCore = true;

                        Log.e(TAG, "Don't proceed login! STAT_MAINTENANCE/STAT_FORCE_UPDATE:" + status);

                        disposeT();
                    }

                    // on failure, track lan errors by the code in errJson
                    if (status != LGCoreStatus.STAT_SUCCESS.getCode()) {
                        // For any non-success lan status other than refresh-app-info or
                        // unsupported-app-id, the "code" in errJson decides tracking. For example,
                        // a code equal to the lan network error replaces lanResultStatus with that
                        // error code, which the worker tolerates once litmus is clear. A missing
                        // or non-integer "code" throws JSONException, which is logged and leaves
                        // the raw status stored.
                        try {
                            // Refresh-app-info and unsupported-app-id stay stored unchanged, and
                            // the worker acts on them once litmus is clear.
                            if (status == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode()) {
                                Log.e(TAG, "Don't proceed login and don't ignore litmus check! STAT_REFRESH_APP_INFO:" + status);

                            } else if (status == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()) {
                                Log.e(TAG, "Don't proceed login and don't ignore litmus check! STAT_UNSUPPORTED_LAN_APP_ID:" + status);

                            } else if (LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode() == errJson.getInt("code")) {
                                Log.e(TAG, "tracking lan network error. errJson:" + errJson.toString());
                                lanResultStatus = LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode();

                            } else if (LGCoreErrorCode.LGCORE_ERROR_LAN.getCode() == errJson.getInt("code")) {
                                Log.e(TAG, "tracking lan error. errJson:" + errJson.toString());
                                lanResultStatus = LGCoreErrorCode.LGCORE_ERROR_LAN.getCode();

                            } else {
                                Log.i(TAG, "lan error. check:" + errJson.getInt("code"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "skip json parse error.");
                        }
                    }
                }
            }
        }
    }
}
