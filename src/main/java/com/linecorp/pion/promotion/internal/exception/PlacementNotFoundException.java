/*
 * Raised when no placement matches; message and code come unchanged from the placement-not-found
 * status.
 */
package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;

public class PlacementNotFoundException extends PromotionSdkException {
    public PlacementNotFoundException() {
        super(PromotionCallbackError.STATUS_ERROR_PLACEMENT_NOT_FOUND.MESSAGE, PromotionCallbackError.STATUS_ERROR_PLACEMENT_NOT_FOUND.CODE);
    }
}
