/*
 * Subclasses DefaultHttpClient only to take a connection manager and parameters, which it passes
 * unchanged to the parent constructor.
 */
package com.linecorp.game.network.android.http.apachewrap;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * <p>The Apache http client that {@link com.linecorp.game.network.android.http.HttpClientImplApacheHttpClient} sends
 * with.</p>
 */
public class HttpClientWrap extends DefaultHttpClient {
    public HttpClientWrap(ClientConnectionManager connectionManager, HttpParams params) {
        super(connectionManager, params);
    }
}
