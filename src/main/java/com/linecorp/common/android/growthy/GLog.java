/*
 * Wraps android.util.Log with a GROWTHY_ tag prefix, so the tag "Encrypt" logs as
 * "GROWTHY_Encrypt". The d, i and e methods print nothing until enableLogging(true) is called,
 * while always and alwaysWarning print regardless.
 */
package com.linecorp.common.android.growthy;

import android.util.Log;

/**
 * Growthy's logger: d/i/e print only when the game enabled logging, always/alwaysWarning print regardless.
 */
class GLog {
    private static final String PREFIX = "GROWTHY_";

    /**
     * Volatile, so a switch made on one thread is seen by logging calls on any other; logging is
     * off until enabled.
     */
    private static volatile boolean sEnabled = false;

    private GLog() {
    }

    static void enableLogging(boolean enable) {
        sEnabled = enable;
    }

    static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(PREFIX + tag, msg);
        }
    }

    static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(PREFIX + tag, msg);
        }
    }

    static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(PREFIX + tag, msg);
        }
    }

    static void e(String tag, String msg, Throwable t) {
        if (sEnabled) {
            Log.e(PREFIX + tag, msg, t);
        }
    }

    static void always(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    static void alwaysWarning(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }
}
