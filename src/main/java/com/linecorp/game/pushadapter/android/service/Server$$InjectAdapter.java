/*
 * Dagger binding that builds Server instances. attach asks the linker for the ServerCommunicator
 * binding, getDependencies reports that binding, and get constructs a Server from the binding's
 * current value. attach must run before get, because network stays null until attach is called.
 */
package com.linecorp.game.pushadapter.android.service;

import dagger.internal.Binding;
import dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.Set;

import javax.inject.Provider;

public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server> {
    private Binding<ServerCommunicator> network;

    public Server$$InjectAdapter() {
        // The false argument marks this binding as not a singleton, so each get call returns a new
        // Server.
        super("com.linecorp.game.pushadapter.android.service.Server", "members/com.linecorp.game.pushadapter.android.service.Server", false,
            Server.class);
    }

    @Override
    public void attach(final Linker linker) {
        this.network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator", Server.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> injectMembersBindings, final Set<Binding<?>> injectedBindings) {
        injectMembersBindings.add(this.network);
    }

    @Override
    public Server get() {
        return new Server(this.network.get());
    }
}
