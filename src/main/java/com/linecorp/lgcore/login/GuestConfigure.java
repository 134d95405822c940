/*
 * Wraps the shared GuestLoginCore instance for guest login. The constructor creates and configures
 * that instance with the guest auth server address from the loaded login data and the given
 * listener, so it must run before login or logout. Login sends the current address and the common
 * device UUID to the core, and logout resets its stored data. parseLineAuthInfo copies the mid,
 * tokens and expiry date of a GuestAuth into a new AuthInfo.
 */
package com.linecorp.lgcore.login;

import android.content.Context;

import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.lgcore.LGCore;

public class GuestConfigure {

	private static final String TAG = "GuestConfigure";

	private GuestLoginCore guestLoginCore;

	public GuestConfigure(Context context, String appId, String guestAuthServerAddress, String deviceId, int timeout, GuestLoginAuthListener guestLoginAuthListener) {
		// The address always comes from the loaded login data; the passed address is not used
		String address = LGCore.loadLoginData().serverAddress().GUESTAUTHSERVER_ADDRESS;
		Log.i(TAG, "Use keygen_addr:"+address + ", connectionTimeout:" + timeout);
		// createInstance must come first so that getInstance returns the core built with these
		// settings.
		GuestLoginCore.createInstance(context, appId, address, timeout, deviceId);
		guestLoginCore = GuestLoginCore.getInstance();

		guestLoginCore.setGuestLoginAuthListenerInstance(guestLoginAuthListener);
	}

    public void setGuestLoginAuthListener(GuestLoginAuthListener guestLoginAuthListener) {
        if (guestLoginCore != null) {
            guestLoginCore.setGuestLoginAuthListenerInstance(guestLoginAuthListener);
        }
    }

	public static AuthInfo parseLineAuthInfo(GuestAuth auth) {
		AuthInfo authInfo = new AuthInfo();
		authInfo.setMid(auth.getMid());
		authInfo.setAccessToken(auth.getAccessToken());
		authInfo.setRefreshToken(auth.getRefreshToken());
		authInfo.setExpiresDate(auth.getExpiresDate());

		return authInfo;
	}

	public void login() {
		Log.d(TAG, "[login] start");
		// The address is read again on each login rather than reusing the one from construction.
		String address = LGCore.loadLoginData().serverAddress().GUESTAUTHSERVER_ADDRESS;

		String deviceUUID = LGCore.getInstance().getCommonDeviceUUID();

		guestLoginCore.executeGuestLoginAuth(address, deviceUUID);
		Log.d(TAG, "[login] end");
	}

	public boolean logout() {
		Log.d(TAG, "[logout] start");
		// The logout result is whatever resetStoredData reports.
		boolean isSuccess = guestLoginCore.resetStoredData();
		Log.d(TAG, "[logout] end");
		return isSuccess;
	}
}
