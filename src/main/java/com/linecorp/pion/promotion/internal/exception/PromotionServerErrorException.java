/*
 * Raised when the promotion server reports an error; message and code come unchanged from the
 * server-error status.
 */
package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;

public class PromotionServerErrorException extends PromotionSdkException {
    public PromotionServerErrorException() {
        super(PromotionCallbackError.STATUS_ERROR_SERVER_ERROR.MESSAGE, PromotionCallbackError.STATUS_ERROR_SERVER_ERROR.CODE);
    }
}
