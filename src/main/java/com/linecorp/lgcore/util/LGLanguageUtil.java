/*
 * Works out the UI language code from two values stored in a private SharedPreferences file, a
 * language type and a language code. It falls back to the device locale when the stored type is
 * the device-locale value or no code is stored. The preferences handle is opened lazily by the
 * type getter and cached in a static field. The code getter and the setter call the type getter
 * first, so the handle is open before they use it directly.
 */
package com.linecorp.lgcore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreLanguage;

import jp.quatenex.common.android.notice.util.LanguageUtil;

public class LGLanguageUtil {
    private static final String TAG = "LGLanguageUtil";

    /**
     * Opened only in getUiLanguageTypeFromSharedPreference. The other methods use it after calling
     * that method.
     */
    private static SharedPreferences prefs_lglanguageutil;
    private static final String PREF_LANGUAGE_UTIL = "LGLanguageUtil_Prefs";
    private static final String PREF_LANGUAGE_UTIL_KEY_UI_LANGUAGE_TYPE = "uiLanguageType";
    private static final String PREF_LANGUAGE_UTIL_KEY_UI_LANGUAGE_CODE = "uiLanguageCode";


    public LGLanguageUtil() {
    }

    public static String getLanguageCode(Context context) {
        return LanguageUtil.getLanguageCode(context.getResources().getConfiguration().locale);
    }

    public static LGCoreLanguage getUiLanguageTypeFromSharedPreference(Context context) {
        if (prefs_lglanguageutil == null) {
            prefs_lglanguageutil = context.getSharedPreferences(PREF_LANGUAGE_UTIL, Context.MODE_PRIVATE);
        }

        // An unset preference is read as 0 and passed to LGCoreLanguage.from.
        return LGCoreLanguage.from(prefs_lglanguageutil.getInt(PREF_LANGUAGE_UTIL_KEY_UI_LANGUAGE_TYPE, 0));
    }

    public static String getUiLanguageCodeFromSharedPreference(Context context) {

        // Besides the check, this call opens the cached preferences that the next read needs.
        if (getUiLanguageTypeFromSharedPreference(context) == LGCoreLanguage.LGCoreDeviceLocale) {
            Log.d(TAG, "Using deviceLocale languageCode.");
            return getLanguageCode(context);
        }

        final String currentUiLanguageCode = prefs_lglanguageutil.getString(PREF_LANGUAGE_UTIL_KEY_UI_LANGUAGE_CODE, null);
        Log.d(TAG, "currentUiLanguageCode:" + currentUiLanguageCode);
        // A null or empty stored code falls back to the device locale, just as the device-locale
        // type does.
        if (TextUtils.isEmpty(currentUiLanguageCode)) {
            Log.d(TAG, "Using deviceLocale languageCode.");

            return getLanguageCode(context);
        }

        return currentUiLanguageCode;
    }

    public static boolean setUiLanguageCodeToSharedPreference(Context context, LGCoreLanguage targetUiLanguage) {

        boolean isChanged = false;

        LGCoreLanguage currentUiLanguage = getUiLanguageTypeFromSharedPreference(context);
        Log.d(TAG, "currentUiLanguageType : " + currentUiLanguage
                + ", targetUiLanguageType : " + targetUiLanguage);

        // Asking for the type already stored writes nothing and returns false.
        if (currentUiLanguage.equals(targetUiLanguage)) {
            Log.d(TAG, "skip set targetUiLanguageType : " + targetUiLanguage);
            return isChanged;
        }

        String targetUiLanguageCode = null;
        // Only codes 1 to 7 get a language tag. Any other code leaves the tag null, so later reads
        // find no code and use the device locale.
        switch (targetUiLanguage.getCode()) {
            case 1:
                targetUiLanguageCode = "en";
                break;
            case 2:
                targetUiLanguageCode = "es";
                break;
            case 3:
                targetUiLanguageCode = "ja";
                break;
            case 4:
                targetUiLanguageCode = "ko";
                break;
            case 5:
                targetUiLanguageCode = "th";
                break;
            case 6:
                targetUiLanguageCode = "zh-Hans";
                break;
            case 7:
                targetUiLanguageCode = "zh-Hant";
                break;
        }

        Log.d(TAG, "targetUiLanguageCode : " + targetUiLanguageCode);

        isChanged = true;

        SharedPreferences.Editor editor = prefs_lglanguageutil.edit();
        editor.putInt(PREF_LANGUAGE_UTIL_KEY_UI_LANGUAGE_TYPE, targetUiLanguage.getCode());
        editor.putString(PREF_LANGUAGE_UTIL_KEY_UI_LANGUAGE_CODE, targetUiLanguageCode);
        // commit writes synchronously, so a getter called straight after sees the new type and
        // code.
        editor.commit();

        return isChanged;
    }
}
