package com.linecorp.lgcore.ext;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.present.android.core.PresentCore;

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
public final class LGPresent$Module$$ModuleAdapter extends ModuleAdapter<LGPresent.Module>
{
    private static final String[] INJECTS = { "members/com.linecorp.lgcore.ext.LGPresent", };
    private static final Class<?>[] STATIC_INJECTIONS = {};
    private static final Class<?>[] INCLUDES = {};

    public LGPresent$Module$$ModuleAdapter() {
        super(LGPresent.Module.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, false /* complete */, true /* library */);
    }

    /** {@inheritDoc} */
    @Override
    public void getBindings(Map<String, Binding<?>> bindings, LGPresent.Module module) {
        bindings.put("com.linecorp.lgcore.ext.LGPresent", new ProvidesLGPresentProvidesAdapter(module));
    }

    @Override
    public LGPresent.Module newModule() {
        return new LGPresent.Module();
    }

    /**
     * A {@code Binding<LGPresent>} implementation which satisfies
     * Dagger's infrastructure requirements including:
     * <ul>
     * <li>Delegating to {@link LGPresent.Module#providesLGPresent}.
     * </ul>
     *
     * DO NOT EDIT THIS CLASS: IT IS GENERATED.
     */
    public static final class ProvidesLGPresentProvidesAdapter extends Binding<LGPresent>
        implements Provider<LGPresent>
    {
        private Binding<PresentCore> core;
        private final LGPresent.Module module;

        public ProvidesLGPresentProvidesAdapter(LGPresent.Module module) {
            super("com.linecorp.lgcore.ext.LGPresent", null, true, "com.linecorp.lgcore.ext.LGPresent.Module.providesLGPresent()");
            this.module = module;
            setLibrary(true);
        }

        /** {@inheritDoc} */
        @Override
        public void attach(Linker linker) {
            core = (Binding<PresentCore>) linker.requestBinding("com.linecorp.game.present.android.core.PresentCore", LGPresent.Module.class, getClass().getClassLoader());
        }

        /** {@inheritDoc} */
        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(core);
        }

        /** {@inheritDoc} */
        @Override
        public LGPresent get() {
            return module.providesLGPresent(core.get());
        }
    }
}
