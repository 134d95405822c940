/*
 * Stores string metadata as key/value pairs in one private SharedPreferences file, which each
 * method looks up by name on every call. Writes, deletes and clears go through an editor and
 * `apply()`, so memory changes at once and the disk write happens in the background.
 */
package com.linecorp.pion.promotion.internal.database;

import android.content.Context;
import android.content.SharedPreferences;

public class MetadataDatabase {

    private final Context applicationContext;

    private static final String DB_ID = "promotion_metadata";

    public MetadataDatabase(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setString(String key, String value) {
        SharedPreferences preferences = applicationContext.getSharedPreferences(DB_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key) {
        SharedPreferences preferences = applicationContext.getSharedPreferences(DB_ID, Context.MODE_PRIVATE);

        // An absent key gives null, so callers can tell a missing entry from a stored empty
        // string. The `""` default is only a formality, since the key is known to exist.
        if (!preferences.contains(key)) return null;
        return preferences.getString(key, "");
    }

    public void delete(String key) {
        SharedPreferences preferences = applicationContext.getSharedPreferences(DB_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clear() {
        SharedPreferences preferences = applicationContext.getSharedPreferences(DB_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in this preferences file only; other preference files are untouched.
        editor.clear();
        editor.apply();
    }
}
