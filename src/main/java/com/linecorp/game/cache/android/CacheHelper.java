package com.linecorp.game.cache.android;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.Async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Description : well featured local caching data layer for android. <br>
 * 
 * local cache layer which uses Async. <br>
 * 
 * the user can define recv(...) for callback, it must returns boolean and bor
 * behavior description. <br>
 * <ul>
 * <li>User's recv(...) callback will always be called, <br>
 * even though the result of notice-notification returns false, it will be true <br>
 * to the caller who called CacheHelper#getData(...). </li>
 * <li>recv(...) returning false, make notice-notification job, pending. <br>
 * The invoked callback will be true, the data was found from local.</li>
 * <li>recv(...) returning true right away makes notice-notification job, on <br>
 * disposable. </li>
 * 
 */
public class CacheHelper {
	private static final String TAG = CacheHelper.class.getName();

	// cache engine template
	private CacheManager cacheManager;

	// thread pool
	private final ExecutorService ex = LGEnsure.assertNotNull(Executors.newCachedThreadPool());
	private long timeout = 3 * 1000;

	public CacheHelper(final CacheManager cacheManager) {

		this.cacheManager = cacheManager;

	}

	public CacheHelper(final CacheManager cacheManager, final long timeout) {

		this.cacheManager = cacheManager;
		this.timeout = timeout;

	}

	public long getTimeout() {
		return timeout;
	}

	public static interface CacheHelperCallback<V> {
		void call(final V v);
	}

	/**
	 * basic functor.
	 * 
	 */
	public <V> V callFunction(final String cacheKey, final Class<V> retType, final Callable<V> make_value,
			final CacheHelperCallback<V> callback) {

		Callable<Future<V>> work = new Callable<Future<V>>() {
			@Override
			public Future<V> call() throws Exception {
				return ex.submit(make_value);
			}
		};

		CacheDecisionCallback<V> decision_callback = new CacheDecisionCallback<V>() {
			@Override
			public boolean recv(final V v) {

				ex.submit(new Runnable() {

					@Override
					public void run() {
						callback.call(v);
					}

				});

				return v != null;
			}

		};

		Async<V> myasync = new Async<V>(cacheManager, ex, timeout);

		V value = myasync.req(work, cacheKey, decision_callback, retType, null, null);

		return value;
	}

	/**
	 * local caching cancellable setter/getter for data
	 */
	public <V> V getData(final String cacheKey, final Class<V> retType) {
		return cacheManager.readLocalCachingData(cacheKey, retType);
	}

	public void setData(final String cacheKey, final Object value) {

		cacheManager.writeLocalCachingData(cacheKey, value);

	}

	public void dispose() {
		ex.shutdown();
	}

	/**
	 * just pass to child.
	 */
	public void setCacheLifeTimeInterval(long intervalTime_s) {
		cacheManager.setCacheLifeTimeInterval(intervalTime_s);
	}

	/**
	 * just pass to child.
	 */
	public void clearExpiredCache() {
		cacheManager.clearExpiredCache();
	}

	/**
	 * just pass to child.
	 */
	public void clearCacheAll() {
		cacheManager.clearCacheAll();
	}
} //CacheHelper end
