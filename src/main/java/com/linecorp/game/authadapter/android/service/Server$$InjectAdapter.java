/*
 * Dagger binding that builds Server instances. attach looks up the ServerCommunicator binding
 * through the linker, getDependencies reports that binding to Dagger, and get builds a new Server
 * around the communicator it provides. attach must run before get, because network stays null
 * until then.
 */
package com.linecorp.game.authadapter.android.service;

import dagger.internal.Binding;
import dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@link Server} with its {@link ServerCommunicator} dependency.
 */
public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server> {
	private Binding<ServerCommunicator> network;

	public Server$$InjectAdapter() {
		// Passes false for the singleton flag, so Dagger does not cache the result and each get
		// builds a new Server.
		super("com.linecorp.game.authadapter.android.service.Server", "members/com.linecorp.game.authadapter.android.service.Server", false, Server.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(final Linker linker) {
		// Resolves the communicator binding by its class-name key, using this adapter's class
		// loader.
		network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator", Server.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
		// Declares the communicator as a provision dependency so Dagger links it before get is
		// called.
		getBindings.add(network);
	}

	@Override
	public Server get() {
		return new Server(network.get());
	}
}
