/*
 * Receives a message with a code, or an error with a code.
 */
package com.linecorp.pion.promotion.callback;

public interface TriggerCallback {
    void onTriggerMessage(int code, String message);

    void onTriggerError(int code, String message);
}
