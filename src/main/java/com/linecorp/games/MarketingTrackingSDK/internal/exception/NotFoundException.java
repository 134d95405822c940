/*
 * Checked exception type that can be created with or without a message.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.exception;

public class NotFoundException extends Exception {
    public NotFoundException() {
    }

    public NotFoundException(String cause) {
        super(cause);
    }
}
