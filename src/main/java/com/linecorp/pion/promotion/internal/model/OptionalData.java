/*
 * Holds three optional client details as strings, created by builder or constructor, with
 * Lombok-generated accessors and equality.
 */
package com.linecorp.pion.promotion.internal.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OptionalData {
    private String countryCode;
    private String advertisingId;
    private String appVersion;
}
