package com.linecorp.game.guestlogin.android.core;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;

/**
 * Hears the end of a guest sign-up or token refresh: state 0 and the stored auth data on success, else the error
 * (the server's status code or the http code) and no auth data.
 */
public interface GuestLoginAuthListener {
    void onAuthAsyncComplete(int state, String statusMessage, GuestAuth authInfo);
}
