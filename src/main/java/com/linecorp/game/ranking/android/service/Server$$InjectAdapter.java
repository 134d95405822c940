/*
 * Binding that lets the dependency graph create Server: attach looks up the ServerCommunicator
 * binding, getDependencies reports it for linking, and get passes that binding's instance to
 * Server's constructor, so attach must run before get or network is still null.
 */
package com.linecorp.game.ranking.android.service;

import dagger.internal.Binding;
import dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.Set;

import javax.inject.Provider;

public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server> {
  private Binding<ServerCommunicator> network;

  public Server$$InjectAdapter() {
    super("com.linecorp.game.ranking.android.service.Server", "members/com.linecorp.game.ranking.android.service.Server", false, Server.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator", Server.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(network);
  }

  @Override
  public Server get() {
    // No instance is kept here, so every call returns a new Server.
    return new Server(network.get());
  }

}
