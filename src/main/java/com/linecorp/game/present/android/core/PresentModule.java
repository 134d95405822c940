/*
 * Dagger module that keeps the proxy server settings given at construction and turns them, with an
 * injected Server, into one PresentCore per object graph. The provider is @Singleton and the
 * fields are final, so the settings are read once, when the core is first requested.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.present.android.service.Server;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the {@link PresentCore} of the given proxy server, set up with its {@link Server}.
 */
@Module(injects = PresentCore.class, library = true, complete = false)
public class PresentModule {

    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;

    public PresentModule(String serverUrl, int connectionTimeout, int asyncWaitTimeout, String appId,
            String countryCode, String acceptLanguage) {
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
    }

    @Provides
    @Singleton
    public PresentCore providesPresentCore(Server server) {
        // The arguments must follow PresentCore's constructor order. Several of them are Strings,
        // so swapping two would still compile and only show up as wrong values.
        PresentCore core = new PresentCore(serverUrl, connectionTimeout, asyncWaitTimeout, appId, countryCode,
                acceptLanguage);
        // The Server comes from another module of the graph, since this module is marked
        // incomplete. The core is wired to it before anyone receives the core.
        core.setServer(server);
        return core;
    }
}
