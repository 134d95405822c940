package com.linecorp.game.cache.android;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/**
 * A manager of modules and the factory for the bindings of {@link CacheManagerModule}.
 */
public final class CacheManagerModule$$ModuleAdapter extends ModuleAdapter<CacheManagerModule> {

  /** The Constant INJECTS. */
  private static final String[] INJECTS = {
      "com.linecorp.game.cache.android.CacheManager",
  };

  /** The Constant STATIC_INJECTIONS. */
  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  /** The Constant INCLUDES. */
  private static final Class<?>[] INCLUDES = {
  };

  /**
   * Instantiates a new cache manager module$$ module adapter.
   */
  public CacheManagerModule$$ModuleAdapter() {
    super(CacheManagerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(Map<String, Binding<?>> map, CacheManagerModule object) {
    map.put("com.linecorp.game.cache.android.CacheManager", new ProvideCacheManagerProvidesAdapter(object));
  }

  /**
   * The Class ProvideCacheManagerProvidesAdapter.
   */
  public static final class ProvideCacheManagerProvidesAdapter
      extends Binding<CacheManager>
      implements Provider<CacheManager> {

    /** The module. */
    private final CacheManagerModule module;

    public ProvideCacheManagerProvidesAdapter(CacheManagerModule module) {
      super("com.linecorp.game.cache.android.CacheManager", null, true, "com.linecorp.game.cache.android.CacheManagerModule.provideCacheManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override public CacheManager get() {
      return module.provideCacheManager();
    }
  }
}
