/*
 * Raised when no network is available; message and code come unchanged from the
 * network-unavailable status.
 */
package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;

public class UnavailableNetworkConnectionException extends PromotionSdkException {
    public UnavailableNetworkConnectionException() {
        super(PromotionCallbackError.STATUS_ERROR_NETWORK_UNAVAILABLE.MESSAGE, PromotionCallbackError.STATUS_ERROR_NETWORK_UNAVAILABLE.CODE);
    }
}
