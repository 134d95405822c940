/*
 * Wraps Apache HttpClient's default SSLSocketFactory as a LayeredSocketFactory, passing plain
 * socket creation, connection and the isSecure check straight to that delegate. The one added step
 * is in layering: before the delegate wraps an existing socket in SSL, the requested host name is
 * written by reflection into the socket's remote InetAddress.
 */
package com.linecorp.common.android.scc.httpclient.apachehttpclientwrap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class FixedSSLSocketFactoryForHttpClient implements LayeredSocketFactory {
	private static volatile FixedSSLSocketFactoryForHttpClient singleton;
	protected final SSLSocketFactory delegate;

	public static FixedSSLSocketFactoryForHttpClient getInstance() {
		if (singleton == null) {
			singleton = new FixedSSLSocketFactoryForHttpClient();
		}
		return singleton;
	}

	public FixedSSLSocketFactoryForHttpClient() {
		delegate = SSLSocketFactory.getSocketFactory();
	}

	public Socket createSocket() throws IOException {
		return this.delegate.createSocket();
	}

	public Socket connectSocket(Socket paramSocket, String paramString,
			int paramInt1, InetAddress paramInetAddress, int paramInt2,
			HttpParams paramHttpParams) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		return this.delegate.connectSocket(paramSocket, paramString, paramInt1,
				paramInetAddress, paramInt2, paramHttpParams);
	}

	public boolean isSecure(Socket paramSocket)
			throws IllegalArgumentException {
		return this.delegate.isSecure(paramSocket);
	}

	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		// Must run before delegating so that the remote address the delegate sees already holds
		// the requested host name.
		injectHostname(socket, host);
		return delegate.createSocket(socket, host, port, autoClose);
	}

	protected void injectHostname(Socket socket, String host) {
		try {
			Field field = InetAddress.class.getDeclaredField("hostName");
			field.setAccessible(true);
			// Any failure here, including a missing field or a null remote address, is ignored and
			// layering still proceeds.
			field.set(socket.getInetAddress(), host);
		} catch (Exception ignored) {
		}
	}
}
