package com.linecorp.game.cache.android;

public interface CacheManager {
	public <T> T readLocalCachingData(final String name, final Class<T> classOfT);

	public <T> void writeLocalCachingData(final String name, final T value);

	/**
	 * waits until pending writes have reached the next safe point.
	 * 
	 * @throws InterruptedException
	 */
	public void sync() throws InterruptedException;

	public void setCacheLifeTimeInterval(long intervalTime_s);

	public void clearExpiredCache();

	public void clearCacheAll();
}
