/*
 * Checked exception type that can be created with or without a message.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.exception;

public class ServerResponseErrorException extends Exception {
    public ServerResponseErrorException() {
    }

    public ServerResponseErrorException(String cause) {
        super(cause);
    }
}
