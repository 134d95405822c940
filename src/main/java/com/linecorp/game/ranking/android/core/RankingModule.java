/*
 * Dagger module holding the ranking server settings, including the user id and access token, fixed
 * at construction. Its @Singleton provider builds one RankingCore from them and attaches the
 * Server supplied by another module of the graph.
 */
package com.linecorp.game.ranking.android.core;

import com.linecorp.game.ranking.android.service.Server;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the {@link RankingCore} of the given proxy server, set up with its {@link Server}. (The provider keeps
 * the name that the committed RankingModule$$ModuleAdapter calls.)
 */
@Module(injects = RankingCore.class, library = true, complete = false)
public class RankingModule {

    private final String serverUrl;
    private final int connectionTimeout;
    private final int asyncWaitTimeout;
    private final String userId;
    /**
     * Kept final and used only when the singleton core is first built. A different token therefore
     * needs a new module and graph.
     */
    private final String accessToken;
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;

    public RankingModule(String serverUrl, int connectionTimeout, int asyncWaitTimeout, String userId,
            String accessToken, String appId, String countryCode, String acceptLanguage) {
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.asyncWaitTimeout = asyncWaitTimeout;
        this.userId = userId;
        this.accessToken = accessToken;
        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
    }

    @Provides
    @Singleton
    public RankingCore providesPresentCore(Server server) {
        // The order must match RankingCore's constructor, with userId and accessToken between
        // asyncWaitTimeout and appId. Swapping two String arguments compiles silently.
        RankingCore core = new RankingCore(serverUrl, connectionTimeout, asyncWaitTimeout, userId, accessToken, appId,
                countryCode, acceptLanguage);
        // Set before the core is returned, so no caller ever sees a core without its Server.
        core.setServer(server);
        return core;
    }
}
