package com.linecorp.game.commons.android;

import com.google.common.base.Predicate;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A predicate that keeps the value it is applied to in the given reference.
 */
public class LGSetRefOnApply<T> implements Predicate<T> {

    private final AtomicReference<T> ref;

    public LGSetRefOnApply(AtomicReference<T> ref) {
        this.ref = ref;
    }

    @Override
    public boolean apply(T t) {
        ref.set(t);
        return true;
    }
}
