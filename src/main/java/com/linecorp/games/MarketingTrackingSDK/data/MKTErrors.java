/*
 * Holds six shared MKTError values, each pairing one MKTErrorCode with a readable message, so
 * callers can pass an existing instance instead of building one.
 */
package com.linecorp.games.MarketingTrackingSDK.data;

import lombok.Data;

@Data
public class MKTErrors {
    public static MKTError STATUS_NETWORK_UNAVAILABLE = new MKTError(MKTErrorCode.NetworkUnavailable, "Network Unavailable");
    public static MKTError STATUS_INVALID_SERVER = new MKTError(MKTErrorCode.InvalidServer, "Invalid dServer");
    public static MKTError STATUS_INVALID_PARAMETER = new MKTError(MKTErrorCode.InvalidParameter, "Invalid Parameter");
    public static MKTError STATUS_TRACKING_LINK_NOT_FOUND = new MKTError(MKTErrorCode.TrackingLinkNotFound, "Tracking Link Not Found");
    public static MKTError STATUS_INVALID_TRACKING_LINK = new MKTError(MKTErrorCode.InvalidTrackingLink, "Invalid Tracking Link");
    public static MKTError STATUS_INVALID_TRACKING_LINK_RESPONSE = new MKTError(MKTErrorCode.InvalidTrackingLinkResponse, "Invalid Tracking Link Response");
}
