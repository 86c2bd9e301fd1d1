/*
 * Runs a loopback HTTP server on a free port, with an accept loop on the shared pool that hands
 * each player connection to a ServeTask. ServeTask parses the request into a video key, host list
 * and byte range. When the cache covers the start of the range, the response head comes from the
 * stored header entry and the cached bytes go out first; otherwise the head comes from the host's
 * reply. Relayed bytes are appended to the cache file only when they start exactly where the file
 * ends. preload fetches a video's leading bytes in the background and tracks each fetch by key so
 * that cancel can interrupt it.
 */
package com.bytedance.sdk.openadsdk.videocache;

import android.content.Context;

import com.bytedance.sdk.openadsdk.cache3.CacheEntry;
import com.bytedance.sdk.openadsdk.cache3.CacheManager;
import com.bytedance.sdk.openadsdk.network.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.proxy.HostProxySelector;
import com.bytedance.sdk.openadsdk.proxy.HostRotator;
import com.bytedance.sdk.openadsdk.proxy.ProxyConfig;
import com.bytedance.sdk.openadsdk.proxy.ProxyTask;
import com.bytedance.sdk.openadsdk.proxy.SdkConfig;
import com.bytedance.sdk.openadsdk.proxy.http.ConnectionInfo;
import com.bytedance.sdk.openadsdk.proxy.http.HttpResponse;
import com.bytedance.sdk.openadsdk.videocache.cache.CellMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The local video proxy: a loopback HTTP server the player fetches ad videos from. It answers a (range) request from
 * the disk cache as far as the cache holds the video, then from the video's hosts (tried in turn), keeping what it
 * relays; it also preloads the first bytes of a video into the cache.
 */
public class ProxyServer {
    private static final String LOOPBACK = "127.0.0.1";
    private static final ProxyServer instance = new ProxyServer();

    /**
     * An unbounded cached pool shared by the accept loop, every ServeTask and every preload.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The running preload for each video key; an entry leaves when its task completes or is
     * cancelled.
     */
    private final Map<String, Future<?>> preloads = new ConcurrentHashMap<String, Future<?>>();
    private volatile ServerSocket serverSocket;
    private volatile int connectTimeout = 10000;
    private volatile int readTimeout = 10000;
    private volatile int writeTimeout = 10000;
    private volatile int maxPreloadSize = Integer.MAX_VALUE;

    public static ProxyServer getInstance() {
        return instance;
    }

