/*
 * Holds a trigger request's fields: trigger, user key, advertising and tracking ids, locale, OS,
 * screen size, app id and scale. They are set through the Lombok builder or setters and read
 * through per-field getters.
 */
package com.linecorp.pion.promotion.internal.network.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@ToString
public class TriggerReq {

    @Getter private String trigger;
    @Getter private String userKey;
    @Getter private String advertisingId;
    @Getter private String language;
    @Getter private String osType;
    @Getter private String country;
    @Getter private Long screenWidth;
    @Getter private Long screenHeight;
    @Getter private String appId;
    /**
     * This field is a primitive, so it stays 0 when the builder never sets it.
     */
    @Getter private float scale;
    @Getter private String trackingId;
    @Getter private String trackingLinkId;
}
