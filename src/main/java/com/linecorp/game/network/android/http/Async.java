/*
 * Waits a bounded time for work that returns a Future and falls back to the cache when it gets no
 * result. req starts the work, waits up to timeoutMillis, and passes what it ends with to deliver.
 * deliver lets the callback decide whether to store that value through HttpResponseCacheHelper. On
 * a timeout, a second task waits for the late result on the executor, or on a new thread if the
 * executor refuses it, while req returns the cached value or timeoutValue at once.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

/**
 * <p>Runs a piece of work and waits for it at most the given time.</p>
 * <br>The result is handed to the callback, which decides whether it is cached. When the work fails or is late,
 * the cached value of the key answers in its place (else the error or timeout value); a late result still reaches
 * the callback when it comes.
 *
 * @see HttpResponseCacheHelper
 */
public class Async<V> {
    private static final String TAG = Async.class.getName();

    private final CacheManager cacheManager;
    private final ExecutorService executor;
    private final long timeoutMillis;
    private final HttpResponseCacheHelper cacheHelper;

    public Async(CacheManager cacheManager, ExecutorService executor, long timeoutMillis) {
        this.cacheManager = cacheManager;
        this.executor = executor;
        this.timeoutMillis = timeoutMillis;
        this.cacheHelper = new HttpResponseCacheHelper(cacheManager);
    }

    /**
     * Returns the result when it arrives in time. Otherwise it returns the cached value of
     * cacheKey if there is one, else errorValue on failure or timeoutValue on a timeout. Each path
     * calls deliver once, in the caller's thread or, after a timeout, in the late task.
     */
    public V req(Callable<Future<V>> work, final String cacheKey, final CacheDecisionCallback<V> callback,
                 Class<V> klass, @Nullable final V errorValue, @Nullable V timeoutValue) {
        final Future<V> future;
        try {
            // work.call() only starts the work. If it throws, no Future exists, so errorValue is
            // delivered and the cache answers.
            future = work.call();
        } catch (Exception e) {
            Log.e(TAG, "could not start the work", e);
            deliver(cacheKey, callback, errorValue);
            return cachedOr(cacheKey, klass, errorValue);
        }
        try {
            // Blocks the calling thread up to timeoutMillis. For example, with 3000, a result at
            // 2s is delivered and returned, while one at 5s goes to the TimeoutException branch.
            V value = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
            deliver(cacheKey, callback, value);
            return value;
        } catch (TimeoutException e) {
            Log.d(TAG, "no result within " + timeoutMillis + "ms, it is delivered later. key:" + cacheKey);
            Runnable late = new Runnable() {
                @Override
                public void run() {
                    V value;
                    try {
                        // Waits with no limit on the same future. A failure or cancellation here
                        // delivers errorValue instead of a result.
                        value = future.get();
                    } catch (Exception e) {
                        Log.e(TAG, "late work failed", e);
                        value = errorValue;
                    }
                    deliver(cacheKey, callback, value);
                }
            };
            try {
                executor.submit(late);
            } catch (RejectedExecutionException rejected) {
                // If the executor rejects the task, for example after it has been shut down, the
                // late result is still delivered on a plain thread.
                new Thread(late).start();
            }
            return cachedOr(cacheKey, klass, timeoutValue);
        } catch (Exception e) {
            // Reached on an ExecutionException from the work or an InterruptedException while
            // waiting.
            Log.e(TAG, "work failed", e);
            deliver(cacheKey, callback, errorValue);
            return cachedOr(cacheKey, klass, errorValue);
        }
    }

    /**
     * The same as {@link #req} for http responses, callable on a raw Async.
     */
    public Response reqWith(Callable<Future<Response>> work, String cacheKey, ResultListener listener,
                            Class<Response> klass, Response errorValue, Response timeoutValue) {
        // Builds a fresh Async<Response> with the same cache manager, executor and timeout, so the
        // typed req can run from a raw instance. The listener serves as its cache decision
        // callback.
        return new Async<Response>(cacheManager, executor, timeoutMillis)
            .req(work, cacheKey, listener, klass, errorValue, timeoutValue);
    }

    private void deliver(String cacheKey, CacheDecisionCallback<V> callback, @Nullable V value) {
        try {
            // A null value is never cached, even when the callback returns true; the callback
            // itself still receives the null.
            if (callback.recv(value) && value != null) {
                cacheHelper.setHttpResponseToCache(cacheKey, value);
            }
        } catch (RuntimeException e) {
            // A throwing callback is logged and swallowed, so it cannot break req or the late
            // task, and nothing is cached for that value.
            Log.e(TAG, "callback failed on the result of key:" + cacheKey, e);
        }
    }

    @Nullable
    private V cachedOr(String cacheKey, Class<V> klass, @Nullable V value) {
        V cached = cacheHelper.getCachedResponseWithClassType(cacheKey, klass);
        // The comparison is by reference: besides null, only the shared
        // Constants.empty_cache_response instance counts as a miss.
        return cached == null || cached == Constants.empty_cache_response ? value : cached;
    }
}
