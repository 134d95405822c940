package com.linecorp.lgcore;

import android.app.Application;
import android.os.AsyncTask;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.cache.android.CacheManagerModule;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import dagger.ObjectGraph;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.line.android.sdk.LineSdkContextManager;

/**
 * Helper class for application context-related operations.
 *
 * These include caching data in application memory or exposing application context stuff into the user.
 */
public class LGCoreApplication extends Application {
    private static final String TAG = "LGCoreAppLication";

    /**
     * Dagger/injection object graph.
     */
    private ObjectGraph objectGraph = ObjectGraph.create(new CacheManagerModule(this));

    /**
     * Cached data denoted by key. Mapping is made to optionals in order to disallow null values.
     */
    Map<Object, Object> data = new HashMap<Object, Object>();

    /**
     * Object used to synchronize accesses to {@link #data}.
     */
    Object lock = new Object();

    /**
     * Extends the object graph with given modules.
     *
     * @param modules dagger modules
     * @return the application object to allow method chaining
     */
    public LGCoreApplication extendObjectGraph(Object... modules) {
        try {
            objectGraph = objectGraph.plus(modules);
        } catch (Throwable th) {
            Log.e(TAG, "error while extending object graph!", th);
            throw new IllegalStateException("error while extending object graph!", th);
        }
        return this;
    }

    /**
     * Provides an instance of given class using dagger.
     *
     * @param klass class
     * @param <T>   class type
     * @return instance of the class
     */
    public <T> T daggerGet(Class<T> klass) {
        return objectGraph.get(klass);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        android.util.Log.d(TAG, "[LGCoreApplication.onCreate]");

        // initialize context for line sdk
        LineSdkContextManager.initialize(this);

        preloadCache();

        android.util.Log.d(TAG, "[LGCoreApplication.onCreate] context(this):" + this + ", sdkVersion:" + LGCoreConstants.getVersion());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        CacheManager cacheManager = daggerGet(CacheManager.class);

        try {
            cacheManager.sync(); // before killing process save all caches synchronously
        } catch (InterruptedException e) {
            Log.e(TAG, "waiting on cache manager synchronization failed.");
        }
    }

    /**
     * Preloads cache manager instance in new asynchronous thread to avoid blocking the client
     * when they use the SDK.
     */
    void preloadCache() {
        new AsyncTask<Void, Void, CacheManager>() {
            @Override
            protected CacheManager doInBackground(Void... params) {
                Log.d(TAG, "loading cache manager");

                CacheManager cacheManager = daggerGet(CacheManager.class);

                Log.d(TAG, "cache manager loaded");
                return cacheManager;
            }
        }.execute();
    }

    /**
     * Allows the user of this library to attach arbitrary data.
     *
     * @param key    attachment key
     * @param val    attachment content
     * @param <K>    type of the key
     * @param <V>    type of the value
     * @return the previously stored optional-wrapped attachment for the key if it exists, null otherwise
     */
    public <K, V> Object save(K key, V val) {
        LGEnsure.logParams(TAG, "save", "key", key, "val", val);
        synchronized (lock) {
            return data.put(key, Optional.of(val));
        }
    }

    /**
     * Loads the value associated with given key. For this operation to succeed, the value must
     * have been attached before using the {@link #save} method.
     * This method is not synchronized b/c {@link #load(Object, java.util.concurrent.Callable)} does
     * that for us.
     *
     * @param key attachment key
     * @param <K> type of the key
     * @param <V> type of the value
     * @return the attachment object corresponding to the key; an Error is thrown if none exists
     */
    public <K, V> V load(K key) throws Exception {
        // if there is no recipe, just pass null
        return load(key, null);
    }

    /**
     * Load the data denoted by given key, or generate it by executing
     * value supplier.
     *
     * Semantics:
     *     Key is unique identifier to the data
     * Case when data is not found:
     *     If valSupplier is null -> throw Error
     *     If valSupplier is not null -> call valSupplier, store and return result
     * Case when data is found:
     *     If valSupplier is null -> return the value
     *     If valSupplier is not null -> return the value
     *
     * @param key          key of data
     * @param valSupplier method that will create the value
     * @param <K>          type of the key
     * @param <V>          type of the value
     * @return the attachment object corresponding to the key if previously exists, the new value
     * otherwise
     */
    public <K, V> V load(K key, Callable<V> valSupplier) throws Exception {
        LGEnsure.logParams(TAG, "load", "key", key, "val_recipe", valSupplier);
        synchronized (lock) {
            if (key == null) {
                throw new Error("null key!");
            }
            Object ret_obj = data.get(key);
            if (ret_obj != null) {
                if (ret_obj instanceof Optional) {
                    return (V) ((Optional) ret_obj).get();
                } else {
                    throw new Error("Data store corrupted with object of invalid type! -> " + ret_obj);
                }
            } else {
                if (valSupplier != null) {
                    V supplied = valSupplier.call();
                    data.put(key, Optional.of(supplied));
                    return supplied;
                } else {
                    throw new Error("Trying to load uncreated data without giving a building recipe! -> " + key);
                }
            }
        }
    }
}
