package com.linecorp.lgcore.ext;

import com.google.common.base.Predicate;

/**
 * A request's acceptance check of its answer, with the game token the request is sent with.
 */
abstract class PredicateAndGameToken<V> {

    public abstract Predicate<V> predicate();

    public abstract String gameToken();

    static <V> PredicateAndGameToken<V> create(Predicate<V> predicate, String gameToken) {
        return new AutoValue_PredicateAndGameToken<V>(predicate, gameToken);
    }
}
