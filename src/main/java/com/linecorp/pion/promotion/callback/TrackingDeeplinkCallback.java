/*
 * Receives a response as a string-keyed map, or an error code and message.
 */
package com.linecorp.pion.promotion.callback;

import java.util.Map;

public interface TrackingDeeplinkCallback {
    void onReceived(Map<String, Object> response);

    void onError(int code, String message);
}
