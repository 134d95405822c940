/*
 * Converts HTTP responses to and from a cacheable form and stores them through a CacheManager.
 * When a Response is written, its httpResData is turned into a Gson JSON object inside an
 * InnerResponse. When it is read back, that JSON is parsed into InnerHttpResData and rebuilt into
 * a Response. Values of any other type are passed straight to the CacheManager on both reads and
 * writes, so they must be read with the class they were stored as.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.InnerHttpResData;
import com.linecorp.game.network.android.http.domain.InnerResponse;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.List;

/**
 * <p>Transform {@link Response} to {@link InnerResponse}, cache http response locally.</p>
 * <br>it use private {@link HttpResponseCacheHelper#cacheManager} to do real cache-operation.
 *
 * @see Async
 */
public class HttpResponseCacheHelper {
    private static final String TAG = HttpResponseCacheHelper.class.getSimpleName();

    /**
     * HTML escaping is off, so characters such as <, > and & in cached bodies are kept as they are
     * instead of being written as unicode escapes.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final CacheManager cacheManager;

    public HttpResponseCacheHelper(final CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
    /**
     * Reads cached data of the given type.
     *
     * @param key cached key.
     * @param klass cached data type.
     * @param <V> result type
     * @return cached data
     */
    public <V> V getCachedResponseWithClassType(String key, Class<V> klass) {
        // Only the exact Response class takes the conversion path; any other class, subclasses
        // included, is read directly from the cache.
        if(klass.equals(Response.class)) {
            Log.i(TAG, "Response Class Type.");
            return klass.cast(getCachedResponse(key));
        }
        Log.i(TAG, "Custome Class Type.");
        return cacheManager.readLocalCachingData(key, klass);
    }

    /**
     * @see #getCachedResponseWithClassType(String, Class)
     */
    public Response getCachedResponse(String key) {
        // Both a cache miss and a read failure give Constants.empty_cache_response.
        return getCachedResponse(key, Constants.empty_cache_response);
    }

    /**
     * Any exception from the cache read or the JSON parse is logged and turned into toRollback, so
     * callers never see a throw from here.
     */
    private Response getCachedResponse(String key, Response toRollback) {
        try {
            Log.i(TAG, "getCachedResponse. innerResponse start.");
            final InnerResponse innerResponse = cacheManager.readLocalCachingData(key, InnerResponse.klass);
            if (innerResponse == null) {
                Log.i(TAG, "getCachedResponse. innerResponse is null.");
                return toRollback;
            }

            InnerHttpResData retInnerHttpResData;
            // A stored entry with no httpResData is rebuilt with an empty header map and an empty
            // body rather than left null.
            if (innerResponse.httpResData() == null) {
                retInnerHttpResData = InnerHttpResData.create(ImmutableMap.<String, List<String>>of(), "");
            } else {
                retInnerHttpResData = gson.fromJson(innerResponse.httpResData(), InnerHttpResData.type);
            }

            final HttpResData httpResData = HttpResData.create(retInnerHttpResData.headers(), retInnerHttpResData.body());

            Log.i(TAG, "getCachedResponse. retHttpResData:" + httpResData);
            return Response.create(innerResponse.txid(), httpResData, innerResponse.code(), innerResponse.e());

        } catch (Exception e) {
            Log.e(TAG, "getCachedResponse. error:", e);
            return toRollback;
        }
    }

    /**
     * <p>Cache response-data to {@link InnerResponse}, via private {@link HttpResponseCacheHelper#cacheManager}.</p>
     *
     * <br>it use private {@link HttpResponseCacheHelper#cacheManager} to do real cache-operation.
     *
     * @param key cached key.
     * @param value cached data.
     * @param <V> http response-result type
     */
    public <V> void setHttpResponseToCache(String key, V value) {
        // Uses instanceof, so subclasses of Response are also converted before they are stored.
        if (value instanceof Response) {
            Log.i(TAG, "Response Type");
            // If httpResData is null, toJsonTree gives JsonNull, and getAsJsonObject then throws;
            // this method does not catch that exception.
            Response httpResponse = (Response) value;
            // exchange model
            final InnerResponse innerResponse = InnerResponse.create(httpResponse.txid(),
                                                                     gson.toJsonTree(httpResponse.httpResData()).getAsJsonObject(),
                                                                     httpResponse.code(),
                                                                     httpResponse.e());
              Log.d(TAG, "setHttpResponseToCache start");
            cacheManager.writeLocalCachingData(key, innerResponse);
            Log.i(TAG, "setHttpResponseToCache end");
        } else {
            Log.i(TAG, "Custome value Type");
            // Stored unchanged, so it must be read back through getCachedResponseWithClassType
            // with the same class.
            cacheManager.writeLocalCachingData(key, value);
            Log.i(TAG, "setHttpResponseToCache end");
        }
    }
}
