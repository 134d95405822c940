/*
 * Thin wrapper over a LineAuthManager. login starts the LINE SDK login on the given activity and
 * attaches the listener fixed at construction to the returned future. logout hands straight to the
 * manager.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;

import com.linecorp.game.commons.android.Log;

import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFutureListener;

/**
 * LINE login and logout through the LINE SDK's sign-in service; each login's result goes to the listener.
 */
public class LineConfigure {
    private static final String TAG = "LineConfigure";

    private final LineAuthManager authManager;
    private final LineLoginFutureListener loginFutureListener;

    public LineConfigure(LineAuthManager authManager, LineLoginFutureListener loginFutureListener) {
        this.authManager = authManager;
        this.loginFutureListener = loginFutureListener;
    }

    public void login(Activity activity) {
        Log.d(TAG, "[login] activity:" + activity);
        // Each call attaches the same listener to a new future, so overlapping logins each report
        // to it.
        authManager.login(activity).addFutureListener(loginFutureListener);
    }

    public void logout() {
        Log.d(TAG, "[logout]");
        authManager.logout();
    }
}
