/*
 * Installs a process-wide proxy selector that sends connections to one configured host and port
 * directly, with no proxy, and hands every other URI to the selector that was the default before
 * installation. Objects are created only through install, and connection failures are also
 * forwarded to that earlier selector.
 */
package com.bytedance.sdk.openadsdk.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class HostProxySelector extends ProxySelector {

    private static final List<Proxy> noProxyList = Collections.singletonList(Proxy.NO_PROXY);

    /**
     * This is captured in the constructor, which install runs before setDefault, so it holds the
     * previous default and not this selector.
     */
    private final ProxySelector defaultSelector = ProxySelector.getDefault();

    private final String proxyHost;

    private final int proxyPort;

    private HostProxySelector(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public static void install(String host, int port) {
        ProxySelector.setDefault(new HostProxySelector(host, port));
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException(xorDecode("").intern());
        }
        // URI.getPort returns -1 when no port is written, so a URI without an explicit port never
        // matches a positive proxyPort; a URI with no host yields null, which equalsIgnoreCase
        // rejects.
        if (proxyHost.equalsIgnoreCase(uri.getHost()) && proxyPort == uri.getPort()) {
            return noProxyList;
        }
        return defaultSelector.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        defaultSelector.connectFailed(uri, sa, ioe);
    }

    /**
     * Returns a string of the same length, transforming each char by its position modulo 4: three
     * positions are XORed with a constant and cut to 16 bits by the char cast, and the fourth is
     * bitwise inverted.
     */
    private static String xorDecode(String message) {
        StringBuilder sb = new StringBuilder();
        char[] chars = message.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3c675));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5848df01));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x10038209));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
