package com.bytedance.sdk.openadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.cache.AdLoadThread;
import com.bytedance.sdk.openadsdk.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.cache.CacheStore;
import com.bytedance.sdk.openadsdk.cache.CacheWorker;
import com.bytedance.sdk.openadsdk.core.AdServerRule;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.ExpressDialog;
import com.bytedance.sdk.openadsdk.core.SdkService;
import com.bytedance.sdk.openadsdk.core.cache.ResourceCache;
import com.bytedance.sdk.openadsdk.core.interaction.ExpressInteractionAd;
import com.bytedance.sdk.openadsdk.core.interaction.ExpressVideoInteractionAd;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The SDK's interstitial: loaded from the ad server, rendered, shown in the activity, clicked, closed. */
@RunWith(RobolectricTestRunner.class)
public class ExpressInteractionAdTest {
    @Rule
    public final AdServerRule log = new AdServerRule();
    private final MockWebServer adServer = new MockWebServer();
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    /** An in-memory event store (the SDK's own keeps its flag and counter under one hidden preference key). */
    static class MemoryStore implements CacheStore<CacheEntry> {
        @Override public void setCounter(int count) { }
        @Override public List<CacheEntry> queryEvents(int count, String type) { return new ArrayList<>(); }
        @Override public void insert(CacheEntry item) { }
        @Override public void deleteAndReport(List<CacheEntry> events, int status, long time) { }
        @Override public void deleteAll(List<CacheEntry> events) { }
        @Override public int count() { return 0; }
        @Override public void reportMetrics(int type, long time) { }
        @Override public void setEnabled(boolean enabled) { }
        @Override public boolean isEnabled() { return false; }
    }

    private SdkService appEvents;
    private CacheWorker<CacheEntry> events;

