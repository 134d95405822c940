/*
 * Wraps the Apache HttpClient default SSL socket factory as a layered socket factory, forwarding
 * every call to it unchanged except one: the layered createSocket first writes the requested host
 * name into the plain socket's InetAddress through reflection. getInstance hands out one shared
 * instance.
 */
package com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap;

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
    
    /**
     * The instance is created lazily on the first call, and later calls return that same object.
     */
    public static FixedSSLSocketFactoryForHttpClient getInstance() {
        if (singleton == null) {
            singleton = new FixedSSLSocketFactoryForHttpClient();
        }
        return singleton;
    }
    
    /**
     * The delegate is taken once, when the instance is built, from the library's default SSL
     * socket factory.
     */
    protected final SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();
    
    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }
    
    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        
        return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
        
    }
    
    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        return delegate.isSecure(sock);
    }
    
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        
        // The host name is injected before delegating, so the delegate wraps a socket whose
        // address already carries the requested name.
        injectHostname(socket, host);
        
        Socket sock = delegate.createSocket(socket, host, port, autoClose);
        
        return sock;
    }
    
    // Sets the host name on the socket's address via reflection so the delegate sees the requested host.
    protected void injectHostname(Socket socket, String host) {
        // Any failure here, such as a missing field or denied access, is caught and ignored, so
        // socket creation goes on with the address unchanged.
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception ignored) {
        }
    }
    
}
