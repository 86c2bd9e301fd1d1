/*
 * Supplies the TLS pieces that HttpDownloader installs on both of its OkHttp clients: a socket
 * factory from an SSLContext initialised with the platform's default trust managers and a new
 * SecureRandom, and the platform default hostname verifier. Each call builds a new SSLContext, and
 * checked failures are rethrown unchecked, so an error surfaces while the HttpDownloader
 * constructor runs.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            // The protocol name comes from decodeString; if the platform lacks it, getInstance
            // throws NoSuchAlgorithmException, which the catch below rethrows as a
            // RuntimeException.
            SSLContext sslContext = SSLContext.getInstance(decodeString("").intern());
            // A null key manager array means no client certificate is offered.
            sslContext.init(null, createTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public static HostnameVerifier createHostnameVerifier() {
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return hostnameVerifier;
    }

    // Trust managers backed by the platform's default trust store
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted CA certificates.
        factory.init((KeyStore) null);
        TrustManager[] trustManagers = factory.getTrustManagers();

        return trustManagers;
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int c = chars[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x59DAD));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x5A1A4C5C));
                    break;
                case 2:
                    sb.append((char) (c ^ 0xD5A8E54E));
                    break;
                default:
                    sb.append((char) (~c));
                    break;
            }
        }
        return sb.toString();
    }
}
