package com.linecorp.lgcore;

/**
 * Listeners provided by library users who would like to retrieve the response from
 * some operations.
 *
 * @param <V> return type
 */
public interface Callback<V> {

    /**
     * Called when something happens.
     *
     * @param v returned value
     */
    void call(V v);
}
