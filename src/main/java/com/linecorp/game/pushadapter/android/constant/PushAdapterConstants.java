/*
 * Holds shared values for push requests: the library version, HTTP header names, a default
 * timeout, API paths and numeric result codes.
 */
package com.linecorp.game.pushadapter.android.constant;

import com.linecorp.game.commons.android.Version;

import java.util.HashMap;
import java.util.Map;

public class PushAdapterConstants {
    public static final String getVersion() {
        return Version.getVersion();
    }

    public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGC-RequestId";
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";

    public static final Long DEFAULT_SERVER_TIMEOUT = 10000L;

    /**
     * A mutable HashMap filled once by the static block below; it holds only the 'push' entry.
     */
    public static final Map<String, String> apiPath = new HashMap<String, String>();
    static {
        apiPath.put("push", "push/v1/device");
    }

    /**
     * Boxed Long constants compare by identity with ==, so match codes with equals or longValue.
     */
    public static final Long HTTP_OK = 200L;

    public static final Long ERROR_NETWORK_UNREACHABLE = 6000L;// 0x1770
    public static final Long ERROR_CLIENT_INTERNAL = 6001L; // 0x1771

    public static final Long ERROR_INVALID_PARAMETER = 131088L; // 0x20010
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L; // 0x20011
}
