/*
 * Static checks that report null or empty-string arguments, either as a boolean, as the first
 * offending key, or as an exception listing all offending keys.
 */
package com.linecorp.pion.promotion.internal.util;

import android.text.TextUtils;

import com.linecorp.pion.promotion.internal.exception.RequestParameterNullException;

import java.util.Iterator;
import java.util.Map;

public class Validator {

    private static final String EMPTY_STRING = "";

    public static boolean includeNull(Object... keysAndObjs) {
        for (Object obj : keysAndObjs) {
            if (obj == null) {
                return true;
            }
        }

        return false;
    }

    public static boolean includeNullObjectOrEmptyString(Object... objects) {
        for (Object object : objects) {
            // Only String values are checked for emptiness: ("a", "", 3) returns true, while 0 or
            // an empty list counts as present.
            if (object == null || (object instanceof String && object.equals(""))) {
                return true;
            }
        }

        return false;
    }

    // Arguments are key/value pairs; returns the first key whose value is null or empty
    public static String includeNullObjectOrEmptyStringKeysAndObjects(Object... keysAndObjs) {
        // i + 1 < length drops a trailing unpaired element, and pairs whose key is null or not a
        // String are skipped; ("id", "x", "name", "") returns name.
        for (int i = 0; i + 1 < keysAndObjs.length; i += 2) {
            if (keysAndObjs[i] != null && keysAndObjs[i] instanceof String) {
                String key = (String) keysAndObjs[i];
                Object obj = keysAndObjs[i + 1];

                if (obj == null || (obj instanceof String && ((String) obj).equals(EMPTY_STRING))) {
                    return key;
                }
            }
        }

        return null;
    }

    public static void checkParamNull(Map<String, String> params) throws RequestParameterNullException {
        // Collects every key with a null or empty value, each followed by two spaces: {a: "", b:
        // "x"} throws with message Please check again: a plus two spaces, while an empty map
        // passes.
        String nullParam = EMPTY_STRING;

        Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (entry.getValue() == null || TextUtils.isEmpty(entry.getValue())) {
                nullParam += entry.getKey() + "  ";
            }
        }

        if (!"".equals(nullParam)) {
            throw new RequestParameterNullException("Please check again: " + nullParam);
        }
    }


}
