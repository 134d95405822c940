/*
 * Immutable outcome wrapper that pairs a success flag, numeric code and message with a typed
 * payload.
 */
package com.linecorp.pion.promotion.internal.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class Result<T> {
    private final Boolean success;
    private final Integer code;
    private final String message;
    private final T param;
}
