package com.linecorp.game.network.android.http.domain;

/**
 * <p>A server answer that carries data.</p>
 */
public interface HasData<T> {
    T getData();
}
