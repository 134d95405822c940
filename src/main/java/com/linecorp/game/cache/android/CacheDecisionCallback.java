package com.linecorp.game.cache.android;

/**
 * Description : dynamic callback functor.
 * 
 * @param <V>
 *            the type of the value
 */
public interface CacheDecisionCallback<V> {
	boolean recv(final V v);
}
