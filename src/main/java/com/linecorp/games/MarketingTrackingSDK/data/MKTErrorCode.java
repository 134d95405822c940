/*
 * Enumerates SDK error kinds, each fixed to a distinct negative int, from -1000 down to -1006,
 * which getValue returns.
 */
package com.linecorp.games.MarketingTrackingSDK.data;

public enum MKTErrorCode {
    NetworkUnavailable(-1000),
    InvalidServer(-1001),
    InvalidParameter(-1002),
    TrackingLinkNotFound(-1003),
    AlreadyInitiallize(-1004),
    InvalidTrackingLink(-1005),
    InvalidTrackingLinkResponse(-1006);

    private final int value;

    MKTErrorCode(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
