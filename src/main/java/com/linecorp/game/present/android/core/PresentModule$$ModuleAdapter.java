/*
 * Tells Dagger how PresentModule supplies a PresentCore. getBindings maps the PresentCore key to a
 * provider binding. On attach, that binding asks the linker for the Server binding; on get, it
 * passes the resolved Server to module.providesPresentCore. The adapter lists PresentCore as an
 * injection target, with no static injections and no included modules.
 */
package com.linecorp.game.present.android.core;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.present.android.service.Server;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class PresentModule$$ModuleAdapter extends ModuleAdapter<PresentModule> {
  private static final String[] INJECTS = { "members/com.linecorp.game.present.android.core.PresentCore" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public PresentModule$$ModuleAdapter() {
    super(PresentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(Map<String, Binding<?>> bindings, PresentModule module) {
    bindings.put("com.linecorp.game.present.android.core.PresentCore", 
        new ProvidesPresentCoreProvidesAdapter(module));
  }

  public static final class ProvidesPresentCoreProvidesAdapter extends Binding<PresentCore> implements Provider<PresentCore> {
    private final PresentModule module;
    private Binding<Server> server;

    public ProvidesPresentCoreProvidesAdapter(PresentModule module) {
      super("com.linecorp.game.present.android.core.PresentCore", null, true, "com.linecorp.game.present.android.core.PresentModule.providesPresentCore()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The server binding stays null until attach runs, so the linker must call attach before
      // get.
      server = (Binding<Server>) linker.requestBinding("com.linecorp.game.present.android.service.Server", PresentModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports Server as the only dependency, so the linker resolves it before this binding is
      // used.
      getBindings.add(server);
    }

    @Override public PresentCore get() {
      // Each call asks the module for a PresentCore built with the current Server instance.
      return module.providesPresentCore(server.get());
    }
  }
}
