/*
 * Plain public fields that a caller fills in to send one subscription receipt, its signature and
 * its confirm details. Nothing here checks them.
 */
package jp.quatenex.common.android.billing.subscription.model;

import jp.quatenex.common.android.billing.PG;

/**
 * 구독 확인에 보내는 영수증.
 */
public class SubscriptionReceipt {
	public String userHash;
	public String receipt;
	public String signature;
	public String iabVersion;
	public String confirmUrl;
	public String orderId;
	public String confirmType;
	public PG pg;
}
