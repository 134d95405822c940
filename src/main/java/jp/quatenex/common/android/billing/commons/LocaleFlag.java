/*
 * Maps a Locale to a message language: ko gives KO, th gives TH, and languages starting with zh
 * choose between the Chinese variants. Everything else, null included, gives EN.
 */
package jp.quatenex.common.android.billing.commons;

import java.util.Locale;

/**
 * 메시지 언어. 지원하지 않는 언어와 null 은 EN.
 */
public enum LocaleFlag {
	EN, KO, TH, ZH_CN, ZH_TW;

	public static LocaleFlag getInstance(Locale locale) {
		if (locale == null) {
			return EN;
		}
		String language = locale.getLanguage();
		if ("ko".equals(language)) {
			return KO;
		} else if ("th".equals(language)) {
			return TH;
		} else if (language.startsWith("zh")) {
			// LGLanguageUtil's codes are "zh-Hans" / "zh-Hant"
			String country = locale.getCountry();
			// Traditional when the language ends in hant or the script is Hant, or, unless the
			// language ends in hans, the country is TW or HK. So zh_HK gives ZH_TW, while zh_CN
			// and a bare zh give ZH_CN.
			boolean traditional = language.endsWith("hant") || "Hant".equals(locale.getScript())
					|| !language.endsWith("hans") && ("TW".equals(country) || "HK".equals(country));
			return traditional ? ZH_TW : ZH_CN;
		}
		return EN;
	}
}
