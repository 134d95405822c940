/*
 * Checked exception type that can be created with or without a message.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.exception;

public class NetworkConnectionException extends Exception {
    public NetworkConnectionException() {
    }

    public NetworkConnectionException(String cause) {
        super(cause);
    }
}
