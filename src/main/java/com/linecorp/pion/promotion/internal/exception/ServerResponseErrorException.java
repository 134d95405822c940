package com.linecorp.pion.promotion.internal.exception;

/** The marketing tracking SDK's ServerResponseErrorException, as the promotion SDK names it. */
public class ServerResponseErrorException extends com.linecorp.games.MarketingTrackingSDK.internal.exception.ServerResponseErrorException {
    public ServerResponseErrorException(String cause) {
        super(cause);
    }
}
