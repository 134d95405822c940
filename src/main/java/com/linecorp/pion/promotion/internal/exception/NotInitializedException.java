/*
 * Raised when something named is used before initialization; the not-initialized message is
 * followed by " : " and the name.
 */
package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;

public class NotInitializedException extends PromotionSdkException {
    public NotInitializedException(String name) {
        super(PromotionCallbackError.STATUS_ERROR_NOT_INITIALIZED.MESSAGE + " : " + name, PromotionCallbackError.STATUS_ERROR_NOT_INITIALIZED.CODE);
    }
}
