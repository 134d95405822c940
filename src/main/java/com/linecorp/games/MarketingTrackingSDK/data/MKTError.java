/*
 * Error value pairing an MKTErrorCode with message text, with Lombok-generated accessors.
 */
package com.linecorp.games.MarketingTrackingSDK.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
@AllArgsConstructor
@Getter
public class MKTError {
    MKTErrorCode code;
    String message;
}
