/*
 * Static helpers that check for null and log. assertNotNull fails hard with an Error, notNull
 * substitutes a default and logs where it happened, optional wraps a value in a Guava Optional,
 * and logParams prints name/value pairs at debug level.
 */
package com.linecorp.game.commons.android;

import com.google.common.base.Optional;

/**
 * static methods to ensure and act upon various conditions.
 */
public class LGEnsure {

    private static final String TAG = LGEnsure.class.getName();

    // this is intended to provide stack trace of the caller
    private static final class NotNullActed extends Exception {
        private static final long serialVersionUID = 2531593815240247121L;
    }

    public static final <T> T assertNotNull(T obj) {
        if (obj == null) {
            throw new Error("non null assert failed!");
        } else {
            return obj;
        }
    }

    public static final <T> T notNull(T value, T defaultValue) {
        if (value != null) {
            return value;
        } else {
            // Passing a fresh NotNullActed as the throwable puts the caller's stack trace in the
            // log without throwing anything.
            Log.e(TAG, "null value replaced with default value: " + defaultValue, new NotNullActed());
            return defaultValue;
        }
    }

    public static final <T> Optional<T> optional(T obj) {
        return obj != null
            ? Optional.of(obj)
            : Optional.<T>absent();
    }

    public static void logParams(String source, String fname, Object... params) {
        final String MESSAGE = "logging params:\n";
        if (params.length % 2 == 1) {
            Log.e(TAG, "impair number of parameters!");
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("===");
        sb.append(fname + " - " + MESSAGE);
        // Pairs are read two at a time, and with an odd count the last value is dropped: ("a", 1,
        // "b") logs only "a: 1".
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append(params[i]).append(": ").append(params[i + 1]).append("\n");
        }
        sb.append("===");
        Log.d(source, sb.toString());
    }

}
