/*
 * Invalid-parameters error with a fixed detail, used when a url is null or empty.
 */
package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;

public class UrlNullEmptyException extends PromotionSdkException {
    public UrlNullEmptyException() {
        super(PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE + " : url is null or empty", PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE);
    }
}
