/*
 * Provides one device identifier per process and caches it in a static after the first lookup. get
 * calls init, which first reads the shared-preferences entry. Failing that, it falls back to an
 * encrypted file on external storage that AES256 decrypts into JSON, and copies any UUID found
 * there into preferences. If neither source has one, a random UUID without hyphens is made and
 * stored in preferences. The Context given on the first call is kept and used for every later
 * preference access.
 */
package com.linecorp.game.commons.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UUIDManager {
    private final static String TAG = UUIDManager.class.getName();

    private static Context mContext;
    private static String mUUID;
    private static final String UUID_KEY = "com.linecorp.lgcore.uuid";
    private static final String PREF_UUID_CORE = "trident.preferences";
    private static final String UUID_OLD_KEY = "com.linecorp.trident.uuid";
    private static final String FNAME = "com.linecorp.trident.keychain";
    private static final String FNAME_SD_SUBDIR = "/ZW4U99SQQ3.com.linecorp.trident.shared";
    private final static int MAX_RETRY_TIMES = 5;
    private final static int SLEEP_TIME_MILLISECONDS = 100; // in millisecond
    private UUIDManager() { /* You can't instantiate me! */ }

    private static final Object sInstanceLock = new Object();
    /**
     * Synchronized on the class while get already holds sInstanceLock, so both locks are always
     * taken in that order. The null check repeats the one in get.
     */
    private static synchronized String init(Context context) {
        if (null != mUUID) {
            return mUUID;
        }
        mContext = context;
        mUUID = loadFromKeyChain();
        Log.d(TAG, "loadFromKeyChain uuid:" + mUUID);
        if (mUUID == null) {
            mUUID = makeAndSave();
        }
        return mUUID;
    }
    public static String get(Context context) {
        synchronized (sInstanceLock) {
            if (null == mUUID) {
                return init(context);
            } else {
                return mUUID;
            }
        }
    }
    private static String makeAndSave() {
        // Reached only while mUUID is null, so a new value is always generated: 32 hex characters
        // once the four hyphens are removed.
        String uuid = mUUID;
        if (uuid == null) {
            final UUID _uuid = UUID.randomUUID();
            uuid = _uuid.toString().replaceAll("-","");
        }
        Log.d(TAG, "makeAndSave uuid:" + uuid);
        storeUUIDToPref(uuid);
        return uuid;
    }

    private static String loadFromKeyChain() {
        final String prefuuid = readUuidFromPref();
        if (null != prefuuid) {
            return prefuuid;
        }
        final String path = getExternalKeyChainPath();
        final File file = new File(path, FNAME);
        if (file.exists()) {
            final String uuid = readUuidFromFile(file);
            if (uuid == null) {
                return null;
            }
            // Copies the file value into preferences, so later lookups find it there first.
            storeUUIDToPref(uuid);
            return uuid;
        }
        return null;
    }
    private static String readUuidFromPref() {
        final SharedPreferences prefs = mContext.getSharedPreferences(PREF_UUID_CORE, 0);
        // An empty stored string counts as absent, the same as a missing key.
        final String uuid = prefs.getString(UUID_KEY, "");
        return uuid.length() == 0 ? null : uuid;
    }
    private static String readUuidFromFile(File file) {
        RandomAccessFile fis = null;
        // The whole file is read into one buffer sized by its length.
        final int len = (int) file.length();
        final byte[] data = new byte[len];
        try {
            fis = new RandomAccessFile(file, "r");
            fis.readFully(data);
            final byte[] dec = AES256.getInstance().decrypt(data);
            if (dec == null) {
                return null;
            }
            final String str = new String(dec);
            final JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
            // The JSON must hold the UUID under UUID_OLD_KEY. A missing key throws JSONException,
            // which yields null.
            final String uuid = json.getString(UUID_OLD_KEY);
            return uuid;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse json data. " + e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Failed to read file. " + e);
            return null;
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (IOException e) {};
            }
        }
    }
    private static void storeUUIDToPref(String uuid) {
        final SharedPreferences prefs = mContext.getSharedPreferences(PREF_UUID_CORE, 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UUID_KEY, uuid);
        // apply() writes in the background, so the value is visible in memory at once but may
        // reach disk later.
        editor.apply();
    }

    private static String getExternalKeyChainPath() {
        StringBuilder pathSB = new StringBuilder();
        // The path is the external storage root plus FNAME_SD_SUBDIR, which already starts with a
        // slash.
        pathSB.append(Environment.getExternalStorageDirectory().getAbsolutePath())
            .append(FNAME_SD_SUBDIR);
        return pathSB.toString();
    }

}
