/*
 * Static wrappers that register, unregister or read the push device id through FcmMessaging, using
 * the context from LGResourceUtil and logging around each call.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.util.LGResourceUtil;
import com.navercorp.npush.FcmMessaging;

public class LGNpush {

	private static final String TAG = "LGNpush";

	public static boolean registerNPushClient(String senderId) {
		Log.d(TAG, "[registerNPushClient] start");

		FcmMessaging.register(LGResourceUtil.getContext(), senderId);

		Log.d(TAG, "[registerNPushClient] end");

		// Always true; the outcome of the register call is not inspected.
		return true;
	}

	public static void unregisterNPushClient() {
		Log.d(TAG, "[unregisterNPushClient] start");

		FcmMessaging.unregister(LGResourceUtil.getContext());

		Log.d(TAG, "[unregisterNPushClient] end");
	}

	public static String getNPushDeviceId() {
		Log.d(TAG, "[getNPushDeviceId] start");

		String deviceId = FcmMessaging.getDeviceId(LGResourceUtil.getContext());

		Log.d(TAG, "[getNPushDeviceId] result:" + deviceId);
		return deviceId;
	}
}
