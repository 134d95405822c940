/*
 * Request fields for a promotion status call: trigger, user key, language, OS type, country and
 * app ID, with Lombok-generated accessors, builder and constructors.
 */
package com.linecorp.pion.promotion.internal.network.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PromotionStatusReq {
	private String trigger;
	private String userKey;
	private String language;
	private String osType;
	private String country;
	private String appId;
}