    /** Starts listening on loopback (once) and keeps the proxy's own address out of the system proxy. */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        // Port 0 lets the system pick a free port, and up to 16 pending connections queue before
        // accept.
        serverSocket = new ServerSocket(0, 16, InetAddress.getByName(LOOPBACK));
        HostProxySelector.install(LOOPBACK, serverSocket.getLocalPort());
        final ServerSocket server = serverSocket;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each accepted socket is served on its own pool thread, so a slow player does not
                // block new connections; an IOException from accept ends the loop.
                while (!server.isClosed()) {
                    try {
                        executor.execute(new ServeTask(server.accept()));
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    /** The port the proxy listens on; 0 while it is not running. */
    public int getPort() {
        // Reads the volatile field once, so the null check and getLocalPort use the same socket.
        ServerSocket server = serverSocket;
        return server == null ? 0 : server.getLocalPort();
    }

    public void setTimeouts(int connect, int read, int write) {
        connectTimeout = connect;
        readTimeout = read;
        writeTimeout = write;
    }

    public void setMaxPreloadSize(int size) {
        maxPreloadSize = size;
    }

    /** Caches the first size bytes of a video (key) from its hosts (urls), unless the cache holds them already. */
    public void preload(boolean force, final boolean forAlias, int size, final String key, final String... urls) {
        final CellMonitor cache = SdkConfig.getDiskCache();
        if (!SdkConfig.preloadEnabled || cache == null || key == null || urls == null || urls.length == 0) {
            return;
        }
        // For example, size 500000 with maxPreloadSize 300000 gives limit 300000, so the request
        // asks for bytes 0-299999.
        final int limit = Math.min(size, maxPreloadSize);
        final File file = cache.getFile(key);
        // Without force, a file that already holds at least limit bytes counts as cached; force
        // refetches and overwrites from offset 0.
        if (!force && file.length() >= limit) {
            return;
        }
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = openUpstream(Arrays.asList(urls), 0, limit - 1);
                    if (response != null) {
                        NetworkUtils.loadOrCreateCache(response, headerStore(), key, forAlias ? 1 : 0);
                        // Writes into the cache file from offset 0 with no player stream and stops
                        // at limit bytes, even if the host sends more.
                        copy(response.getBody(), null, file, 0, limit);
                        cache.onWritten(file);
                    }
                } catch (IOException ignored) {
                }
            }
        }, null) {
            @Override
            protected void done() {
                // The two-argument remove deletes the entry only while it still maps to this task,
                // so a newer preload that a later call stored under the same key stays tracked.
                preloads.remove(key, this);
            }
        };
        preloads.put(key, task);
        executor.execute(task);
    }

    public void cancel(String key) {
        // Removing the entry first leaves the task's own done() nothing to remove; a null key or a
        // finished preload does nothing.
        Future<?> task = key == null ? null : preloads.remove(key);
        if (task != null) {
            task.cancel(true);
        }
    }

    public void cancelAll() {
        for (String key : preloads.keySet()) {
            cancel(key);
        }
    }

    private static CacheManager headerStore() {
        Context context = SdkConfig.getContext();
        return CacheManager.getInstance(context);
    }

    /** The first host (in HostRotator's order) that answers the range well; null when none does. */
    private HttpResponse openUpstream(List<String> urls, int from, int to) {
        HostRotator rotator = new HostRotator(urls);
        while (rotator.hasNext()) {
            HostRotator.HostCandidate candidate = rotator.next();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(candidate.host).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                Map<String, String> headers = new HashMap<String, String>();
                String range = NetworkUtils.formatRangeHeader(from, to);
                if (range != null) {
                    headers.put("Range", range);
                    connection.setRequestProperty("Range", range);
                }
                HttpResponse response = new HttpResponse(connection, new ConnectionInfo(candidate.host, headers));
                // A null result from validateResponse means the reply is accepted; the second
                // argument tells it whether the range starts past byte 0.
                if (NetworkUtils.validateResponse(response, from > 0, true) == null) {
                    return response;
                }
                // A rejected reply marks the host failed and closes its connection before the next
                // host is tried.
                candidate.markFailed();
                connection.disconnect();
            } catch (IOException e) {
                candidate.markFailed();
            }
        }
        return null;
    }

    /** Copies up to count bytes of in to out (if any) and into file at offset (if any); the number copied. */
    private static int copy(InputStream in, OutputStream out, File file, long offset, int count) throws IOException {
        if (in == null) {
            return 0;
        }
        RandomAccessFile target = null;
        int copied = 0;
        try {
            if (file != null) {
                target = new RandomAccessFile(file, "rw");
                target.seek(offset);
            }
            byte[] buffer = new byte[8192];
            int n;
            // Each read asks for at most the bytes still owed; for count 20000 the reads ask for
            // 8192, 8192, then 3616.
            while (copied < count && (n = in.read(buffer, 0, Math.min(buffer.length, count - copied))) != -1) {
                if (out != null) {
                    out.write(buffer, 0, n);
                }
                if (target != null) {
                    target.write(buffer, 0, n);
                }
                copied += n;
            }
        } finally {
            // The source and the file are closed even when a write fails; out stays open for the
            // caller.
            NetworkUtils.closeQuietly(in);
            NetworkUtils.closeQuietly(target);
        }
        return copied;
    }

    /** One player request: answered from the cache as far as it goes, the rest from the video's hosts. */
    private class ServeTask implements ProxyTask {
        private final Socket socket;

        ServeTask(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                // Bounds each blocking read from the player socket, including the request parse.
                socket.setSoTimeout(writeTimeout);
                ProxyConfig config = ProxyConfig.parse(socket.getInputStream());
                // buildUrl's two named values (schema, file key) come back as the rules' host and port
                String key = config.summary.port;
                List<String> urls = config.summary.fallbacks;
                // A negative start becomes 0, and a non-positive end becomes Integer.MAX_VALUE -
                // 1, the marker for an open range, which openUpstream receives as -1.
                int from = Math.max(config.summary.minRate, 0);
                int to = config.summary.maxRate > 0 ? config.summary.maxRate : Integer.MAX_VALUE - 1;
                OutputStream out = socket.getOutputStream();
                CellMonitor cache = SdkConfig.getDiskCache();
                File file = cache == null ? null : cache.getFile(key);
                CacheEntry header = headerStore().getEntry(key, config.summary.mode);
                // The cache answers only when both the file and the stored header exist and the
                // file holds bytes past from.
                if (file != null && header != null && file.length() > from) {
                    out.write(NetworkUtils.buildCacheResponseString(header, from).getBytes(NetworkUtils.charset));
                    // The last byte served from disk is the smallest of to, the file's last byte
                    // and header.timestamp - 1; for an open range, a 1000-byte file and timestamp
                    // 5000, end is 999.
                    int end = (int) Math.min(to, Math.min(file.length(), header.timestamp) - 1);
                    InputStream cached = new FileInputStream(file);
                    // Positions the file stream at from; with from 200 and end 999, 800 bytes go
                    // to the player.
                    cached.skip(from);
                    copy(cached, out, null, 0, end - from + 1);
                    from = end + 1;
                    // Stops once the requested range is served or from reaches header.timestamp;
                    // in the example, from becomes 1000, which is below 5000, so the rest is
                    // fetched.
                    if (from > to || from >= header.timestamp) {
                        return;
                    }
                    HttpResponse rest = openUpstream(urls, from, to == Integer.MAX_VALUE - 1 ? -1 : to);
                    if (rest != null) {
                        // The rest is written to the file only when the file still ends at from,
                        // which keeps it contiguous; otherwise it goes to the player only.
                        copy(rest.getBody(), out, file.length() == from ? file : null, from, to - from + 1);
                    }
                    return;
                }
                HttpResponse response = openUpstream(urls, from, to == Integer.MAX_VALUE - 1 ? -1 : to);
                if (response == null) {
                    return;
                }
                if (header == null) {
                    NetworkUtils.loadOrCreateCache(response, headerStore(), key, config.summary.mode);
                }
                out.write(NetworkUtils.buildRequestString(response, from).getBytes(NetworkUtils.charset));
                // Only a file that ends exactly at from can take these bytes without a gap or an
                // overwrite; for example, a request from 0 extends an empty or absent file.
                boolean extendsCache = file != null && file.length() == from;
                copy(response.getBody(), out, extendsCache ? file : null, from, to - from + 1);
                if (extendsCache) {
                    cache.onWritten(file);
                }
            } catch (Exception ignored) {
            } finally {
                NetworkUtils.closeQuietly(socket);
            }
        }
    }
}
