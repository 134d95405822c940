/*
 * Picks the Messages set for a LocaleFlag. Korean, Thai, simplified Chinese and traditional
 * Chinese have their own classes, and any other flag gets English. Each call creates a new
 * instance.
 */
package jp.quatenex.common.android.billing.language;

import jp.quatenex.common.android.billing.commons.LocaleFlag;

public class MessagesFactory {

	public static Messages getMessages(LocaleFlag flag) {
		switch (flag) {
		case KO:
			return new MessagesKo();
		case TH:
			return new MessagesTh();
		case ZH_CN:
			return new MessagesZhCn();
		case ZH_TW:
			return new MessagesZhTw();
		default:
			return new MessagesEn();
		}
	}
}
