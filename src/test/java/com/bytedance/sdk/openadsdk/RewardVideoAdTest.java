package com.bytedance.sdk.openadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.component.reward.view.FullRewardExpressView;
import com.bytedance.sdk.openadsdk.core.AdServerRule;
import com.bytedance.sdk.openadsdk.core.PreferenceHelper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The rewarded video ad: loaded from the ad server, shown on the SDK's rewarded video screen. The screen's video
 * player cannot be made (its layout name is hidden, BaseVideoController.java:441), so the video's countdown ticks and
 * the reward are not reached: the tests stop at the screen's start and its template render.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    @Rule
    public final AdServerRule log = new AdServerRule();
    private final MockWebServer adServer = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final TTRewardVideoAd.RewardAdInteractionListener recorder = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdVideoBarClick() { events.add("click"); }
        @Override public void onAdClose() { events.add("close"); }
        @Override public void onVideoComplete() { events.add("complete"); }
        @Override public void onVideoError() { events.add("error"); }
        @Override public void onRewardVerify(boolean verified, int amount, String name, int code, String msg) {
            events.add("reward " + verified + " " + amount + " " + name);
        }
        @Override public void onSkippedVideo() { events.add("skip"); }
    };

    @Before
    public void setUp() throws Exception {
        adServer.start(InetAddress.getLoopbackAddress(), 0);
        for (int i = 0; i < 5; i++) log.server.enqueue(new MockResponse().setBody("{}"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        adServer.shutdown();
        // the screen's events stored a counter under the hidden pref key "" that the next app start reads as a flag
        // (DatabaseCacheStore.java:191,196): the next test starts with fresh SDK prefs
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
    }

    /** Loads a rewarded ad through the SDK's loader (the server answering the body); null when the load fails. */
    private TTRewardVideoAd load(String body) throws Exception {
        adServer.enqueue(new MockResponse().setBody(body));
        TTRewardVideoAd[] loaded = new TTRewardVideoAd[1];
        new TTAdNativeImpl(activity, "51", adServer.url("").toString().replaceAll("/$", ""))
                .loadRewardVideoAd(new AdSlot.Builder().setCodeId("95").build(), new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        events.add("load error " + code);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        loaded[0] = ad;
                    }
                });
        await(() -> loaded[0] != null || !events.isEmpty());
        assertEquals("reward", adServer.takeRequest().getRequestUrl().queryParameter("type"));
        return loaded[0];
    }

    /** Shows a loaded rewarded ad as an app does and opens the screen it starts. */
    private ActivityController<TTRewardExpressVideoActivity> show() throws Exception {
        TTRewardVideoAd ad = load("{\"code\":0,\"ads\":[{\"id\":\"r1\",\"title\":\"Watch and win\","
                + "\"interaction_type\":3,\"video_url\":\"" + adServer.url("/v.mp4") + "\",\"video_duration\":5,"
                + "\"reward_name\":\"coins\",\"reward_amount\":10}]}");
        ad.setRewardAdInteractionListener(recorder);
        ad.showRewardVideoAd(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TTRewardExpressVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("coins", started.getStringExtra(TTRewardVideoActivity.EXTRA_REWARD_NAME));
        assertEquals(10, started.getIntExtra(TTRewardVideoActivity.EXTRA_REWARD_AMOUNT, 0));
        return Robolectric.buildActivity(TTRewardExpressVideoActivity.class, started).setup();
    }

    /** The screen opens with the ad: the countdown at the video's length, the template view in the screen, rendered. */
    @Test
    public void showOpensTheRewardScreenWithTheCountdown() throws Exception {
        TTRewardExpressVideoActivity screen = show().get();
        assertEquals("Watch and win", screen.adMaterial.getAdTitle());
        assertSame(recorder, screen.interactionListener);
        assertEquals("5", ((TextView) screen.topBar.getChildAt(0)).getText().toString());
        FullRewardExpressView view = screen.expressView;
        assertNotNull(view);
        assertSame(screen.adFrame, view.getParent());

        await(() -> view.getShowReportFlag());
        assertEquals(View.VISIBLE, screen.adBar.getVisibility()); // rendered: the controls show, and the video is asked for
        assertTrue(screen.adViewReady);
    }

    /** Closed before the video's end: the listener hears the close, and there is no reward. */
    @Test
    public void closingBeforeTheEndGivesNoReward() throws Exception {
        ActivityController<TTRewardExpressVideoActivity> screen = show();
        screen.pause().stop().destroy();
        assertEquals(List.of("close"), events);
    }

    /** No ad from the server: the loader's listener hears the server's code, and there is no ad to show. */
    @Test
    public void noAdIsAnError() throws Exception {
        assertNull(load("{\"code\":20001,\"message\":\"no ad\"}"));
        assertEquals(List.of("load error 20001"), events);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
