/*
 * Returns a ContextWrapper whose resources use the given language tag, or one over the unchanged
 * base context when the tag is null or empty.
 */
package com.linecorp.lgcore.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Wraps a context so that its resources use the given UI language.
 */
public class ContextWrapperWithLocalSetting {
    private ContextWrapperWithLocalSetting() {
    }

    public static ContextWrapper wrap(Context base, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return new ContextWrapper(base);
        }
        // Copies the base configuration, so setLocale does not alter the base context's own
        // configuration.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(languageCode));
        return new ContextWrapper(base.createConfigurationContext(configuration));
    }
}
