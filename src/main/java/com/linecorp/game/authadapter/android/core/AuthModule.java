/*
 * Dagger module that builds the single AuthAdapterCore of the graph from the settings given to its
 * constructor and the injected Server. @Singleton makes the core once per object graph. The
 * setting complete=false lets another module supply Server, and library=true keeps Dagger from
 * flagging the provider when nothing in the graph uses it.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;

import com.linecorp.game.authadapter.android.service.Server;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the {@link AuthAdapterCore} of the given proxy server, set up with its {@link Server}.
 */
@Module(injects = AuthAdapterCore.class, library = true, complete = false)
public class AuthModule {

    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;
    private final Context context;
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;

    public AuthModule(String serverUrl, int connectionTimeout, int asyncWaitTimeout, Context context, String appId,
            String countryCode, String acceptLanguage) {
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.context = context;
        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
    }

    @Provides
    @Singleton
    public AuthAdapterCore providesAuthAdapterCore(Server server) {
        AuthAdapterCore core = new AuthAdapterCore(serverUrl, connectionTimeout, asyncWaitTimeout, context, appId,
                countryCode, acceptLanguage);
        // The server is set after construction, so the core's constructor runs without a Server.
        core.setServer(server);
        return core;
    }
}
