package com.linecorp.lgcore.ext;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code ModuleAdapter} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>A concrete instance of the {@code module}.
 * <li>Bindings for abstract methods annotated with
 *     {@code @Provides} declared by the {@code module}.
 * <li>Bindings for concrete methods annotated with
 *     {@code @Provides} declared by the {@code module}.
 * <li>Bindings for concrete public, package public &amp; protected constructors
 *     annotated with {@link javax.inject.Inject @Inject}.
 * </ul>
 *
 * DO NOT EDIT THIS CLASS: IT IS GENERATED.
 */
public final class LGAuth$Module$$ModuleAdapter extends ModuleAdapter<LGAuth.Module>
{
    private static final String[] INJECTS = { "members/com.linecorp.lgcore.ext.LGAuth", };
    private static final Class<?>[] STATIC_INJECTIONS = {};
    private static final Class<?>[] INCLUDES = {};

    public LGAuth$Module$$ModuleAdapter() {
        super(LGAuth.Module.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, false /* complete */, true /* library */);
    }

    /** {@inheritDoc} */
    @Override
    public void getBindings(Map<String, Binding<?>> bindings, LGAuth.Module module) {
        bindings.put("com.linecorp.lgcore.ext.LGAuth", new ProvidesLGAuthProvidesAdapter(module));
    }

    @Override
    public LGAuth.Module newModule() {
        return new LGAuth.Module();
    }

    /**
     * A {@code Binding<LGAuth>} implementation which satisfies
     * Dagger's infrastructure requirements including:
     * <ul>
     * <li>Delegating to {@link LGAuth.Module#providesLGAuth}.
     * </ul>
     *
     * DO NOT EDIT THIS CLASS: IT IS GENERATED.
     */
    public static final class ProvidesLGAuthProvidesAdapter extends Binding<LGAuth>
        implements Provider<LGAuth>
    {
        private Binding<AuthAdapterCore> core;
        private final LGAuth.Module module;

        public ProvidesLGAuthProvidesAdapter(LGAuth.Module module) {
            super("com.linecorp.lgcore.ext.LGAuth", null, true, "com.linecorp.lgcore.ext.LGAuth.Module.providesLGAuth()");
            this.module = module;
            setLibrary(true);
        }

        /** {@inheritDoc} */
        @Override
        public void attach(Linker linker) {
            core = (Binding<AuthAdapterCore>) linker.requestBinding("com.linecorp.game.authadapter.android.core.AuthAdapterCore", LGAuth.Module.class, getClass().getClassLoader());
        }

        /** {@inheritDoc} */
        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(core);
        }

        /** {@inheritDoc} */
        @Override
        public LGAuth get() {
            return module.providesLGAuth(core.get());
        }
    }
}
