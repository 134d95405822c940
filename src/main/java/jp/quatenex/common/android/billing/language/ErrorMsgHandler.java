/*
 * Maps a status code to a user message from a Messages instance. Known codes get their own text
 * and 0 gives the success message. Any other code falls back to the catch-all of its hundreds
 * group.
 */
package jp.quatenex.common.android.billing.language;

/**
 * status code 에 맞는 사용자 메시지. 정의되지 않은 code 는 단계(step)의 기타 오류 메시지를 씁니다.
 */
public class ErrorMsgHandler {

	public static String getMessage(Messages m, int status) {
		switch (status) {
		case 0: return m.getPurchaseSuccess();
		case 101: return m.getError101();
		case 102: return m.getError102();
		case 121: return m.getError121();
		case 122: return m.getError122();
		case 199: return m.getError199();
		case 201: return m.getError201();
		case 291: return m.getError291();
		case 292: return m.getError292();
		case 293: return m.getError293();
		case 299: return m.getError299();
		case 301: return m.getError301();
		case 302: return m.getError302();
		case 399: return m.getError399();
		case 401: return m.getError401();
		case 442: return m.getError442();
		case 443: return m.getError443();
		case 491: return m.getError491();
		case 492: return m.getError492();
		case 493: return m.getError493();
		case 499: return m.getError499();
		default:
			break;
		}
		// Integer division picks the group: 250 becomes 2 and gets getError299. Codes outside
		// 100–499, such as 99, 512 or a negative code, get getError599.
		switch (status / 100) {
		case 1: return m.getError199();
		case 2: return m.getError299();
		case 3: return m.getError399();
		case 4: return m.getError499();
		default: return m.getError599();
		}
	}
}
