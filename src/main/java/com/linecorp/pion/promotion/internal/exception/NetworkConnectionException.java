package com.linecorp.pion.promotion.internal.exception;

/** The marketing tracking SDK's NetworkConnectionException, as the promotion SDK names it. */
public class NetworkConnectionException extends com.linecorp.games.MarketingTrackingSDK.internal.exception.NetworkConnectionException {
    public NetworkConnectionException() {
    }
}
