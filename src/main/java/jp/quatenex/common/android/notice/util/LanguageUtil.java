package jp.quatenex.common.android.notice.util;

import java.util.Locale;

/**
 * Language and country codes of the device's locale, as the notice server takes them (no Context needed).
 */
public final class LanguageUtil {

    private LanguageUtil() {
    }

    public static String getLanguageCode() {
        return getLanguageCode(Locale.getDefault());
    }

    /** lower-case language; Chinese becomes zh-TW (Traditional: Hant, TW, HK, MO) or zh-CN */
    public static String getLanguageCode(Locale locale) {
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript())
                    || (locale.getScript().isEmpty() && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)));
            return traditional ? "zh-TW" : "zh-CN";
        }
        return language;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
    }
}
