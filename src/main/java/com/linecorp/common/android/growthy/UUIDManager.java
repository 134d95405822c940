/*
 * Supplies a per-install identifier that is cached in a static field and persisted in private
 * SharedPreferences. get returns the cached value or calls init. init loads the saved value and,
 * if none exists, generates a random UUID, saves it with a "GL" prefix and caches the prefixed
 * form.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

class UUIDManager {

    /**
     * UUIDの取得
     */
    public static String get(Context context) {

        // Callers are serialized on sInstanceLock, and init also locks the class and rechecks the
        // cache.
        synchronized (sInstanceLock) {
            if (mUUID == null) {
                return init(context);
            }
            return mUUID;
        }
    }
    
    static private final Object sInstanceLock = new Object();
    static private final String TAG = UUIDManager.class.getSimpleName();

    static private String mUUID = null;

    private UUIDManager() {
    }

    /**
     * 初期化
     */
    private static synchronized String init(Context context) {

        if (mUUID != null) {
            return mUUID;
        }

        mUUID = loadUUIDFromSharedPreference(context);

        GLog.d(TAG,"load saved uui :" +  mUUID);
        if (mUUID == null) {
            mUUID = makeAndSave(context);
        }

        return mUUID;
    }
    
    /**
     * UUIDを作って保存する。
     */
    private static String makeAndSave(Context context) {

        String uuid = mUUID;
        if (uuid == null) {
            // A 36-character UUID without its four hyphens leaves 32 hex characters, so the stored
            // ID with its prefix has 34.
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
        }

        GLog.d(TAG,"makeAndSave uuid:" + uuid);

        uuid = saveUUIDToSharedPreference(context, uuid);
        // An empty result is treated as absent and cached as null, so a later get would try again.
        uuid = TextUtils.isEmpty(uuid) ? null : uuid;
        mUUID = TextUtils.isEmpty(uuid) ? null : uuid;

        return uuid;
    }

    /**
     * UUIDを保存しているSharedPreferencesからUUIDを取得する。
     */
    private static String loadUUIDFromSharedPreference(Context context) {

        SharedPreferences sp = context.getSharedPreferences(
                "GROWTHY_Terminal_ID", Context.MODE_PRIVATE);
        String uuid = sp.getString(
        		"GROWTHY_Key_Terminal_ID", null);

        return uuid;
    }

    /**
     * 指定のUUIDを保存する。
     */
    private static String saveUUIDToSharedPreference(Context context, String strUUID) {

        GLog.d(TAG, "Save UUID");

        // The prefix is added only when saving, so a freshly made ID and one loaded later both
        // carry it.
        strUUID = "GL" + strUUID;

        SharedPreferences sp = context.getSharedPreferences(
                "GROWTHY_Terminal_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("GROWTHY_Key_Terminal_ID", strUUID);
        // apply commits in the background, and the prefixed value is returned at once regardless.
        e.apply();

        return strUUID;
    }

}
