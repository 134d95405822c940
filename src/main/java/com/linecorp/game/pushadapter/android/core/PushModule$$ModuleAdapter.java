package com.linecorp.game.pushadapter.android.core;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.pushadapter.android.service.Server;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * A manager of modules and the factory for the bindings of {@link PushModule}.
 */
public final class PushModule$$ModuleAdapter extends ModuleAdapter<PushModule> {
  
  /** The Constant INJECTS. */
  private static final String[] INJECTS = {
      "members/com.linecorp.game.pushadapter.android.core.PushAdapterCore", 
  };
  
  /** The Constant STATIC_INJECTIONS. */
  private static final Class<?>[] STATIC_INJECTIONS = {
  };
  
  /** The Constant INCLUDES. */
  private static final Class<?>[] INCLUDES = {
  };

/**
 * Instantiates a new push module$$ module adapter.
 */
public PushModule$$ModuleAdapter() {
    super(PushModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }
  
  /* (non-Javadoc)
   * @see com.linecorp.game.commons.android.shaded.dagger.internal.ModuleAdapter#getBindings(java.util.Map, java.lang.Object)
   */
  @Override public void getBindings(Map<String, Binding<?>> map, PushModule object) {
    map.put("com.linecorp.game.pushadapter.android.core.PushAdapterCore", new ProvidesPresentCoreProvidesAdapter(object));
  }
  
  /**
   * The Class ProvidesPresentCoreProvidesAdapter.
   */
  public static final class ProvidesPresentCoreProvidesAdapter
      extends Binding<PushAdapterCore>
      implements Provider<PushAdapterCore> {
    
    /** The server. */
    private Binding<Server> server;
    
    /** The module. */
    private final PushModule module;

    /**
     * Instantiates a new provides present core provides adapter.
     *
     * @param module the module
     */
    public ProvidesPresentCoreProvidesAdapter(PushModule module) {
      super("com.linecorp.game.pushadapter.android.core.PushAdapterCore", null, true, "com.linecorp.game.pushadapter.android.core.PushModule.providesPresentCore()");
      this.module = module;
      setLibrary(true);
    }

    /* (non-Javadoc)
     * @see com.linecorp.game.commons.android.shaded.dagger.internal.Binding#attach(com.linecorp.game.commons.android.shaded.dagger.internal.Linker)
     */
    @Override public void attach(Linker linker) {
      server = (Binding<Server>) linker.requestBinding("com.linecorp.game.pushadapter.android.service.Server", PushModule.class, getClass().getClassLoader());
    }

    /* (non-Javadoc)
     * @see com.linecorp.game.commons.android.shaded.dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(server);
    }

    /* (non-Javadoc)
     * @see com.linecorp.game.commons.android.shaded.dagger.internal.Binding#get()
     */
    @Override public PushAdapterCore get() {
      return module.providesPresentCore(server.get());
    }

  }

}
