/*
 * Plain holder for the values unpacked from a purchase's developer payload. Every string starts
 * empty and consumable starts false, so separatePayload can return it as is when the payload is
 * missing or malformed.
 */
package jp.quatenex.common.android.billing.google.model;

/**
 * Google 구매에 실어 보내는 developer payload 의 내용.
 */
public class DeveloperPayload {
	public String nhnOrderId = "";
	public String confirmUrl = "";
	public String userId = "";
	public String iabVersion = "";
	public String productType = "";
	public String price = "";
	public String currency = "";
	public boolean consumable;

	@Override
	public String toString() {
		return "DeveloperPayload [nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + ", userId=" + userId
				+ ", iabVersion=" + iabVersion + ", productType=" + productType + ", price=" + price + ", currency="
				+ currency + ", consumable=" + consumable + "]";
	}
}
