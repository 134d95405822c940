/*
 * Registers with Dagger how to build RankingCore. getBindings adds one provider binding keyed by
 * RankingCore's class name. When linked, that binding asks for a Server binding, and each get call
 * passes the resolved Server to RankingModule.providesPresentCore.
 */
package com.linecorp.game.ranking.android.core;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.ranking.android.service.Server;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class RankingModule$$ModuleAdapter extends ModuleAdapter<RankingModule> {
  /**
   * Lets the graph inject members of RankingCore.
   */
  private static final String[] INJECTS = { "members/com.linecorp.game.ranking.android.core.RankingCore", };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  private static final Class<?>[] INCLUDES = { };

  public RankingModule$$ModuleAdapter() {
    // Marks the module as incomplete and as a library, so missing and unused bindings are
    // tolerated.
    super(RankingModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, /*complete*/ false, /*library*/ true);
  }

  @Override
  public void getBindings(Map<String, Binding<?>> map, RankingModule object) {
    map.put("com.linecorp.game.ranking.android.core.RankingCore", new ProvidesPresentCoreProvidesAdapter(object));
  }

  public static final class ProvidesPresentCoreProvidesAdapter extends Binding<RankingCore> implements Provider<RankingCore> {
    private final RankingModule module;

    private Binding<Server> server;

    public ProvidesPresentCoreProvidesAdapter(RankingModule module) {
      super("com.linecorp.game.ranking.android.core.RankingCore", null, true, "com.linecorp.game.ranking.android.core.RankingModule.providesPresentCore()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // attach must run before get, or server is still null.
      server = (Binding<Server>) linker.requestBinding("com.linecorp.game.ranking.android.service.Server", RankingModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports the Server binding so the graph links it first.
      getBindings.add(server);
    }

    @Override
    public RankingCore get() {
      // Each call delegates to the module; any reuse of the instance depends on
      // providesPresentCore and the binding's singleton flag.
      return module.providesPresentCore(server.get());
    }
  }
}
