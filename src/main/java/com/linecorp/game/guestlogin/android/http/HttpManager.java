package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;

/**
 * Sends requests to the guest auth server.
 */
public interface HttpManager {
    /**
     * @param timeout in seconds (0: the default)
     */
    HttpResData httpCallWithPOST(String url, boolean ssl, int timeout, HttpReqParams params);
}
