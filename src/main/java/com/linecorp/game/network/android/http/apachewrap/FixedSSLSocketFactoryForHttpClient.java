/*
 * A LayeredSocketFactory that forwards each socket operation to Apache's default SSLSocketFactory.
 * The one exception is layering TLS over an existing socket: before doing so, it writes the
 * requested host name into that socket's InetAddress through reflection. A shared instance is
 * exposed through getInstance, and that instance is what HttpClientImplApacheHttpClient registers
 * for the https scheme.
 */
package com.linecorp.game.network.android.http.apachewrap;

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

    protected final SSLSocketFactory delegate;

    private static volatile FixedSSLSocketFactoryForHttpClient singleton;

    /**
     * Creates the shared instance lazily on the first call; later calls return the same object.
     */
    public static FixedSSLSocketFactoryForHttpClient getInstance() {

        if (singleton == null) {
            singleton = new FixedSSLSocketFactoryForHttpClient();
        }

        return singleton;
    }


    public FixedSSLSocketFactoryForHttpClient() {
        super();
        this.delegate = SSLSocketFactory.getSocketFactory();
    }


    @Override
    public Socket createSocket() throws IOException {
        return this.delegate.createSocket();
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress inetAddress, int localPort, HttpParams httpParams) throws IOException, UnknownHostException, ConnectTimeoutException {
        return this.delegate.connectSocket(socket, host, port, inetAddress, localPort, httpParams);
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return this.delegate.isSecure(socket);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // The host name is written before delegating, so the delegate sees the updated InetAddress
        // when it layers TLS on the already connected socket.
        injectHostname(socket, host);
        return this.delegate.createSocket(socket, host, port, autoClose);
    }

    // Writes the requested host name into the socket's InetAddress via reflection; failures are ignored.
    protected void injectHostname(Socket socket, String host) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception ignored) {}
    }


}
