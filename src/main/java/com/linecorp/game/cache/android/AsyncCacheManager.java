/*
 * Caches values as JSON in SharedPreferences, with an in-memory Guava cache in front whose entries
 * expire 60 seconds after last access. A write goes into memory at once and into waiting_write.
 * The writer thread, started by the constructor, wakes every 5 seconds, snapshots and clears
 * waiting_write, and stores each value with Gson. After each pass it notifies the monitor that
 * sync waits on. A read checks memory first, then parses the stored JSON and puts the result back
 * into memory. Keys are the MD5 hex of the prefixed raw key, interned so that equal keys lock one
 * shared object.
 */
package com.linecorp.game.cache.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Cache manager backed by an in-memory cache and SharedPreferences, written asynchronously by a background thread.
 */
public class AsyncCacheManager implements CacheManager {
	private static final String TAG = "AsyncCacheManager";
	private static final String LocalCachingDataPrefix = "LocalCacheManager";

	private static final int IN_MEMORY_CACHE_EXPIRE_DELAY_s = 60;
	private static final int ASYNC_WRITER_PERIOD_s = 5;
	private static long cacheLifeTimeInterval_s = 1800;

	/**
	 * The field is static, so every instance shares it. It stays null if the reflective lookup
	 * fails, and the writer then falls back to commit.
	 */
	private static Method apply_method;

	/**
	 * CacheManager constructor.
	 * 
	 * @param context
	 */
	AsyncCacheManager(final Context context) {
		LGEnsure.logParams(TAG, "new AsyncCacheManager", //
				"context", context);

		// Field initializers have already run at this point, so the caches exist before the writer
		// thread starts.
		prefs = LGEnsure.assertNotNull(context.getSharedPreferences(LocalCachingDataPrefix, Context.MODE_PRIVATE));

		// Each instance starts its own writer thread, which loops forever.
		new AsyncCacheWriterThread().start();

		try {
			apply_method = getApplyMethod();
		} catch (final Exception e) {
			Log.d(TAG, "failed to get the SharedPreferences.Editor#apply method.");
		}
	}

	/**
	 * In-memory cache: hashed cache key => value.
	 */
	private final Cache<String, Object> inmem_cache = CacheBuilder.newBuilder().expireAfterAccess(
			IN_MEMORY_CACHE_EXPIRE_DELAY_s, TimeUnit.SECONDS).build();

	/**
	 * Holds writes not yet stored. Access is synchronized on the cache itself. Each key keeps only
	 * its latest value, so repeated writes within one period store once.
	 */
	private final Cache<String, Object> waiting_write = CacheBuilder.newBuilder().build();

	/**
	 * The writer notifies this monitor after each flush pass, and sync waits on it.
	 */
	private Object signal_safe_point = new Object();

	/**
	 * SharedPreferences class.
	 */
	private SharedPreferences prefs;

	/**
	 * Gson parse class.
	 */
	private Gson gson = new Gson();

	public Method getApplyMethod() throws ClassNotFoundException, SecurityException, NoSuchMethodException {
		final Class<?> SharedPreferencesEditor_class = Class.forName("android.content.SharedPreferences$Editor");
		return SharedPreferencesEditor_class.getMethod("apply");
	}

