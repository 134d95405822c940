/*
 * Wraps any unexpected exception: its string form follows the unknown-error message, and it is
 * kept as the cause.
 */
package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;

public class UnknownException extends PromotionSdkException {
    public UnknownException(Exception cause) {
        super(PromotionCallbackError.STATUS_ERROR_UNKNOWN.MESSAGE + " : " + cause, PromotionCallbackError.STATUS_ERROR_UNKNOWN.CODE, cause);
    }
}
