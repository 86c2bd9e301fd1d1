package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.multipro.aidl.callback2.RewardAdListenerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoCallbackManagerTest {
    static class Recorder implements TTRewardVideoAd.RewardAdInteractionListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onAdShow() { calls.add("show"); }
        @Override public void onAdVideoBarClick() { calls.add("bar"); }
        @Override public void onAdClose() { calls.add("close"); }
        @Override public void onVideoComplete() { calls.add("complete"); }
        @Override public void onVideoError() { calls.add("error"); }
        @Override public void onRewardVerify(boolean v, int a, String n, int c, String m) { calls.add("reward"); }
        @Override public void onSkippedVideo() { calls.add("skip"); }
    }

    /**
     * An event relayed under a key reaches the listener registered there once, on the main thread. The event names
     * are hidden ("" at the callers and in the manager), so the first branch runs: the listener's first callback,
     * and the registration is used up.
     */
    @Test
    public void relayedEventReachesTheRegisteredListenerOnce() throws Exception {
        Recorder recorder = new Recorder();
        RewardVideoCallbackManager manager = RewardVideoCallbackManager.getInstance();
        manager.registerRewardVideoListener("ad-1", new RewardAdListenerStub(recorder));

        manager.executeRewardVideoCallback("ad-1", "", false, 0, null, 0, null);
        manager.executeRewardVideoCallback("ad-1", "", false, 0, null, 0, null);
        assertEquals(0, recorder.calls.size()); // posted to the main thread
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("show"), recorder.calls);
    }
}
