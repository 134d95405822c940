/*
 * Wraps android.util.Log with a level filter and a prefix naming the calling method and line. The
 * level starts at NONE (8), above DEBUG (3) and ERROR (6), so nothing is written until
 * setLoggingLevel lowers it. Each method returns -1 when its message is filtered out, else the
 * result of the android call.
 */
package com.linecorp.game.guestlogin.android.util;

/**
 * Provides a set of loggers that wrap around normal {@link android.util.Log}s, filtered by a
 * logging level and prefixed with the calling method name and line number
 */
public class Log {

    public static final int DEBUG = 3;
    public static final int ERROR = 6;
    public static final int NONE = 8;

    private static int mLoggingLevel = NONE;

    private Log() {}
    public static void setLoggingLevel(int level) { mLoggingLevel = level; }

    /**
     * A message passes when its level is at least the set level. For example, with level ERROR,
     * e() passes (6 >= 6) and d() is dropped (3 < 6). The tag is never consulted.
     */
    public static boolean isLoggable(String tag, int level) {
        if (level >= mLoggingLevel) {
            return true;
        } else {
            return false;
        }
    }

    public static int d(String tag, String msg) {
        if (!isLoggable(tag, DEBUG)) {
            return -1;
        }
        // Index 1 of a fresh stack trace is the frame that called d; its method name and line
        // number form the prefix.
        StackTraceElement trace = new Throwable().getStackTrace()[1];
        return android.util.Log.d(tag, "[" + trace.getMethodName()+ ":" +trace.getLineNumber() + "] " + msg);
    }

    public static int e(String tag, String msg) {
        if (!isLoggable(tag, ERROR)) {
            return -1;
        }
        StackTraceElement trace = new Throwable().getStackTrace()[1];
        return android.util.Log.e(tag, "[" + trace.getMethodName() + ":" + trace.getLineNumber() + "] " + msg);
    }

    public static int e(String tag, String msg, Throwable t) {
        if (!isLoggable(tag, ERROR)) {
            return -1;
        }
        StackTraceElement trace = new Throwable().getStackTrace()[1];
        return android.util.Log.e(tag, "[" + trace.getMethodName() + ":" + trace.getLineNumber() + "] " + msg, t);
    }
}
