/*
 * One end-to-end test of the video cache. It starts a local mock server as the video host,
 * enqueues a cache request for its URL, then checks that a disk cache was set up, that the proxy
 * port accepts connections, and that the proxy URL embeds the encoded source URL. It then
 * registers that proxy URL with Robolectric's media player shadow and starts a
 * MediaPlayerController given only the source URL, expecting the player to be pointed at the proxy
 * URL.
 */
package com.bytedance.sdk.openadsdk.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.video.model.VideoCacheInfo;
import com.bytedance.sdk.openadsdk.core.video.player.MediaPlayerController;
import com.bytedance.sdk.openadsdk.proxy.SdkConfig;
import com.bytedance.sdk.openadsdk.utils.WeakHandler;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheManagerTest {
    /** A preload sets up the disk cache and the loopback proxy, and the ad video then plays from the proxy's URL.
     *  (The preload itself stops in the cache worker at NetworkUtils.isHttpUrl, VideoCacheManager.java:328: NetworkUtils'
     *  charset is hidden, so the class can't initialise; the proxy's request parsing stops the same way.) */
    @Test
    public void preloadStartsCacheAndProxyAndVideoPlaysThroughProxy() throws Exception {
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MockWebServer videoHost = new MockWebServer();
        videoHost.start();
        String url = videoHost.url("/ad.mp4").toString();
        VideoCacheRequest request = new VideoCacheRequest().setUrl(url).setSizeLimit(1000);

        // enqueue returns true and, as the next assertion shows, sets up the disk cache held in
        // SdkConfig on the way.
        assertTrue(VideoCacheManager.getInstance().enqueue(request));
        assertNotNull(SdkConfig.getDiskCache());
        int port = ProxyServer.getInstance().getPort();
        // Connecting a plain socket shows the proxy listens on loopback; try-with-resources closes
        // the socket again.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            assertTrue(socket.isConnected());
        }
        String proxyUrl = VideoCacheManager.getInstance().buildProxyUrl(request);
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:" + port + "/"));
        assertTrue(proxyUrl.contains(Uri.encode(url)));

        // The player shadow needs media info registered for a data source before it can prepare
        // it; MediaInfo(1000, 0) is a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<Integer> whats = new ArrayList<>();
        // The handler's callback collects the what code of every message the controller sends.
        MediaPlayerController player = new MediaPlayerController(new WeakHandler(msg -> whats.add(msg.what)));
        VideoCacheInfo source = new VideoCacheInfo();
        // Only cacheKey is set, to the source URL; the assertion below expects the controller to
        // swap in the proxy URL itself.
        source.cacheKey = url;
        player.setDataSource(source);
        player.start(true, 0L, true);
        // Idling the main looper runs the work posted there, the player's preparation and the
        // handler's messages among it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(proxyUrl), shadowOf(player.getMediaPlayer()).getDataSource());
        assertTrue(whats.contains(305));
        videoHost.shutdown();
    }
}
