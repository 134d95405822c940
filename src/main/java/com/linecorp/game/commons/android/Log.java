/*
 * Wraps android.util.Log with a process-wide threshold. A message is passed on only when its level
 * is at or above mLoggingLevel, and it is then prefixed with the calling method and line.
 * setDebugLevel maps the names HIGH, MIDDLE, LOW and NONE onto that threshold, and flood splits
 * long text into 900-character debug lines.
 */
package com.linecorp.game.commons.android;

/**
 * Provides a set of loggers that wrap around normal {@link android.util.Log}s, filtered by a
 * logging level and prefixed with the calling method name and line number
 */
public class Log {

    public static final int INFO = 4;
    public static final int DEBUG = 3;
    public static final int ERROR = 6;
    public static final int NONE = 8;

    /**
     * Starts at NONE (8), which is above ERROR (6), so nothing is logged until the level is
     * lowered.
     */
    private static int mLoggingLevel = NONE;

    private Log() {}
    public static void setLoggingLevel(int level) { mLoggingLevel = level; }

    public static boolean isLoggable(String tag, int level) {
        // The tag plays no part; only the level is compared. With the threshold at INFO (4), DEBUG
        // (3) is dropped and ERROR (6) passes.
        if (level >= mLoggingLevel) {
            return true;
        } else {
            return false;
        }
    }

    public static int d(String tag, String msg) {
        if (!isLoggable(tag, DEBUG)) {
            // Returns -1 to mark a dropped message.
            return -1;
        }
        // Frame 0 is this method, so frame 1 is the code that called d. A call routed through
        // another wrapper would show that wrapper instead.
        StackTraceElement trace = new Throwable().getStackTrace()[1];
        return android.util.Log.d(tag, "[" + trace.getMethodName()+ ":" +trace.getLineNumber() + "] " + msg);
    }

    public static int d(String tag, String msg, Throwable t) {
        if (!isLoggable(tag, DEBUG)) {
            return -1;
        }
        StackTraceElement trace = new Throwable().getStackTrace()[1];
        return android.util.Log.d(tag, "[" + trace.getMethodName() + ":" + trace.getLineNumber() + "] " + msg, t);
    }

    public static int i(String tag, String msg) {
        if (!isLoggable(tag, INFO)) {
            return -1;
        }
        StackTraceElement trace = new Throwable().getStackTrace()[1];
        return android.util.Log.i(tag, "[" + trace.getMethodName()+ ":" +trace.getLineNumber() + "] " + msg);
    }

    public static int i(String tag, String msg, Throwable t) {
        if (!isLoggable(tag, INFO)) {
            return -1;
        }
        StackTraceElement trace = new Throwable().getStackTrace()[1];
        return android.util.Log.i(tag, "[" + trace.getMethodName() + ":" + trace.getLineNumber() + "] " + msg, t);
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

    public static void setDebugLevel(String TAG, String dlevel) {
        android.util.Log.i(TAG, "Set Debug Level: " + dlevel);
        // Matching ignores case. A value that matches none of the names, including null, leaves
        // the level unchanged.
        if ("HIGH".equalsIgnoreCase(dlevel)){
            Log.setLoggingLevel(Log.DEBUG);
        }
        else if ("MIDDLE".equalsIgnoreCase(dlevel)){
            Log.setLoggingLevel(Log.INFO);
        }
        else if ("LOW".equalsIgnoreCase(dlevel)){
            Log.setLoggingLevel(Log.ERROR);
        }
        else if ("NONE".equalsIgnoreCase(dlevel) || "".equalsIgnoreCase(dlevel)){
            Log.setLoggingLevel(Log.NONE);
            android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: "+dlevel);
        }
    }

    public static void flood(String tag, String message) {
    	if(tag == null || message == null) {
            return;
        }
        // splits long messages into chunks logged one by one
        final int MAX_LINE = 900;
        // Logs (length - 1) / 900 + 1 chunks. For 1900 characters, idx runs 0, 1, 2 and covers
        // 0-900, 900-1800 and 1800-1900. An empty message gives (-1)/900 = 0 in Java, so one empty
        // line is logged.
        for(int idx = 0; idx <= (message.length() - 1) / MAX_LINE; idx++) {
            final int start = idx * MAX_LINE;
            int end = (idx + 1) * MAX_LINE;
            end = end > message.length() ? message.length() : end;
            d(tag, message.substring(start, end));
        }
    }
}
