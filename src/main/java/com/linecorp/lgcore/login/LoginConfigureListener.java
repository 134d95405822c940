/*
 * Receives the outcome of an asynchronous login: its status and message, whether it was a LINE
 * login, follow-up values, an encryption key and the AuthAdapterCore used.
 */
package com.linecorp.lgcore.login;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.lgcore.enums.LGCoreStatus;

public interface LoginConfigureListener {

    void onLoginAsyncComplete(LGCoreStatus state, String statusMessage, boolean isLine, boolean goLogin,
            int nextAction, String encryptKey, AuthAdapterCore authAdapterCore);
}
