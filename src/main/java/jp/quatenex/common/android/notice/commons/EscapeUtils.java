/*
 * URL-encodes a query value as UTF-8, and null becomes an empty string.
 */
package jp.quatenex.common.android.notice.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EscapeUtils {

    private EscapeUtils() {
    }

    public static String encodeUrl(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return value;
        }
    }
}
