/*
 * Keeps a two-level key/value cache: writes go into an in-memory pending map, and a background
 * thread wakes about once a second, takes everything pending, serializes each value to JSON,
 * encrypts it with AES128 and upserts it into a SQLite table together with an expiry time. Reads
 * look in the pending map first and return the stored object itself; otherwise they read the row,
 * delete it if expired, decrypt it and parse the JSON into the requested class. Caller keys are
 * replaced by the MD5 hex of a fixed prefix plus the key on every path. The pending map's monitor
 * also guards every database access after construction. sync() blocks until the writer finishes
 * its next pass.
 */
package com.linecorp.game.cache.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description : asynchronous local caching data layer for android. <br>
 * 
 * local cache layer with double tab.(in-memory cache + sql cache). <br>
 * callee can use asynchronous and synchronous method separately. <br>
 * caching key is obfuscated once it stored into database.
 * 
 */
public class AsyncSqlCacheManager implements CacheManager {
	private static final String TAG = "AsyncSqlCacheManager";

	/**
	 * Joined with an underscore before hashing, so the stored key for caller key "k" is the MD5 of
	 * "LocalCacheManager_k".
	 */
	private static final String LocalCachingDataPrefix = "LocalCacheManager";

	private final Context mContext;

	/* database */
	private static final String TABLE_NAME = "kvstore";

	private static final String KEY_COLUMN = "key";
	/**
	 * Holds the encrypted JSON of the value, the plain JSON if encryption threw, or an empty
	 * string when the JSON text was empty.
	 */
	private static final String VALUE_COLUMN = "value";
	/**
	 * Holds the expiry instant as decimal epoch milliseconds in text form; isExpiredRecord parses
	 * it with Long.parseLong.
	 */
	private static final String VALUE_COLUMN2 = "value2";

	private static final String PK_WHERE_CLAUSE = KEY_COLUMN + " = ?";

	private static final String[] PROJECTION = { VALUE_COLUMN, VALUE_COLUMN2 };
	/**
	 * Adds the key column so clearExpiredCache can collect the keys of expired rows in the same
	 * scan.
	 */
	private static final String[] EXPIRED_PROJECTION = { KEY_COLUMN, VALUE_COLUMN, VALUE_COLUMN2 };

	/* Key to always cache */
	private final String unExpiredCacheKey;

	/**
	 * Shared by the writer thread and every caller; after the constructor, each use of it is
	 * inside a block synchronized on waiting_write.
	 */
	private SQLiteDatabase db;

	/* waiting writing field */
	private final Cache<String, Object> waiting_write = CacheBuilder.newBuilder().build();

	/**
	 * Values written within one period are batched into a single transaction; a key overwritten
	 * several times in that window is stored only once.
	 */
	private static final int ASYNC_WRITER_PERIOD_s = 1;

	/* signal reporter(safe point) */
	private Object signal_safe_point = new Object();

	// default data encryption seed for best performance.
	private static final int ENCRYPTION_SEED = 85417641;

	// default cache's lifetime
	private static long cacheLifeTimeInterval_s = 3 * 24 * 3600;

	private Gson gson = new Gson();

	/**
	 * Opens the database file and owns its schema: one table with a text primary key and two text
	 * value columns.
	 */
	static class CacheDBHelper extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "lgc-cache.db";

		/**
		 * Any change to this number sends an existing database through onUpgrade, which drops the
		 * table and discards every cached row.
		 */
		public static final int DATABASE_VERSION = 2;

		public CacheDBHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			Log.d(TAG, "onCreate> ");

