/*
 * Stores each value as a JSON string in a private SharedPreferences file, under the MD5 hex of a
 * fixed prefix plus the caller key. Writes use Editor.apply through a cached reflective lookup on
 * API level 9 and above, and Editor.commit otherwise or if apply throws. Reads parse the stored
 * JSON back into the requested class. Expiry is not handled here, and sync and clearExpiredCache
 * do no work.
 */
package com.linecorp.game.cache.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * Description : local caching data layer for android. <br>
 * 
 * local cache layer with SharedPreference. <br>
 * 
 */
public class SafeCacheManager implements CacheManager {
	private static final String TAG = LGEnsure.assertNotNull(SafeCacheManager.class.getName());

	private static final String LocalCachingDataPrefix = "LocalCacheManager";

	private SharedPreferences prefs;
	private Gson gson = new Gson();

	private static long cacheLifeTimeInterval_s = 1800;

	/*************************************************************************
	 * base methods
	 *************************************************************************/
	SafeCacheManager(final Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = LGEnsure.assertNotNull(context.getSharedPreferences(LocalCachingDataPrefix, 0));

		// for optimization.. reflection caching..
		try {
			// The lookup is done once here; if it fails, apply_method stays null and every write
			// uses commit.
			apply_method = getApplyMethod();
		} catch (Exception e) {
			Log.d(TAG, "failed to get the SharedPreferences.Editor#apply method.");
		}

	}//SafeCacheManager end

	private Method apply_method;

	public Method getApplyMethod() throws ClassNotFoundException, SecurityException, NoSuchMethodException {
		// nested interface, so the binary name uses '$'
		Class<?> editorClass = Class.forName("android.content.SharedPreferences$Editor");
		// Throws NoSuchMethodException when Editor has no apply method.
		return editorClass.getMethod("apply");
	}

	/**
	 * caution : this is alyways can return null when there is nothing.
	 */
	@SuppressWarnings("null")
	@Override
	public <T> T readLocalCachingData(final String cacheKey, final Class<T> classOfT) {
		String key = makeCacheKey(cacheKey);

		// A missing key yields the default "", so the method returns null.
		String jsonData = prefs.getString(key, "");
		Log.d(TAG, "readLocalCachingData : " + jsonData);

		T result = null;
		if (jsonData != null && jsonData.length() > 0) {
			try {
				// Malformed JSON is logged and the method returns null.
				result = gson.fromJson(jsonData, classOfT);
			} catch (JsonSyntaxException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return result;
	}

	@Override
	public <T> void writeLocalCachingData(final String key, final T value) {

		String valueText = this.gson.toJson(value);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(makeCacheKey(key), valueText);

		// apply saves to disk asynchronously, while commit blocks until the write is done.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && apply_method != null)
			try {
				apply_method.invoke(editor);
			} catch (Exception e) {
				Log.e(TAG, "failed to use #apply on SharedPreferences.Editor object.", e);
				// Falls back to a blocking commit so the value is still saved.
				editor.commit();
			}
		else
			editor.commit();

	}

	private String makeCacheKey(final String key) {
		String ret = makeMD5(LocalCachingDataPrefix + "_" + key);
		return ret;
	}

	private String makeMD5(final String s) {
		StringBuffer buffer = new StringBuffer();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());

			byte[] b = digest.digest();

			for (int i = 0; i < b.length; i++) {
				// Two lowercase hex digits per byte, high nibble first, giving 32 characters in
				// total.
				buffer.append(Integer.toString((b[i] & 0xf0) >> 4, 16));
				buffer.append(Integer.toString(b[i] & 0x0f, 16));
			}

		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Fail MD5", e);
		}
		return buffer.toString();
	}

	@Override
	public void sync() throws InterruptedException {
		/* nothing to do */

	}

	@Override
	public void setCacheLifeTimeInterval(long intervalTime_s) {

		Log.d(TAG, "setCacheLifeTimeInterval(do nothing) : " + intervalTime_s);

		cacheLifeTimeInterval_s = intervalTime_s;
	}

	@Override
	public void clearExpiredCache() {
		Log.d(TAG, "clearExpiredCache(do nothing).");
		synchronized (prefs) {

		}
	}

	@Override
	public void clearCacheAll() {
		Log.d(TAG, "clearCacheAll.");
		// commit rather than apply makes the clear finish on disk before this method returns.
		synchronized (prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();

			editor.commit();
		}
	}
}