	@Override
	public <T> T readLocalCachingData(final String cacheKeyRaw, final Class<T> cls) {
		final String cacheKey = makeCacheKey(cacheKeyRaw);

		// Locking the interned key makes reads and writes of the same key run one at a time, while
		// different keys do not block each other.
		synchronized (cacheKey) {
			// read through Memory
			final Object cached = inmem_cache.getIfPresent(cacheKey);
			if (cached != null) {
				Log.d(TAG, "read through in memory cache for key: " + cacheKey);
				return cls.cast(cached);
			}

			// read through local disk
			Log.d(TAG, "read through shared preferences for key: " + cacheKey);
			// A missing entry reads as an empty string and is treated as absent.
			final String raw = prefs.getString(cacheKey, "");
			Log.d(TAG, "raw data:(key=>" + cacheKey + "): " + raw);

			T value = null;

			if (raw != null && raw.length() > 0) {
				// convert from JSON String To Class<T>
				try {
					// Malformed JSON is logged, and the read returns null.
					value = gson.fromJson(raw, cls);
				} catch (final JsonSyntaxException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			// Only a parsed non-null value is cached in memory, so a miss hits SharedPreferences
			// again next time.
			if (value != null) {
				inmem_cache.put(cacheKey, value);
			}

			return value;
		}
	}

	@Override
	public <T> void writeLocalCachingData(final String cacheKeyRaw, final T value) {
		final String cacheKey = makeCacheKey(cacheKeyRaw);

		synchronized (cacheKey) {
			final Object old = inmem_cache.getIfPresent(cacheKey);

			// A value equal to the one held in memory is not queued for writing again.
			if (old != null && value.equals(old)) {
				return;
			}

			// write through Memory
			inmem_cache.put(cacheKey, value);

			// Locks are taken in order: the key first, then waiting_write. The writer takes only
			// waiting_write.
			synchronized (waiting_write) {
				// add to "waiting_write"
				waiting_write.put(cacheKey, value);
			}
		}
	}

	/**
	 * make cache keys.
	 * 
	 * @param key
	 * @return
	 */
	private String makeCacheKey(final String key) {
		// interned so that equal keys share one lock object
		return makeMD5(LocalCachingDataPrefix + "_" + key).intern();
	}

	/**
	 * make MD5 hashing.
	 * 
	 * @param s
	 * @return
	 */
	private String makeMD5(final String s) {
		final StringBuffer MD5Code = new StringBuffer();

		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			md.update(s.getBytes());
			final byte[] data = md.digest();

			for (int i = 0; i < data.length; i++) {
				// Each byte becomes two lowercase hex digits; for example, 0x3a gives "3a". The
				// 16-byte digest thus yields 32 characters.
				MD5Code.append(Integer.toString((data[i] & 0xf0) >> 4, 16));
				MD5Code.append(Integer.toString((data[i] & 0x0f), 16));
			}
		} catch (final NoSuchAlgorithmException e) {
			Log.e(TAG, "Fail MD5", e);
		}

		return MD5Code.toString();
	}

	@Override
	public void sync() throws InterruptedException {
		synchronized (signal_safe_point) {
			// Blocks until the writer's next notify. A notify sent before this wait starts is
			// lost, so the call returns only after a later pass completes. notify wakes just one
			// waiting caller per pass.
			signal_safe_point.wait();
		}
	}

	@Override
	public void setCacheLifeTimeInterval(final long cacheLifeTimeInterval_s) {
		Log.d(TAG, "setCacheLifeTimeInterval(do nothing) : " + cacheLifeTimeInterval_s);

		// The value goes into a static field shared by every instance.
		AsyncCacheManager.cacheLifeTimeInterval_s = cacheLifeTimeInterval_s;
	}

	/**
	 * Does nothing; expired entries are not tracked.
	 */
	@Override
	public void clearExpiredCache() {
		Log.d(TAG, "clearExpiredCache(do nothing).");

		// The empty block only waits for a running clearCacheAll, which holds the same lock.
		synchronized (prefs) {
		}
	}

	/**
	 * Deletes all stored entries.
	 */
	@Override
	public void clearCacheAll() {
		Log.d(TAG, "clearCacheAll.");

		synchronized (prefs) {
			synchronized (waiting_write) {
				// Pending writes are cleared before SharedPreferences so the writer does not store
				// them again after the clear.
				waiting_write.invalidateAll();
			}
			inmem_cache.invalidateAll();
			final SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			// commit writes synchronously, so the stored data is cleared when this method returns.
			editor.commit();
		}
	}

	/**
	 * Periodically flushes pending writes to SharedPreferences.
	 */
	private class AsyncCacheWriterThread extends Thread {
		private static final String TAG = "AsyncCacheManager#AsyncWriter";

		private final Gson gson = new Gson();

		@Override
		public void run() {
			while (true) {
				try {
					// An interrupt is ignored and the loop goes straight on to flush.
					sleep(ASYNC_WRITER_PERIOD_s * 1000);
				} catch (final InterruptedException ignore) {
				}

				final Map<String, Object> copied;

				synchronized (waiting_write) {
					// take a snapshot of "waiting_write"
					copied = ImmutableMap.copyOf(waiting_write.asMap());
					// clear "waiting_write"
					waiting_write.invalidateAll();
				}

				for (Map.Entry<String, Object> entry : copied.entrySet()) {
					final String key = entry.getKey();
					final Object value = entry.getValue();

					// A key queued again after the snapshot is skipped; its newer value is stored
					// on the next pass.
					if (waiting_write.getIfPresent(key) != null) {
						Log.d(TAG, "skipping writing cache for key: " + key + " (new value appeared)");
						continue;
					}

					// do write
					Log.d(TAG, "writing cache for key: " + key);
					final String raw = gson.toJson(value);
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putString(key, raw);
					// apply writes asynchronously and is used on API level 9 and above when it was
					// found. Otherwise, or if invoking it throws, commit writes synchronously.
					if (Build.VERSION.SDK_INT >= 9 && apply_method != null) {
						try {
							apply_method.invoke(editor);
						} catch (final Exception e) {
							Log.e(TAG, "failed to use #apply on SharedPreferences.Editor object.", e);
							editor.commit();
						}
					} else {
						editor.commit();
					}
				}

				synchronized (signal_safe_point) {
					signal_safe_point.notify();
				}
			}
		}
	}
}
