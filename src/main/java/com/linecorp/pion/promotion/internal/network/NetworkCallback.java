package com.linecorp.pion.promotion.internal.network;

/** The marketing tracking SDK's NetworkCallback, as the promotion SDK names it. */
public interface NetworkCallback<T> extends com.linecorp.games.MarketingTrackingSDK.internal.network.NetworkCallback<T> {
}
