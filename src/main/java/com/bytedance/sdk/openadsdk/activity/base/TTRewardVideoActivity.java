package com.bytedance.sdk.openadsdk.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.component.reward.RewardTopBar;
import com.bytedance.sdk.openadsdk.component.reward.RewardVideoController;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.multipro.aidl.callback.RewardVideoCallbackManager;
import com.bytedance.sdk.openadsdk.utils.JsonFilter;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * The rewarded video screen: the ad's view with its video, the top bar (seconds left, sound, dislike, skip/close)
 * and the ad's bar. It tells the app's listener what happens: directly, or through the listener relay under the
 * key the intent carries (the SDK in several processes).
 */
public class TTRewardVideoActivity extends TTBaseVideoActivity {
    public static final String EXTRA_REWARD_NAME = "reward_name";
    public static final String EXTRA_REWARD_AMOUNT = "reward_amount";
    public static final String EXTRA_MEDIA_EXTRA = "media_extra";
    public static final String EXTRA_LISTENER_KEY = "listener_key";

    /** Events sent through the listener relay. */
    public static final String EV_SHOW = "onAdShow";
    public static final String EV_CLICK = "onAdVideoBarClick";
    public static final String EV_CLOSE = "onAdClose";
    public static final String EV_COMPLETE = "onVideoComplete";
    public static final String EV_REWARD = "onRewardVerify";
    public static final String EV_SKIP = "onSkippedVideo";

    private static final String TAG = "rewarded_video";
    /** The second of video at which the ad's bar shows. */
    private static final int BAR_SECOND = 3;

    private static AdMaterial pendingAd;
    private static TTRewardVideoAd.RewardAdInteractionListener pendingListener;

    public AdMaterial s;
    public Context e;
    public FrameLayout o;
    public RewardTopBar c;
    /** The ad's bar (title, download state). */
    public TextView d;
    /** The shade behind the top bar. */
    public View aw;
    public RewardVideoController D;
    /** 300: the video has not answered in time. */
    public Handler I;
    public TTRewardVideoAd.RewardAdInteractionListener bb;
    public String af;
    /** Muted. */
    public boolean P;
    /** Seconds left. */
    public int Q;
    /** Second at which the ad's bar shows (-1: it does not). */
    public int S = -1;
    /** The ad's code id. */
    public int T;
    /** The close button is up. */
    public final AtomicBoolean U = new AtomicBoolean(false);
    /** The skip button has been shown. */
    public final AtomicBoolean W = new AtomicBoolean(false);
    /** The screen is paused: the video stops at its next tick. */
    public final AtomicBoolean aa_2 = new AtomicBoolean(false);
    /** The ad's bar has been shown. */
    public final AtomicBoolean bc = new AtomicBoolean(false);
    /** The ad's view is ready. */
    public boolean aG;
    public int aK;
    /** When the video started and ended (seconds). */
    public int aZ;
    public int ba;
    /** Where the video plays from (ms). */
    public long w;
    /** The video's file when it is on disk already; z: it played from there. */
    public String x_2;
    public boolean z;

    private ProgressBar loading;
    private String listenerKey;
    private String rewardName;
    private int rewardAmount;

