package jp.quatenex.common.android.billing;

/**
 * library 설정.
 */
public class BillingConfig {
	/** fail log 에 붙는 로그 포맷 버전 */
	public static final String VERSION = "1";
	/** 결제 중 progress dialog 표시 여부 */
	public static boolean purchaseProgress = true;
	private static boolean debug = false;

	public static void setDebug(boolean debug) {
		BillingConfig.debug = debug;
	}

	public static boolean isDebug() {
		return debug;
	}
}
