/*
 * Bad-parameter error: the message is the invalid-parameters status message, " : " and the detail,
 * and the status code comes with it.
 */
package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;

public class InvalidParameterException extends PromotionSdkException {
    public InvalidParameterException(String message) {
        super(PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE + " : " + message, PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE);
    }
}