    @Before
    public void setUp() throws Exception {
        adServer.start(InetAddress.getLoopbackAddress(), 0);
        for (int i = 0; i < 5; i++) log.server.enqueue(new MockResponse().setBody("{}"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's event upload (to the ad server's /log), over a store of this test's own
        appEvents = AppContextProvider.getEventManager();
        events = new CacheWorker<>(new MemoryStore(), AppContextProvider.getCacheProvider(),
                AdLoadThread.LoadConfig.defaultConfig(), () -> true);
        events.start();
        AppContextProvider.setEventManager(events);
    }

    @After
    public void tearDown() throws Exception {
        adServer.shutdown();
        for (int i = 0; i < 100 && !ResourceCache.getPendingKeys(ResourceCache.getInstance()).isEmpty(); i++) {
            Thread.sleep(50); // a zip download still open ends with the server
        }
        events.stop();
        AppContextProvider.setEventManager(appEvents);
    }

    /** Loads through the SDK's ad loader; the listener shows the ad once rendered, as the app's interstitial does. */
    private TTNativeExpressAd load(String adJson) throws Exception {
        adServer.enqueue(new MockResponse().setBody("{\"code\":0,\"ads\":[" + adJson + "]}"));
        TTNativeExpressAd[] loaded = new TTNativeExpressAd[1];
        AdSlot slot = new AdSlot.Builder().setCodeId("94").setExpressViewAcceptedSize(300, 300).build();
        new TTAdNativeImpl(activity, "51", adServer.url("").toString().replaceAll("/$", ""))
                .loadInteractionExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        loaded[0] = ads.get(0);
                        loaded[0].setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override public void onAdDismiss() { calls.add("dismiss"); }
                            @Override public void onAdClicked(View view, int type) { calls.add("click " + type); }
                            @Override public void onAdShow(View view, int type) { calls.add("show " + type); }
                            @Override public void onRenderFail(View view, String msg, int code) { calls.add("fail " + code); }
                            @Override public void onRenderSuccess(View view, float w, float h) {
                                calls.add("rendered " + w + "x" + h);
                                loaded[0].showInteractionExpressAd(activity);
                            }
                        });
                        loaded[0].render();
                    }

                    @Override
                    public void onError(int code, String message) {
                        calls.add("error " + code);
                    }
                });
        await(() -> !calls.isEmpty());
        return loaded[0];
    }

    /**
     * The ad renders (render success to the listener), shows in the activity's ExpressDialog (the show is reported),
     * and a click on it opens its landing page, is reported, and closes the dialog (the listener hears the dismiss).
     */
    @Test
    public void rendersShowsAndAClickOpensTheLandingPageAndIsReported() throws Exception {
        TTNativeExpressAd ad = load("{\"id\":\"a1\",\"interaction_type\":3,\"landing_url\":\"https://landing.example/a1\"}");
        assertTrue(ad instanceof ExpressInteractionAd && !(ad instanceof ExpressVideoInteractionAd));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExpressDialog && dialog.isShowing());
        assertTrue(ad.getExpressAdView().isAttachedToWindow());
        await(() -> calls.contains("show 3"));
        RecordedRequest shown = log.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/log", shown.getPath());

        ad.getExpressAdView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("https://landing.example/a1", landing.getDataString());
        assertEquals("/log", log.server.takeRequest(5, TimeUnit.SECONDS).getPath()); // the click event's upload
        assertEquals(List.of("rendered 300.0x300.0", "show 3", "click 3", "dismiss"), calls);
    }

    /** A landing page that no installed app opens: the click is heard and dropped, the app goes on. */
    @Test
    public void clickWhenNoAppOpensTheLandingPageLeavesTheAppRunning() throws Exception {
        TTNativeExpressAd ad = load("{\"id\":\"a2\",\"interaction_type\":3,\"landing_url\":\"nosuchscheme://a2\"}");
        shadowOf(activity.getApplication()).checkActivities(true);
        ad.getExpressAdView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("click 3"));
    }

    /** An ad with a video is the video variant; its playable zip is fetched (preloaded) as the ad loads. */
    @Test
    public void videoAdIsTheVideoVariantAndItsPlayableZipIsFetched() throws Exception {
        TTNativeExpressAd ad = load("{\"id\":\"v1\",\"interaction_type\":3,\"video_url\":\"" + adServer.url("/v.mp4")
                + "\",\"playable_url\":\"" + adServer.url("/v.zip") + "\"}");
        assertTrue(ad instanceof ExpressVideoInteractionAd);
        adServer.takeRequest(); // the ad request
        assertEquals("/v.zip", adServer.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    /** A served download ad's click: after the confirm dialog the library fetches the ad's download URL under the ad's id. */
    @Test
    public void downloadAdsClickDownloadsItsServedUrl() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TTNativeExpressAd ad = load("{\"id\":\"4242\",\"interaction_type\":4,\"app_name\":\"Demo Game\",\"download_url\":\""
                + adServer.url("/demo.apk") + "\",\"package_name\":\"com.demo.game\"}");
        adServer.takeRequest(); // the ad request
        adServer.enqueue(new MockResponse().setBody("DEMO-APK"));
        List<String> downloads = new CopyOnWriteArrayList<>();
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override public void onIdle() { }
            @Override public void onDownloadActive(long total, long current, String file, String name) { }
            @Override public void onDownloadPaused(long total, long current, String file, String name) { }
            @Override public void onDownloadFailed(long total, long current, String file, String name) { downloads.add("failed"); }
            @Override public void onDownloadFinished(long total, String file, String name) { downloads.add(file + " " + name); }
            @Override public void onInstalled(String file, String name) { }
        });

        ad.getExpressAdView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Demo Game", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/demo.apk", adServer.takeRequest(10, TimeUnit.SECONDS).getPath());
        await(() -> !downloads.isEmpty()); // the library's task is the ad's (its id), so the ad's listener hears it
        assertEquals(List.of("com.demo.game.apk Demo Game"), downloads);
    }

    /** Runs the main looper (its clock moving on: the show check repeats each second) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
