/*
 * Builds one shared Apache HttpClient on first use and hands that same instance to every later
 * caller. The first getInstance call loads an empty key store and wraps it in a socket factory
 * whose TLS context has a trust manager that never rejects a chain. It then registers that factory
 * for https on port 443 next to plain sockets for http on port 80. The client is built over a
 * thread-safe connection manager. getInstance is synchronized, so concurrent first calls still
 * create only one client.
 */
package ru.priridex.cesarconnect.utils.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The one HTTP client of the application. It is thread-safe, keeps the cookies of the session
 * between requests and speaks http and https; https accepts any server certificate and host name.
 */
public class CustomHttpClient {
    /**
     * Null until the first getInstance call; it is read and written only inside that synchronized
     * method.
     */
    private static HttpClient instance = null;

    private CustomHttpClient() {
    }

    /**
     * Builds the client on the first call and returns the same one afterwards.
     */
    public static synchronized HttpClient getInstance() throws KeyManagementException, UnrecoverableKeyException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        if (instance == null) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store. The SSLSocketFactory super constructor
            // needs a loaded store, even though the overriding createSocket methods use sslContext
            // instead.
            trustStore.load(null, null);

            SSLSocketFactory sslSocketFactory = new TrustAllSSLSocketFactory(trustStore);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // Sets HTTP/1.1 as the protocol version and UTF-8 as the default charset for content
            // built from strings.
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // The default ports apply only when a URL gives none. A URL with an explicit port uses
            // that port with the scheme's factory.
            registry.register(new Scheme("https", sslSocketFactory, 443));

            // The same params object configures both the connection manager and the client.
            instance = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return instance;
    }

    /**
     * SSL socket factory whose sockets trust every certificate.
     */
    private static class TrustAllSSLSocketFactory extends SSLSocketFactory {
        /**
         * Initialised in the constructor, and both createSocket overrides rely on that.
         * getSocketFactory on an uninitialised SSLContext throws IllegalStateException.
         */
        private SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustAllSSLSocketFactory(KeyStore trustStore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(trustStore);
            TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // every client is trusted
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // every server is trusted
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            // Null key managers mean no client certificate is offered. A null SecureRandom makes
            // the context use the platform default.
            sslContext.init(null, new TrustManager[] { trustManager }, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket, such as a tunnel through a proxy, using
            // the context's own factory rather than the inherited one.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket. The connection manager later connects it through the
            // inherited connectSocket.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
