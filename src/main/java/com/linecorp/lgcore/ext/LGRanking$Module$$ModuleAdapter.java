/*
 * Registers the one binding of LGRanking.Module with Dagger 1. getBindings maps the LGRanking key
 * to a provider adapter. The linker calls attach to resolve RankingCore, and get then feeds that
 * core to LGRanking.Module.providesLGRanking. attach has to happen first, since core is null until
 * it runs.
 */
package com.linecorp.lgcore.ext;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.ranking.android.core.RankingCore;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Module adapter for {@link LGRanking.Module}, registering the binding of its
 * {@code @Provides} method.
 */
public final class LGRanking$Module$$ModuleAdapter extends ModuleAdapter<LGRanking.Module> {
    /**
     * Members-injection key for LGRanking, matching injects = LGRanking.class on the module
     * annotation.
     */
    private static final String[] INJECTS = {"members/com.linecorp.lgcore.ext.LGRanking"};
    private static final Class<?>[] STATIC_INJECTIONS = {};
    private static final Class<?>[] INCLUDES = {};

    public LGRanking$Module$$ModuleAdapter() {
        // The false complete flag and true library flag mirror complete = false and library = true
        // on LGRanking.Module.
        super(LGRanking.Module.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public LGRanking.Module newModule() {
        return new LGRanking.Module();
    }

    @Override
    public void getBindings(Map<String, Binding<?>> map, LGRanking.Module object) {
        // Keyed by LGRanking's fully qualified name, so any request for LGRanking is served by
        // this adapter.
        map.put("com.linecorp.lgcore.ext.LGRanking", new ProvidesLGRankingProvidesAdapter(object));
    }

    /**
     * Provides the {@code @Provides} method from {@link LGRanking.Module}
     */
    public static final class ProvidesLGRankingProvidesAdapter extends Binding<LGRanking> implements Provider<LGRanking> {
        private Binding<RankingCore> core;
        private final LGRanking.Module module;

        public ProvidesLGRankingProvidesAdapter(LGRanking.Module module) {
            // No members key, singleton true; the trailing string names providesLGRanking for
            // error messages.
            super("com.linecorp.lgcore.ext.LGRanking", null, true,
                    "com.linecorp.lgcore.ext.LGRanking.Module.providesLGRanking()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Requests the RankingCore binding by class name, naming the module class as the
            // requester.
            core = (Binding<RankingCore>) linker.requestBinding("com.linecorp.game.ranking.android.core.RankingCore",
                    LGRanking.Module.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Declares the RankingCore dependency so the graph can be validated before get is
            // called.
            getBindings.add(core);
        }

        @Override
        public LGRanking get() {
            // Resolves a RankingCore from its binding on each call and passes it to the module's
            // provider method.
            return module.providesLGRanking(core.get());
        }
    }
}
