/*
 * Public fields for one subscription check: a PG value, a progress flag, a locale and a product
 * identifier.
 */
package jp.quatenex.common.android.billing.subscription.model;

import java.util.Locale;

import jp.quatenex.common.android.billing.PG;

/**
 * 구독 확인 요청.
 */
public class SubscriptionValidationRequest {
	public PG pg;
	public boolean progress;
	public Locale locale;
	public String productIdentifier;
}
