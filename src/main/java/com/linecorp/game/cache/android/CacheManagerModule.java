package com.linecorp.game.cache.android;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the one {@link CacheManager} of the application: an {@link AsyncSqlCacheManager}, made when it is
 * first asked for.
 */
@Module(injects = CacheManager.class, library = true)
public class CacheManagerModule {

    private final Context context;

    public CacheManagerModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    CacheManager provideCacheManager() {
        return new AsyncSqlCacheManager(context);
    }
}
