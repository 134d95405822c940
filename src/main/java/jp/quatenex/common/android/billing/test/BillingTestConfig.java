package jp.quatenex.common.android.billing.test;

/**
 * 테스트용 스위치. 기본값은 모두 false (실제 결제 흐름).
 */
public class BillingTestConfig {
	/** true 이면 마켓 결제 없이 가상 confirm 을 합니다. */
	public static boolean virtualPurchase = false;
	/** true 이면 잘못된 token 으로 consume 합니다. */
	public static boolean consumeFail = false;
}
