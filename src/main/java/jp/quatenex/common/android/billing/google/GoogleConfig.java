package jp.quatenex.common.android.billing.google;

/**
 * Google 플러그인 설정.
 */
public class GoogleConfig {
	/** 구매 Activity 의 request code */
	public static int requestCodePurchase = 10001;
	/** IAB setup 이 끝나면 남은 구매를 restore 할지 여부 */
	public static boolean restoreAtsetup = true;
}
