package com.linecorp.lgcore.ext;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<LGAuth>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated constructor {@link LGAuth#LGAuth}.
 * </ul>
 *
 * DO NOT EDIT THIS CLASS: IT IS GENERATED.
 */
public final class LGAuth$$InjectAdapter extends Binding<LGAuth>
    implements Provider<LGAuth>
{
    private Binding<AuthAdapterCore> core;

    public LGAuth$$InjectAdapter() {
        super("com.linecorp.lgcore.ext.LGAuth", "members/com.linecorp.lgcore.ext.LGAuth", false, LGAuth.class);
    }

    /** {@inheritDoc} */
    @Override
    public void attach(Linker linker) {
        core = (Binding<AuthAdapterCore>) linker.requestBinding("com.linecorp.game.authadapter.android.core.AuthAdapterCore", LGAuth.class, getClass().getClassLoader());
    }

    /** {@inheritDoc} */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(core);
    }

    /** {@inheritDoc} */
    @Override
    public LGAuth get() {
        LGAuth result = new LGAuth(core.get());
        return result;
    }

}
