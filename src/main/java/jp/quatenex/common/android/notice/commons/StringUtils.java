/*
 * Null-tolerant string checks: null counts as both empty and blank.
 */
package jp.quatenex.common.android.notice.commons;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Blank also covers strings of only whitespace, so "  " is blank but not empty.
        return s == null || s.trim().length() == 0;
    }
}
