/*
 * Sends app log records to a remote collector through NeloLog. initialize builds the project name
 * from an environment suffix, registers the application and its version, and stores in a static
 * flag whether NeloLog.init reported success. sendNeloLogWithLogLevel returns early until that
 * flag is true. Otherwise it attaches an optional stability code as a custom field and routes the
 * message to the NeloLog method for the mapped level, so initialize must run first.
 */
package com.linecorp.lgcore;

import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGNeloDebugLevel;
import com.linecorp.lgcore.util.LGResourceUtil;
import com.nhncorp.nelo2.android.NeloLog;

public class LGNelo {
	private static final String TAG = "LGNelo";

	/**
	 * Set only from NeloLog.init's return value; it stays false when initialize is never called or
	 * throws before init, and then every send is a logged no-op.
	 */
	private static boolean isNeloInit = false;

	private LGNelo() {
	}

	public static void initialize(String projectName, String env) {
		try {
			String appVersion = LGResourceUtil.getAppVersion();

			// env is compared case-insensitively: "dev" and "sandbox" both add "-Client-dev",
			// "alpha" adds "-Client-test", "real" adds "-Client-real", and any other value leaves
			// projectName as given, e.g. "Game" with "ALPHA" becomes "Game-Client-test"; a null
			// env throws here and is caught below.
			if (env.equalsIgnoreCase("dev")) {
				projectName += "-Client-dev";
			} else if (env.equalsIgnoreCase("alpha")) {
				projectName += "-Client-test";
			} else if (env.equalsIgnoreCase("real")) {
				projectName += "-Client-real";
			} else if (env.equalsIgnoreCase("sandbox")) {
				projectName += "-Client-dev";
			}

			Log.d(TAG, "Nelo init. project name:" + projectName + ", appVer:" + appVersion);
			isNeloInit = NeloLog.init(LGResourceUtil.getActivity().getApplication(),
					"https://log-collector.example/_store", LGCoreConstants.NELO_SERVER_PORT, projectName, appVersion);
			Log.d(TAG, "[initNeloLog()] init end.");

		} catch (Exception e) {
			// Any exception is only logged, so isNeloInit keeps its previous value.
			Log.e(TAG, "initNeloLog() Nelo init fail:" + e.toString());
		}
	}

	public static void sendNeloLogWithLogLevel(int logLevel, String category, String body,
			String traceLog, String stabilityCode) {
		if (!isNeloInit) {
			Log.e(TAG, "Nelo2 had not initialized.");
			return;
		}

		// The custom field is set before the log call below; a null or empty code sets nothing and
		// does not remove an earlier one.
		if (!(TextUtils.isEmpty(stabilityCode))) {
			NeloLog.putCustomMessage("StabilityCode", stabilityCode);
		} else {
			Log.d(TAG, "There isn't any stabilityValue.");
		}

		// For each of the five handled levels, traceLog is passed only when non-empty; any other
		// level is logged locally and nothing is sent.
		LGNeloDebugLevel level = LGNeloDebugLevel.from(logLevel);
		if (level == LGNeloDebugLevel.DEBUG) {
			if (TextUtils.isEmpty(traceLog) == false)
				NeloLog.debug(category, body, traceLog);
			else
				NeloLog.debug(category, body);
		} else if (level == LGNeloDebugLevel.INFO) {
			if (TextUtils.isEmpty(traceLog) == false)
				NeloLog.info(category, body, traceLog);
			else
				NeloLog.info(category, body);
		} else if (level == LGNeloDebugLevel.WARN) {
			if (TextUtils.isEmpty(traceLog) == false)
				NeloLog.warn(category, body, traceLog);
			else
				NeloLog.warn(category, body);
		} else if (level == LGNeloDebugLevel.ERROR) {
			if (TextUtils.isEmpty(traceLog) == false)
				NeloLog.error(category, body, traceLog);
			else
				NeloLog.error(category, body);
		} else if (level == LGNeloDebugLevel.FATAL) {
			if (TextUtils.isEmpty(traceLog) == false)
				NeloLog.fatal(category, body, traceLog);
			else
				NeloLog.fatal(category, body);
		} else {
			Log.d(TAG, "Your input loglevel does not support on Nelo2. input:" + logLevel);
		}
	}

}
