/*
 * Wraps the socket factory of a freshly initialized TLS SSLContext and forwards every call to it.
 * Each createSocket variant passes its socket through enableTLS, which adds TLSv1.2 to the
 * socket's enabled protocols when it is missing. Cipher suite lists come straight from the
 * delegate.
 */
package com.tellelin.android.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that enables TLS 1.2 on every socket it creates, for devices where it is
 * off by default.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private static final String TLS_V12 = "TLSv1.2";

    private final SSLSocketFactory delegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make the context use the platform's default key managers, trust managers
        // and random source, so certificate checks are the default ones.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; autoClose is passed through unchanged.
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Adds TLS 1.2 to the protocols enabled on an SSL socket.
     */
    private Socket enableTLS(Socket socket) {
        // A socket that is not an SSLSocket is returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // The list is copied into an ArrayList because Arrays.asList is fixed-size, and add
            // would throw UnsupportedOperationException.
            List<String> protocols = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
            // The other protocols stay enabled; for example, enabled {TLSv1} becomes {TLSv1,
            // TLSv1.2}.
            if (!protocols.contains(TLS_V12)) {
                protocols.add(TLS_V12);
                sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
            }
        }
        return socket;
    }
}