			// create new table
			// KVStore(key pk, value, value2)
			String query = MessageFormat.format("CREATE TABLE IF NOT EXISTS {0} ( {1} TEXT PRIMARY KEY, {2} TEXT, {3} TEXT)",
					TABLE_NAME, KEY_COLUMN, VALUE_COLUMN, VALUE_COLUMN2);
			// IF NOT EXISTS makes this safe to run again from onUpgrade after the drop.
			db.execSQL(query);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			Log.d(TAG, "onUpgrade> oldVersion:" + oldVersion + ", newVersion:" + newVersion);
			String drop_sql = MessageFormat.format("DROP TABLE IF EXISTS {0}", TABLE_NAME);
			db.execSQL(drop_sql);
			onCreate(db);
		}
	}

	/*************************************************************************
	 * base methods
	 *************************************************************************/
	AsyncSqlCacheManager(final Context context) {
		LGEnsure.logParams(TAG, "new AsyncSqlCacheManager", "context", context);

		mContext = context;

		CacheDBHelper helper = new CacheDBHelper(context);
		// The file and table are created or upgraded here, before the writer thread starts and can
		// touch db.
		db = helper.getWritableDatabase();

		// Hashed the same way as every stored key so isExpiredRecord can compare it directly; that
		// one entry never expires.
		unExpiredCacheKey = makeCacheKey("LoginInfo");

		// execute background threads
		Thread async_writer = new AsyncCacheWriterThread();
		// Each instance starts its own writer thread, and that thread has no exit condition.
		async_writer.start();
	}

	/**
	 * Flushes pending writes to SQLite in a loop, then signals any thread waiting in sync().
	 */
	private class AsyncCacheWriterThread extends Thread {
		private final static String TAG = AsyncSqlCacheManager.TAG + "#AsyncWriter";
		private final Gson gson = new Gson();

		@Override
		public void run() {
			while (true) { // loop forever.
				// check if there is something to write.
				try {
					// An interrupt only cuts the pause short; the loop goes on.
					sleep(ASYNC_WRITER_PERIOD_s * 1000);
				} catch (InterruptedException e) {

				}

				Map<String, Object> pending_list;

				// easy version, copy all and work on the copy
				// then delete what we just did on the original
				// (think,hold lock for writing is safe point)
				synchronized (waiting_write) {
					// The snapshot is taken and the map cleared under the lock, and the lock stays
					// held through the whole database write, so reads and writes wait until the
					// pass ends.
					pending_list = ImmutableMap.copyOf(waiting_write.asMap());
					waiting_write.invalidateAll();

				if (pending_list.size() != 0) {
					// One transaction per pass, so the rows of a pass are committed together or
					// rolled back together.
					db.beginTransaction();
					try {

					for (Map.Entry<String, Object> entry : pending_list.entrySet()) {
						String key = entry.getKey();
						Object val = entry.getValue();

						// If someone wrote new something in this key,
						// skip writing and leave it for the next turn.
						if (waiting_write.getIfPresent(key) != null) {
							Log.d(TAG, "skipping writing cache for key: " + key + " (new value appeared)");
							continue;
						}

						String val_text = gson.toJson(val);
						Log.i(TAG, "value key:(" + key + "), srcText: " + val_text);

						// the plain text is kept if encryption fails
						String dstText = val_text;
						try {
							if (TextUtils.isEmpty(val_text)) {
								dstText = "";
							} else {
								// An empty JSON string skips encryption and is stored as an empty
								// string.
								dstText = AES128.encrypt(mContext, ENCRYPTION_SEED, val_text);
							}
						} catch (Exception e) {
							Log.e(TAG, "Could not encrypt target data. e:" + e.toString());
						}

						ContentValues cv = new ContentValues();
						cv.put(KEY_COLUMN, key);
						cv.put(VALUE_COLUMN, dstText);
						Date date = new Date(System.currentTimeMillis());
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

						Log.d(TAG,
								"writing cache for key: " + key + ", with current date: " + format.format(date));

						Log.d(TAG,
								"expiration date: "
										+ format.format(new Date(date.getTime() + cacheLifeTimeInterval_s * 1000)));

						// With the default 259200 s lifetime, a value written at epoch 1,000 ms
						// gets expiry 1,000 + 259,200,000 = 259,201,000. The lifetime is read at
						// write time, so changing it affects only later writes.
						cv.put(VALUE_COLUMN2, String.valueOf(date.getTime() + (cacheLifeTimeInterval_s * 1000)));

						try {
							// CONFLICT_REPLACE turns this into an upsert; rewriting a key also
							// pushes its expiry forward.
							db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
						} catch (SQLiteFullException e) {
							// A full disk drops only this row; the loop goes on and the
							// transaction is still marked successful.
							Log.i(TAG, "SQLiteFullException:" + e.toString());
						}

					}

					db.setTransactionSuccessful();
					} catch (Exception e) {
						// Any other exception skips setTransactionSuccessful, so endTransaction
						// rolls back the whole pass.
						Log.e(TAG, "Could not write target records. e:" + e.toString());
					} finally {
					db.endTransaction();
					}
				}
				}

				// anounce to sync callers.
				synchronized (signal_safe_point) {
					// notify wakes at most one thread blocked in sync() per pass.
					signal_safe_point.notify();
				}
			}
		}
	}

	/**
	 * caution : this is alyways can return null when there is nothing.
	 */
	@SuppressWarnings("null")
	@Override
	public <T> T readLocalCachingData(final String cacheKey, final Class<T> classOfT) {

		// Returns null when there is no row, the row is expired, the stored text is empty, or the
		// JSON cannot be parsed. Otherwise it returns a new object parsed from the stored JSON.
		Log.d(TAG, "read cache with key: " + cacheKey + ", lifeTime:" + cacheLifeTimeInterval_s);

		String key = makeCacheKey(cacheKey);

		synchronized (waiting_write) {
			// A pending hit returns the same object the caller wrote, not a copy, and the cast
			// throws ClassCastException if classOfT does not match it.
			Object cacheObject = waiting_write.getIfPresent(key);

			if (cacheObject == null) {
				Log.d(TAG, "read through sqlite db for cacheKey: " + cacheKey + ", key: " + key);
				// if not in the current waiting list, read from local storage.
				String srcText = "";
				String dstText = "";
				String expirationTime = "";
				String[] selectionArgs = { key };

				// At most one row can match, because the key is the primary key.
				Cursor cursor = db.query(TABLE_NAME, PROJECTION, PK_WHERE_CLAUSE, selectionArgs, null, null, null);

				if (cursor.moveToFirst()) {
					srcText = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN));
					expirationTime = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN2));
				}

				/* always close the cursor */
				cursor.close();

				// expired record needs to be deleted.
				if (isExpiredRecord(key, expirationTime)) {

					// delete expired record
					try {
						// srcText is cleared in the finally block, so an expired value is never
						// returned even if the delete fails.
						db.beginTransaction();

						int dc = db.delete(TABLE_NAME, PK_WHERE_CLAUSE, selectionArgs);
						Log.d(TAG, "deleteCount: " + dc);
						db.setTransactionSuccessful();
					} catch (Exception e) {
						Log.e(TAG, "Could not delete target records. e:" + e.toString());
					} finally {
						db.endTransaction();
						// reset the var
						srcText = "";
					}

					Log.d(TAG, "deleted cacheKey: " + cacheKey + ", key: " + key);
				}

				// the stored text is kept if decryption fails
				dstText = srcText;
				// If decryption throws, dstText keeps the stored text and the method still tries
				// to parse it as JSON.
				try {
					if (TextUtils.isEmpty(srcText)) {
						dstText = "";
					} else {
						dstText = AES128.decrypt(mContext, ENCRYPTION_SEED, srcText);
					}
					Log.d(TAG, "raw data: key(" + key + "), expirationTime(" + expirationTime + "), dstText: "
							+ dstText);
				} catch (Exception e) {
					Log.e(TAG, "Could not decrypt target data. e:" + e.toString());
				}

				T result = null;
				// A JsonSyntaxException is logged and the method returns null.
				if (dstText != null && dstText.length() > 0) {
					try {
						result = gson.fromJson(dstText, classOfT);
					} catch (JsonSyntaxException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}

				return result;
			} else {
				Log.d(TAG, "read through in waiting_write cache for cacheKey: " + cacheKey + ", key: " + key);
				// if there is data in the waiting list, pick that one and
				// reply.
				return classOfT.cast(cacheObject);
			}
		}

	} //readLocalCachingData end

	/**
	 * Only queues the value; it reaches SQLite on the writer's next pass. The value must not be
	 * null, because Guava's Cache rejects null values.
	 */
	@Override
	public <T> void writeLocalCachingData(final String cacheKey, final T value) {
		String key = makeCacheKey(cacheKey);

		synchronized (waiting_write) {
			// If an equal value is already pending for this key, nothing changes; otherwise the
			// new value replaces the pending one.
			Object cacheObject = waiting_write.getIfPresent(key);

			// if cacheObject is already in the waiting_write and
			// we have same value object, skip write cache.
			// it will save time.
			if (cacheObject != null && value.equals(cacheObject)) {
				Log.d(TAG, "waiting_write cache with cacheKey: " + cacheKey + ", key:" + key + ". skip same object.");
				return;
			}

			Log.d(TAG, "write cache with cacheKey: " + cacheKey + ", key:" + key + ". local db.");

			// put the data into the waiting list,
			waiting_write.put(key, value);
		}
	}

	/**
	 * The same caller key always maps to the same 32-character hex key.
	 */
	private String makeCacheKey(final String key) {
		String ret = makeMD5((LocalCachingDataPrefix + "_" + key).intern());
		return ret;
	}

	private String makeMD5(final String s) {
		StringBuffer buffer = new StringBuffer();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] b = digest.digest();

			// Each byte becomes two lowercase hex digits, high nibble first: byte 0xA5 gives (0xA0
			// >> 4) = 10, which is "a", then 5, which is "5". The mask also keeps negative bytes
			// within 0 to 15.
			for (int i = 0; i < b.length; i++) {
				buffer.append(Integer.toString((b[i] & 0xf0) >> 4, 16));
				buffer.append(Integer.toString(b[i] & 0x0f, 16));
			}

		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Fail MD5", e);
		}
		// Sixteen digest bytes give 32 characters; if MD5 is not available, nothing was appended
		// and the result is an empty string.
		return buffer.toString();
	}

	/**
	 * Returns false for an empty expiry (no row) and for the LoginInfo key; otherwise it returns
	 * true only when the current time is strictly past the stored epoch milliseconds.
	 */
	private boolean isExpiredRecord(final String key, final String expirationTime) {

		if (TextUtils.isEmpty(expirationTime)) {
			Log.d(TAG, "pass to check expire record.");
			return false;
		}

		// set expire date. expirationTime is epoch times milliseconds.
		if (unExpiredCacheKey.equals(key)) {
			Log.d(TAG, "skip expiration check. key:" + key);
			return false;
		}

		long longExpirationTime = Long.parseLong(expirationTime);

		Date currentDate = new Date(System.currentTimeMillis());
		Date expirationDate = new Date(longExpirationTime);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		Log.d(TAG, "expirationDate:" + format.format(expirationDate));
		Log.d(TAG, "currentDate:" + format.format(currentDate));

		long timeDiff = currentDate.getTime() - expirationDate.getTime();

		// Example: with expiry 259,201,000 and now 259,201,001, timeDiff is 1, so the record is
		// expired; at exactly 259,201,000 it is not.
		if (timeDiff > 0) {
			Log.d(TAG, "need to delete this record. expirationTime is over. timeDiff:" + timeDiff);
			return true;
		}

		return false;
	}

	/**
	 * Returns only after the writer notifies, that is, after the pass that follows this call
	 * finishes.
	 */
	@Override
	public void sync() throws InterruptedException {
		synchronized (signal_safe_point) {
			signal_safe_point.wait();
		}

	}

	/**
	 * The lifetime is static, so the change applies to every instance; zero or negative inputs
	 * keep the old value.
	 */
	@Override
	public void setCacheLifeTimeInterval(long intervalTime_s) {
		Log.d(TAG, "setCacheLifeTimeInterval. old:" + cacheLifeTimeInterval_s + ", new:" + intervalTime_s);
		if (intervalTime_s > 0) {
			cacheLifeTimeInterval_s = intervalTime_s;
		} else {
			Log.d(TAG, "setCacheLifeTimeInterval. skip input paramter. using old one:" + cacheLifeTimeInterval_s);
		}
	}

	@Override
	public void clearExpiredCache() {
		Log.d(TAG, "clearExpiredCache.");
		synchronized (waiting_write) {
			try {
				db.beginTransaction();

				// expiration is based on pattern of creation_timetick + given cacheLifeTime_s.
				List<String> targetKeys = new ArrayList<String>();

				// Scans every row. The pending map is not checked, but its lock is held, so the
				// writer cannot add rows during the scan.
				Cursor cursor = db.query(TABLE_NAME, EXPIRED_PROJECTION, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						if (isExpiredRecord(cursor.getString(cursor.getColumnIndex(KEY_COLUMN)),
								cursor.getString(cursor.getColumnIndex(VALUE_COLUMN2)))) {
							targetKeys.add(cursor.getString(cursor.getColumnIndex(KEY_COLUMN)));
							Log.d(TAG, "expired record key:" + cursor.getString(cursor.getColumnIndex(KEY_COLUMN)));
						}

					} while (cursor.moveToNext());
				}

				/* always close the cursor */
				cursor.close();

				// delete target rows
				Log.d(TAG, "selected expired cache rows: " + targetKeys.size());

				if (targetKeys.size() > 0) {
					String[] targetKeyArray = targetKeys.toArray(new String[(targetKeys.size())]);
					// For n keys it builds n-1 copies of "?," plus a final "?"; with 3 keys:
					// "?,?,?".
					String placeholders = new String(new char[targetKeyArray.length - 1]).replace("\0", "?,") + "?";

					String whereClause = KEY_COLUMN + " IN (" + placeholders + ")";

					int dc = db.delete(TABLE_NAME, whereClause, targetKeyArray);
					Log.d(TAG, "deleteCount: " + dc);
				}

				// Any exception during the scan or the delete skips this line, so nothing is
				// deleted.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Could not get and delete target records. e:" + e.toString());
			} finally {
				db.endTransaction();
			}
		}

	}

	@Override
	public void clearCacheAll() {
		Log.d(TAG, "clearCacheAll.");

		synchronized (waiting_write) {
			try {
				// Pending values are dropped before the table is emptied, so no queued write can
				// bring data back after the clear.
				waiting_write.invalidateAll();

				db.beginTransaction();
				String query = MessageFormat.format("DELETE FROM {0}", TABLE_NAME);
				db.execSQL(query);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Could not delete target table records. e:" + e.toString());
			} finally {
				db.endTransaction();
			}
		}
	}
}
