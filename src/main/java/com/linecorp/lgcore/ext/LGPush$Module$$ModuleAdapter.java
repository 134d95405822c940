/*
 * Registers the one binding of LGPush.Module with Dagger 1. getBindings maps the LGPush key to a
 * provider adapter. The linker then calls attach to resolve the PushAdapterCore dependency, and
 * get passes that resolved core into LGPush.Module.providesLGPush. attach must run before get,
 * because the core field stays null until then.
 */
package com.linecorp.lgcore.ext;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Module adapter for {@link LGPush.Module}, registering the binding of its
 * {@code @Provides} method.
 */
public final class LGPush$Module$$ModuleAdapter extends ModuleAdapter<LGPush.Module> {
    /**
     * The members/ prefix marks a members-injection key for LGPush, the one type listed as
     * injectable by this module.
     */
    private static final String[] INJECTS = {"members/com.linecorp.lgcore.ext.LGPush"};
    private static final Class<?>[] STATIC_INJECTIONS = {};
    private static final Class<?>[] INCLUDES = {};

    public LGPush$Module$$ModuleAdapter() {
        // Arguments follow ModuleAdapter's order: module class, injectable keys, static
        // injections, overrides flag (false), includes, complete flag (false) and library flag
        // (true).
        super(LGPush.Module.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public LGPush.Module newModule() {
        return new LGPush.Module();
    }

    @Override
    public void getBindings(Map<String, Binding<?>> map, LGPush.Module object) {
        // The map key is LGPush's fully qualified name, the same key the adapter passes to
        // Binding, so requests for LGPush resolve to this provider.
        map.put("com.linecorp.lgcore.ext.LGPush", new ProvidesLGPushProvidesAdapter(object));
    }

    /**
     * Provides the {@code @Provides} method from {@link LGPush.Module}
     */
    public static final class ProvidesLGPushProvidesAdapter extends Binding<LGPush> implements Provider<LGPush> {
        private Binding<PushAdapterCore> core;
        private final LGPush.Module module;

        public ProvidesLGPushProvidesAdapter(LGPush.Module module) {
            // Null members key and a true singleton flag; the last string names the provider
            // method so linker errors can point at it.
            super("com.linecorp.lgcore.ext.LGPush", null, true,
                    "com.linecorp.lgcore.ext.LGPush.Module.providesLGPush()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Looks up PushAdapterCore in the graph by its class name, with the module class
            // reported as the requester.
            core = (Binding<PushAdapterCore>) linker.requestBinding("com.linecorp.game.pushadapter.android.core.PushAdapterCore",
                    LGPush.Module.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Reporting core lets graph validation see that LGPush depends on PushAdapterCore.
            getBindings.add(core);
        }

        @Override
        public LGPush get() {
            // Each call fetches a core from its binding and hands it to the module method; caching
            // of the result is left to the linker through the singleton flag.
            return module.providesLGPush(core.get());
        }
    }
}
