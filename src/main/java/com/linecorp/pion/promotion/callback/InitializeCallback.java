/*
 * Signals that initialization succeeded, or failed with a code and message.
 */
package com.linecorp.pion.promotion.callback;

public interface InitializeCallback {
    void onInitializeSuccess();

    void onInitializeError(int code, String message);
}
