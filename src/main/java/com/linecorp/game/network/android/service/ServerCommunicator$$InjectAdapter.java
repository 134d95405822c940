package com.linecorp.game.network.android.service;

import com.linecorp.game.cache.android.CacheManager;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for objects of type {@link com.linecorp.game.network.android.service.ServerCommunicator} created from its injectable constructor.
 * 
 * This class provides generated dependency injection adapter.
 * This type is used by injection framework only.
 * 
 */
public final class ServerCommunicator$$InjectAdapter extends Binding<ServerCommunicator> implements Provider<ServerCommunicator> {
  private  Binding<CacheManager> cacheManager;

  public ServerCommunicator$$InjectAdapter() {
    super("com.linecorp.game.network.android.service.ServerCommunicator", "members/com.linecorp.game.network.android.service.ServerCommunicator", false, ServerCommunicator.class);
  }
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    cacheManager = (Binding<CacheManager>)linker.requestBinding("com.linecorp.game.cache.android.CacheManager", ServerCommunicator.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(cacheManager);
  }
  @Override
  public ServerCommunicator get() {
      return new ServerCommunicator(cacheManager.get());
  }
}
