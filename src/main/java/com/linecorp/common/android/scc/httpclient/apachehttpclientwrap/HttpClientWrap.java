/*
 * Subclasses Apache's DefaultHttpClient only to pass the given connection manager and parameters
 * through, and adds nothing else.
 */
package com.linecorp.common.android.scc.httpclient.apachehttpclientwrap;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The Apache HTTP client the old-Android path uses.
 */
public class HttpClientWrap extends DefaultHttpClient {
	public HttpClientWrap(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}
}
