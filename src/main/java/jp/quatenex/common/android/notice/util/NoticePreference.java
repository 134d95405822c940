/*
 * Reads and writes single typed values in the private preferences file named by NAME. The file is
 * opened on each call through the context LineNoticeConfig holds, so that context must be set
 * before any call. Every save and remove goes through commit, which writes to disk before
 * returning; its boolean result is ignored.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * The notice library's values kept across launches, in one SharedPreferences file.
 */
public final class NoticePreference {

    private static final String NAME = "line_notice_pref";

    private NoticePreference() {
    }

    /**
     * Opened again on every call; the framework returns the same cached instance for the same
     * name.
     */
    private static SharedPreferences prefs() {
        return LineNoticeConfig.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    public static void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void saveString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    /**
     * If a key was saved under another type, the matching getter throws ClassCastException rather
     * than returning defValue.
     */
    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
