/*
 * Forwards a call to android.util.Log only when the call's level is at or above the set logging
 * level, and otherwise returns -1. NONE (8) is above ERROR (6), so nothing prints by default. With
 * the level set to DEBUG, d, i and e all print.
 */
package com.linecorp.common.android.scc.util;

/**
 * SCC's logger: wraps {@link android.util.Log}, filtered by its own logging level (set by SCCImpl's debug level).
 */
public class Log {

	public static final int NONE = 8;

	private static int mLoggingLevel = NONE;

	private Log() {
	}

	public static void setLoggingLevel(int level) {
		mLoggingLevel = level;
	}

	public static int d(String tag, String msg) {
		return mLoggingLevel <= android.util.Log.DEBUG ? android.util.Log.d(tag, msg) : -1;
	}

	public static int i(String tag, String msg) {
		return mLoggingLevel <= android.util.Log.INFO ? android.util.Log.i(tag, msg) : -1;
	}

	public static int e(String tag, String msg) {
		return mLoggingLevel <= android.util.Log.ERROR ? android.util.Log.e(tag, msg) : -1;
	}

	public static int e(String tag, String msg, Throwable t) {
		return mLoggingLevel <= android.util.Log.ERROR ? android.util.Log.e(tag, msg, t) : -1;
	}
}
