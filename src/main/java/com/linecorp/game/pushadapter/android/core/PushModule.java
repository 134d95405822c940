package com.linecorp.game.pushadapter.android.core;

import android.content.Context;

import com.linecorp.game.pushadapter.android.service.Server;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the {@link PushAdapterCore} of the given push server, set up with its {@link Server}. (The provider
 * keeps the name that the committed PushModule$$ModuleAdapter calls.)
 */
@Module(injects = PushAdapterCore.class, library = true, complete = false)
public class PushModule {

    private final String serverUrl;
    private final int connectionTimeout;
    private final Context context;

    public PushModule(String serverUrl, int connectionTimeout, Context context) {
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.context = context;
    }

    @Provides
    @Singleton
    public PushAdapterCore providesPresentCore(Server server) {
        PushAdapterCore core = new PushAdapterCore(serverUrl, connectionTimeout, context);
        core.setServer(server);
        return core;
    }
}
