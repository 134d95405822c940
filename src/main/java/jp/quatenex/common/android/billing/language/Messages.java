/*
 * Contract for one language's message set. ErrorMsgHandler looks up the numbered error texts, and
 * the restore and subscription texts have English defaults, so an implementation may leave them
 * out.
 */
package jp.quatenex.common.android.billing.language;

/**
 * 사용자에게 보여주는 메시지. restore / 구독 확인 메시지는 언어별 구현이 없으면 기본(영어) 문구를 씁니다.
 */
public interface Messages {
	String getErrorNetwork();

	String getError101();

	String getError102();

	String getError121();

	String getError122();

	String getError199();

	String getError201();

	String getError291();

	String getError292();

	String getError293();

	String getError299();

	String getError301();

	String getError302();

	String getError399();

	String getError401();

	String getError442();

	String getError443();

	String getError491();

	String getError492();

	String getError493();

	String getError499();

	/**
	 * The catch-all ErrorMsgHandler uses for codes outside the 1xx–4xx groups.
	 */
	String getError599();

	String getPurchaseSuccess();

	String getPurchasing();

	default String getRestoreProgress() {
		return "Restoring purchases…";
	}

	default String getRestoreFail() {
		return "Could not restore your purchases. Please try again later.";
	}

	default String getSubscriptionNotExist() {
		return "No subscription was found.";
	}

	default String getSubscriptionValidationFail() {
		return "Could not check your subscription. Please try again later.";
	}
}
