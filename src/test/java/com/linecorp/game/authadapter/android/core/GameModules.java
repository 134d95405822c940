package com.linecorp.game.authadapter.android.core;

import android.content.Context;

import com.google.common.base.Predicates;
import com.linecorp.game.cache.android.CacheManagerModule;

import dagger.ObjectGraph;

import java.util.Date;

import stubserver.StubServer;

/**
 * Test support: the object graph of the game modules as LGCoreApplication builds it, against the stand-in server,
 * and a logged-in user verified through the auth module (which gives the game token the other modules need).
 */
public final class GameModules {

    public static final String PROXY_URL = "http://lgproxy.example:11000";

    private GameModules() {
    }

    public static ObjectGraph graph(Context context) {
        StubServer.start();
        return ObjectGraph.create(new CacheManagerModule(context));
    }

    public static AuthAdapterCore auth(Context context, String appId) {
        return graph(context).plus(new AuthModule(PROXY_URL, 10000, 3000, context, appId, "JP", "ja"))
            .get(AuthAdapterCore.class);
    }

    /** Logs the user in (as LoginConfigure stores it) and verifies it; returns the game token. */
    public static String login(AuthAdapterCore auth, String mid) {
        auth.setAuthInfo(mid, "at-" + mid, "rt-" + mid, new Date(System.currentTimeMillis() + 86400000L));
        auth.verify("device-" + mid, Predicates.alwaysTrue());
        return auth.getGameToken();
    }
}
