package jp.quatenex.common.android.billing.model;

/**
 * 상품 종류. 문자열 값은 Google 의 itemType ("inapp" / "subs") 입니다.
 */
public enum ProductType {
	INAPP("inapp"),
	SUBSCRIPTION("subs");

	private final String itemType;

	ProductType(String itemType) {
		this.itemType = itemType;
	}

	@Override
	public String toString() {
		return itemType;
	}
}