    /** The ad and (one process) the app's listener for the next screen to open. */
    public static void setPending(AdMaterial ad, TTRewardVideoAd.RewardAdInteractionListener listener) {
        pendingAd = ad;
        pendingListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e = this;
        s = pendingAd;
        bb = pendingListener;
        pendingAd = null;
        pendingListener = null;
        Intent intent = getIntent();
        rewardName = intent.getStringExtra(EXTRA_REWARD_NAME);
        rewardAmount = intent.getIntExtra(EXTRA_REWARD_AMOUNT, 0);
        listenerKey = intent.getStringExtra(EXTRA_LISTENER_KEY);
        af = intent.getStringExtra(EXTRA_MEDIA_EXTRA);
        if (s == null) {
            finish();
            return;
        }
        aK = s.getOrientation();
        I = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 300) {
                    Logger.debug(TAG, "video load timeout");
                    M();
                    t();
                }
            }
        };
        f();
    }

    /** Builds the screen's views. */
    public void f() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        o = new FrameLayout(this);
        root.addView(o, new FrameLayout.LayoutParams(-1, -1));
        aw = new View(this);
        aw.setBackgroundColor(0x33000000);
        root.addView(aw, new FrameLayout.LayoutParams(-1, JsonFilter.dpToPxInt(this, 48), Gravity.TOP));
        c = new RewardTopBar(this);
        root.addView(c, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        d = new TextView(this);
        d.setTextColor(Color.WHITE);
        d.setBackgroundColor(0xCC1565C0);
        d.setGravity(Gravity.CENTER);
        d.setVisibility(View.GONE);
        root.addView(d, new FrameLayout.LayoutParams(-1, JsonFilter.dpToPxInt(this, 56), Gravity.BOTTOM));
        loading = new ProgressBar(this);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
    }

    /** The top bar as the video starts: seconds and sound, the dislike when the ad has one, no skip yet. */
    public void m() {
        c.setShowSound(true);
        c.setShowDislike(s.isDislikeEnabled());
        c.setShowSkip(false);
        c.setSkipEnable(false);
    }

    /** The sound: on or off. */
    public void a(boolean mute) {
        P = mute;
        if (c.isMuted() != mute) {
            c.toggleSound();
        }
        if (D != null) {
            D.setMuted(mute);
        }
    }

    /** The top bar's buttons. */
    public void l() {
        c.setListener(new RewardTopBar.Listener() {
            @Override
            public void onSkip(View view) {
                L();
            }

            @Override
            public void onSound(View view) {
                a(!P);
            }

            @Override
            public void onDislike(View view) {
                TTDelegateActivity.showDislike(s);
            }
        });
    }

    /** The countdown starts at the video's length. */
    public void s() {
        Q = (int) K();
        c.setCountdownAndSkipText(String.valueOf(Q), null);
    }

    /** The ad's bar: its title; it shows a few seconds into the video. */
    public void k() {
        d.setText(s.getAdTitle());
        S = BAR_SECOND;
    }

    /** Reports an event of the screen under the tag. */
    public void a(String tag) {
        EventReporter.reportDefaultLabel(e, s, tag);
    }

    /** Reports an event of the screen under the tag, with its values. */
    public void a(String tag, Map<String, Object> values) {
        EventReporter.reportEventWithParams(e, s, tag, values);
    }

    /** The screen stays on while the video plays. */
    public void p() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The loading sign, while the ad's view renders. */
    public void d(boolean show) {
        JsonFilter.setVisibility(loading, show ? View.VISIBLE : View.GONE);
    }

    /** The ad's view is ready: the top bar shows. */
    public void h() {
        if (aG) {
            JsonFilter.setVisibility(c, View.VISIBLE);
        }
    }

    /** The video has answered: no loading sign. */
    public void M() {
        d(false);
    }

    /** The reward time is over, or the video cannot go on: the close button is up. */
    public void t() {
        if (U.getAndSet(true)) {
            return;
        }
        c.setShowSkip(true);
        c.setSkipEnable(true);
        c.setCountdownAndSkipText(null, "关闭");
    }

    /** The video could not go on: close button when asked. */
    public void e(boolean showClose) {
        if (showClose) {
            t();
        }
    }

    /** The skip/close button: a skip before the end is told to the listener; the screen closes. */
    public void L() {
        if (!U.get()) {
            tell(EV_SKIP, TTRewardVideoAd.RewardAdInteractionListener::onSkippedVideo);
        }
        finish();
    }

    /** Seconds of video. */
    public double K() {
        return s.getHighlight() != null ? s.getHighlight().getDuration() : 0;
    }

    /** The video's progress: it goes on from here after a pause. */
    public void a(long position, long duration) {
        w = position;
    }

    /** The video has started: the ad is shown. */
    public void onVideoStarted() {
        tell(EV_SHOW, TTRewardVideoAd.RewardAdInteractionListener::onAdShow);
    }

    /** The ad's view wants the video (again): it plays on from where it was. */
    public void startVideo() {
        if (!u() && !v()) {
            a(w, false);
        }
    }

    /** The video played to its end: the listener hears of it, and the reward is verified. */
    public void W() {
        tell(EV_COMPLETE, TTRewardVideoAd.RewardAdInteractionListener::onVideoComplete);
        tell(EV_REWARD, listener -> listener.onRewardVerify(true, rewardAmount, rewardName, 0, ""));
    }

    /** The video has ended (done or failed): how long it played is reported. */
    public void T() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("duration", aZ > 0 && ba >= aZ ? ba - aZ : 0);
        a(TAG, values);
    }

    /** The ad's bar has shown: reported. */
    public void q() {
        a(TAG);
    }

    /** The ad was tapped. */
    public void a(View view, int x1, int y1, int x2, int y2) {
        tell(EV_CLICK, TTRewardVideoAd.RewardAdInteractionListener::onAdVideoBarClick);
    }

    /** The download state on the ad's bar. */
    public void c(String text) {
        d.setText(text);
    }

    /** Tells the app's listener of an event: through the listener relay when the intent names a key, else directly. */
    private void tell(String event, Consumer<TTRewardVideoAd.RewardAdInteractionListener> direct) {
        if (listenerKey != null) {
            e(event);
        } else if (bb != null) {
            direct.accept(bb);
        }
    }

    /** Sends an event to the app's listener through the listener relay. */
    public void e(String event) {
        try {
            RewardVideoCallbackManager.getInstance().executeRewardVideoCallback(listenerKey, event, true, rewardAmount, rewardName, 0, "");
        } catch (Throwable t) {
            Logger.error(TAG, "relay " + event, t);
        }
    }

    /** Plays the video from the position (ms); false when it cannot. */
    public boolean a(long startPosition, boolean isResume) {
        return false;
    }

    /** The video plays. */
    public boolean u() {
        return D != null && D.getMediaPlayerController() != null && D.getMediaPlayerController().isPlaying();
    }

    /** The video is paused. */
    public boolean v() {
        return D != null && D.getMediaPlayerController() != null && D.getMediaPlayerController().isPaused();
    }

    /** The video has not started. */
    public boolean w() {
        return D == null || !D.isStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        aa_2.set(false);
        if (v()) {
            D.onAdClickResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        aa_2.set(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (I != null) {
            I.removeCallbacksAndMessages(null);
        }
        if (D != null) {
            D.release();
            D = null;
        }
        if (s == null) {
            return;
        }
        tell(EV_CLOSE, TTRewardVideoAd.RewardAdInteractionListener::onAdClose);
    }
}
