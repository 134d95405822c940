/*
 * Callbacks through which results reach the game for start, pause, resume, restart, exit, in-app
 * billing and notices.
 */
package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.model.LGLoginData;

import org.json.JSONObject;

public interface LGCoreListener {

    /**
     * Game start delivers LGLoginData. Every other callback gets an error JSON and a result JSON
     * instead.
     */
    void onGameStart(int command, int status, LGLoginData loginData);

    void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData);

    void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData);

    void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData);

    void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData);

    void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData);

    void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData);
}
