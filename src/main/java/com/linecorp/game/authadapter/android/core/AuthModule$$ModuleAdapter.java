/*
 * Registers with Dagger the one binding AuthModule supplies, AuthAdapterCore. getBindings stores a
 * ProvidesAuthAdapterCoreProvidesAdapter under the type's full name; the linker then calls attach
 * to resolve the Server binding, getDependencies reports that Server, and get passes the resolved
 * Server to AuthModule.providesAuthAdapterCore. attach must run before get, since server stays
 * null until then.
 */
package com.linecorp.game.authadapter.android.core;

import com.linecorp.game.authadapter.android.service.Server;
import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class AuthModule$$ModuleAdapter extends ModuleAdapter<AuthModule> {
  private static final String[] INJECTS = { "members/com.linecorp.game.authadapter.android.core.AuthAdapterCore", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  @SuppressWarnings("unchecked")
  public AuthModule$$ModuleAdapter() {
    // complete is false, so the graph accepts that Server is bound outside this module; library is
    // true, so bindings here that nothing uses are not reported as errors.
    super(AuthModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        true  /*library*/);
  }

  @Override public void getBindings(Map<String, Binding<?>> map, AuthModule module) {
    map.put("com.linecorp.game.authadapter.android.core.AuthAdapterCore", new ProvidesAuthAdapterCoreProvidesAdapter(module));
  }

  /**
   * Provides Binding instance of type [com.linecorp.game.authadapter.android.core.AuthAdapterCore]. Method to
   * inject is: [public com.linecorp.game.authadapter.android.core.AuthAdapterCore com.linecorp.game.authadapter.android.core.AuthModule.providesAuthAdapterCore(com.linecorp.game.authadapter.android.service.Server)].
   */
  public static final class ProvidesAuthAdapterCoreProvidesAdapter extends Binding<AuthAdapterCore> implements Provider<AuthAdapterCore> {
    /* The module that declares the method that this binding provides. */
    private final AuthModule module;

    /* Bindings that provide parameters. */
    private Binding<Server> server;

    public ProvidesAuthAdapterCoreProvidesAdapter(AuthModule module) {
      // The null members key and the true singleton flag mean this binding only provides
      // instances, and Dagger keeps one AuthAdapterCore per graph.
      super("com.linecorp.game.authadapter.android.core.AuthAdapterCore", null, true, "com.linecorp.game.authadapter.android.core.AuthModule.providesAuthAdapterCore()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      server = (Binding<Server>) linker.requestBinding("com.linecorp.game.authadapter.android.service.Server", AuthModule.class, this.getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Server goes into getBindings, not injectMembersBindings, because it is only a method
      // argument.
      getBindings.add(server);
    }

    @Override public AuthAdapterCore get() {
      return module.providesAuthAdapterCore(server.get());
    }
  }
}
