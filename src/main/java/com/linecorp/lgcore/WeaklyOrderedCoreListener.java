/*
 * Wraps another core listener so that each callback runs on its own new thread, while pause,
 * resume, restart and exit callbacks are held back until the start callback has finished. Each of
 * these four gated callbacks has its own semaphore, and the constructor drains all four. The start
 * thread gives the permits back after calling the delegate. From then on, each gated callback
 * takes and returns its own permit, so calls of the same kind run one at a time, except for
 * commands that bypass the gate.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGLoginData;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

class WeaklyOrderedCoreListener implements LGCoreListener {
    /**
     * Log tag used for every message here, taken from the class's fully qualified name.
     */
    private static final String TAG = WeaklyOrderedCoreListener.class.getCanonicalName();
    private final LGCoreListener base;

    /**
     * Takes the single permit from each semaphore, leaving every gate at zero so gated callbacks
     * block until onGameStart releases them; the field initializers run before this body even
     * though the fields are declared further down.
     */
    public WeaklyOrderedCoreListener(LGCoreListener base) {
        this.base = base;
        try {
            authorize_onGameRestart.acquire();
            authorize_onGameExit.acquire();
            authorize_onGamePause.acquire();
            authorize_onGameResume.acquire();
        } catch (InterruptedException e) {
            // An interrupt stops the remaining acquires, so those gates keep their permit and
            // their callbacks are not held back by start.
            Log.e(TAG, "should never happen!", e);
        }
    }

    @Override
    public void onGameStart(final int command, final int status, final LGLoginData loginData) {
        // The delegate runs off the caller's thread, so this returns at once, and callbacks on
        // separate threads have no guaranteed order among themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                base.onGameStart(command, status, loginData);
                // Releasing only after the delegate returns means gated callbacks see start fully
                // handled; each release lifts its gate from zero to one permit.
                authorize_onGameRestart.release();
                authorize_onGameExit.release();
                authorize_onGamePause.release();
                authorize_onGameResume.release();
            }
        }).start();
    }

    /**
     * Each starts with one permit; the constructor takes it and onGameStart gives it back, after
     * which that permit lets only one call of its callback kind run at a time.
     */
    private Semaphore authorize_onGameRestart = new Semaphore(1);
    private Semaphore authorize_onGameExit = new Semaphore(1);
    private Semaphore authorize_onGamePause = new Semaphore(1);
    private Semaphore authorize_onGameResume = new Semaphore(1);


    @Override
    public void onGamePause(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // INIT and LOGIN commands bypass the gate and run at once, even before start
                    // completes; the matching test below keeps them from releasing a permit they
                    // never took.
                    if (!(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode())) {
                        Log.d(TAG, "onGamePause called in command:" + command);
                        authorize_onGamePause.acquire();
                    } else {
                        Log.d(TAG, "onGamePause called in INIT or LOGIN. command:" + command);
                    }
                } catch (InterruptedException e) {
                    // On interrupt the delegate is still called, without waiting for start.
                    Log.i(TAG, "onGamePause thread interrupted!");
                }
                base.onGamePause(command, status, errJson, rstData);
                if (!(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode())) {
                    // Returning the permit lets the next waiting pause callback proceed.
                    authorize_onGamePause.release();
                }
            }
        }).start();
    }

    @Override
    public void onGameResume(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same gating as onGamePause but on its own semaphore, so pause and resume
                    // callbacks never block each other.
                    if (!(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode())) {
                        Log.d(TAG, "onGameResume called in command:" + command);
                        authorize_onGameResume.acquire();
                    } else {
                        Log.d(TAG, "onGameResume called in INIT or LOGIN. command:" + command);
                    }
                } catch (InterruptedException e) {
                    Log.i(TAG, "onGameResume thread interrupted!");
                }
                base.onGameResume(command, status, errJson, rstData);
                if (!(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode())) {
                    authorize_onGameResume.release();
                }
            }
        }).start();
    }

    @Override
    public void onGameRestart(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Restart also lets CMD_DEL_AUTH_INFO bypass the gate, besides INIT and LOGIN.
                    if (!(command == LGCoreCommand.CMD_INIT.getCode() ||
                            command == LGCoreCommand.CMD_LOGIN.getCode() ||
                            command == LGCoreCommand.CMD_DEL_AUTH_INFO.getCode()
                    )) {
                        Log.d(TAG, "onGameRestart called in command:" + command);
                        authorize_onGameRestart.acquire();
                    } else {
                        Log.d(TAG, "onGameRestart called in INIT, LOGIN, DeleteAuthInfo. command:" + command);
                    }
                } catch (InterruptedException e) {
                    Log.i(TAG, "onGameRestart thread interrupted!");
                }
                base.onGameRestart(command, status, errJson, rstData);
                // This test must match the one above exactly, or a bypassing command would add a
                // permit and let two gated restarts run at once.
                if (!(command == LGCoreCommand.CMD_INIT.getCode() ||
                        command == LGCoreCommand.CMD_LOGIN.getCode() ||
                        command == LGCoreCommand.CMD_DEL_AUTH_INFO.getCode()
                )) {
                    authorize_onGameRestart.release();
                }
            }
        }).start();
    }

    @Override
    public void onGameExit(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same rule as pause: only commands other than INIT and LOGIN wait for start
                    // and hold the exit permit while the delegate runs.
                    if (!(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode())) {
                        Log.d(TAG, "onGameExit called in command:" + command);
                        authorize_onGameExit.acquire();
                    } else {
                        Log.d(TAG, "onGameExit called in INIT or LOGIN. command:" + command);
                    }
                } catch (InterruptedException e) {
                    Log.i(TAG, "onGameExit thread interrupted!");
                }
                base.onGameExit(command, status, errJson, rstData);
                if (!(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode())) {
                    authorize_onGameExit.release();
                }
            }
        }).start();
    }

    /**
     * Billing results are only moved to a new thread with no gate, so they may reach the delegate
     * before or during onGameStart.
     */
    @Override
    public void onInAppBillingResult(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                base.onInAppBillingResult(command, status, errJson, rstData);
            }
        }).start();
    }

    /**
     * Ungated like billing, so two notice results can reach the delegate concurrently.
     */
    @Override
    public void onNoticeResult(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                base.onNoticeResult(command, status, errJson, rstData);
            }
        }).start();
    }
}
