package jp.quatenex.common.android.billing.google.iab3;

/**
 * consume 에 필요한 상품 id 와 구매 token.
 */
public class SimplePurchase {
	public String mSku;
	public String mToken;

	public SimplePurchase(String sku, String token) {
		this.mSku = sku;
		this.mToken = token;
	}
}
