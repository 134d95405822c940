/*
 * Generic callback receiving either a typed result or an exception.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.network;

public interface NetworkCallback<T> {
    void onResult(T result);
    void onError(Exception error);
}
