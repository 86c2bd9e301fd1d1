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

    public AdMaterial adMaterial;
    public Context context;
    public FrameLayout adFrame;
    public RewardTopBar topBar;
    /** The ad's bar (title, download state). */
    public TextView adBar;
    /** The shade behind the top bar. */
    public View topBarShade;
    public RewardVideoController videoController;
    /** 300: the video has not answered in time. */
    public Handler timeoutHandler;
    public TTRewardVideoAd.RewardAdInteractionListener interactionListener;
    public String mediaExtra;
    /** Muted. */
    public boolean muted;
    /** Seconds left. */
    public int secondsLeft;
    /** Second at which the ad's bar shows (-1: it does not). */
    public int adBarSecond = -1;
    /** The ad's code id. */
    public int codeId;
    /** The close button is up. */
    public final AtomicBoolean closeShown = new AtomicBoolean(false);
    /** The skip button has been shown. */
    public final AtomicBoolean skipShown = new AtomicBoolean(false);
    /** The screen is paused: the video stops at its next tick. */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /** The ad's bar has been shown. */
    public final AtomicBoolean adBarShown = new AtomicBoolean(false);
    /** The ad's view is ready. */
    public boolean adViewReady;
    public int orientation;
    /** When the video started and ended (seconds). */
    public int videoStartSecond;
    public int videoEndSecond;
    /** Where the video plays from (ms). */
    public long resumePosition;
    /** The video's file when it is on disk already; playedFromCache: it played from there. */
    public String cachedVideoPath;
    public boolean playedFromCache;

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
        context = this;
        adMaterial = pendingAd;
        interactionListener = pendingListener;
        pendingAd = null;
        pendingListener = null;
        Intent intent = getIntent();
        rewardName = intent.getStringExtra(EXTRA_REWARD_NAME);
        rewardAmount = intent.getIntExtra(EXTRA_REWARD_AMOUNT, 0);
        listenerKey = intent.getStringExtra(EXTRA_LISTENER_KEY);
        mediaExtra = intent.getStringExtra(EXTRA_MEDIA_EXTRA);
        if (adMaterial == null) {
            finish();
            return;
        }
        orientation = adMaterial.getOrientation();
        timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 300) {
                    Logger.debug(TAG, "video load timeout");
                    onVideoAnswered();
                    showCloseButton();
                }
            }
        };
        initViews();
    }

    /** Builds the screen's views. */
    public void initViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        adFrame = new FrameLayout(this);
        root.addView(adFrame, new FrameLayout.LayoutParams(-1, -1));
        topBarShade = new View(this);
        topBarShade.setBackgroundColor(0x33000000);
        root.addView(topBarShade, new FrameLayout.LayoutParams(-1, JsonFilter.dpToPxInt(this, 48), Gravity.TOP));
        topBar = new RewardTopBar(this);
        root.addView(topBar, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        adBar = new TextView(this);
        adBar.setTextColor(Color.WHITE);
        adBar.setBackgroundColor(0xCC1565C0);
        adBar.setGravity(Gravity.CENTER);
        adBar.setVisibility(View.GONE);
        root.addView(adBar, new FrameLayout.LayoutParams(-1, JsonFilter.dpToPxInt(this, 56), Gravity.BOTTOM));
        loading = new ProgressBar(this);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
    }

    /** The top bar as the video starts: seconds and sound, the dislike when the ad has one, no skip yet. */
    public void initTopBar() {
        topBar.setShowSound(true);
        topBar.setShowDislike(adMaterial.isDislikeEnabled());
        topBar.setShowSkip(false);
        topBar.setSkipEnable(false);
    }

    /** The sound: on or off. */
    public void setMuted(boolean mute) {
        muted = mute;
        if (topBar.isMuted() != mute) {
            topBar.toggleSound();
        }
        if (videoController != null) {
            videoController.setMuted(mute);
        }
    }

    /** The top bar's buttons. */
    public void bindTopBarListener() {
        topBar.setListener(new RewardTopBar.Listener() {
            @Override
            public void onSkip(View view) {
                skipOrClose();
            }

            @Override
            public void onSound(View view) {
                setMuted(!muted);
            }

            @Override
            public void onDislike(View view) {
                TTDelegateActivity.showDislike(adMaterial);
            }
        });
    }

    /** The countdown starts at the video's length. */
    public void startCountdown() {
        secondsLeft = (int) getVideoSeconds();
        topBar.setCountdownAndSkipText(String.valueOf(secondsLeft), null);
    }

    /** The ad's bar: its title; it shows a few seconds into the video. */
    public void initAdBar() {
        adBar.setText(adMaterial.getAdTitle());
        adBarSecond = BAR_SECOND;
    }

    /** Reports an event of the screen under the tag. */
    public void reportEvent(String tag) {
        EventReporter.reportDefaultLabel(context, adMaterial, tag);
    }

    /** Reports an event of the screen under the tag, with its values. */
    public void reportEvent(String tag, Map<String, Object> values) {
        EventReporter.reportEventWithParams(context, adMaterial, tag, values);
    }

    /** The screen stays on while the video plays. */
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The loading sign, while the ad's view renders. */
    public void showLoading(boolean show) {
        JsonFilter.setVisibility(loading, show ? View.VISIBLE : View.GONE);
    }

    /** The ad's view is ready: the top bar shows. */
    public void showTopBarIfReady() {
        if (adViewReady) {
            JsonFilter.setVisibility(topBar, View.VISIBLE);
        }
    }

    /** The video has answered: no loading sign. */
    public void onVideoAnswered() {
        showLoading(false);
    }

    /** The reward time is over, or the video cannot go on: the close button is up. */
    public void showCloseButton() {
        if (closeShown.getAndSet(true)) {
            return;
        }
        topBar.setShowSkip(true);
        topBar.setSkipEnable(true);
        topBar.setCountdownAndSkipText(null, "关闭");
    }

    /** The video could not go on: close button when asked. */
    public void onVideoStopped(boolean showClose) {
        if (showClose) {
            showCloseButton();
        }
    }

    /** The skip/close button: a skip before the end is told to the listener; the screen closes. */
    public void skipOrClose() {
        if (!closeShown.get()) {
            tell(EV_SKIP, TTRewardVideoAd.RewardAdInteractionListener::onSkippedVideo);
        }
        finish();
    }

    /** Seconds of video. */
    public double getVideoSeconds() {
        return adMaterial.getHighlight() != null ? adMaterial.getHighlight().getDuration() : 0;
    }

    /** The video's progress: it goes on from here after a pause. */
    public void onVideoProgress(long position, long duration) {
        resumePosition = position;
    }

    /** The video has started: the ad is shown. */
    public void onVideoStarted() {
        tell(EV_SHOW, TTRewardVideoAd.RewardAdInteractionListener::onAdShow);
    }

    /** The ad's view wants the video (again): it plays on from where it was. */
    public void startVideo() {
        if (!isVideoPlaying() && !isVideoPaused()) {
            playVideo(resumePosition, false);
        }
    }

    /** The video played to its end: the listener hears of it, and the reward is verified. */
    public void onVideoComplete() {
        tell(EV_COMPLETE, TTRewardVideoAd.RewardAdInteractionListener::onVideoComplete);
        tell(EV_REWARD, listener -> listener.onRewardVerify(true, rewardAmount, rewardName, 0, ""));
    }

    /** The video has ended (done or failed): how long it played is reported. */
    public void reportPlayDuration() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("duration", videoStartSecond > 0 && videoEndSecond >= videoStartSecond ? videoEndSecond - videoStartSecond : 0);
        reportEvent(TAG, values);
    }

    /** The ad's bar has shown: reported. */
    public void onAdBarShown() {
        reportEvent(TAG);
    }

    /** The ad was tapped. */
    public void onExpressViewClick(View view, int x1, int y1, int x2, int y2) {
        tell(EV_CLICK, TTRewardVideoAd.RewardAdInteractionListener::onAdVideoBarClick);
    }

    /** The download state on the ad's bar. */
    public void setAdBarText(String text) {
        adBar.setText(text);
    }

    /** Tells the app's listener of an event: through the listener relay when the intent names a key, else directly. */
    private void tell(String event, Consumer<TTRewardVideoAd.RewardAdInteractionListener> direct) {
        if (listenerKey != null) {
            relayEvent(event);
        } else if (interactionListener != null) {
            direct.accept(interactionListener);
        }
    }

    /** Sends an event to the app's listener through the listener relay. */
    public void relayEvent(String event) {
        try {
            RewardVideoCallbackManager.getInstance().executeRewardVideoCallback(listenerKey, event, true, rewardAmount, rewardName, 0, "");
        } catch (Throwable t) {
            Logger.error(TAG, "relay " + event, t);
        }
    }

    /** Plays the video from the position (ms); false when it cannot. */
    public boolean playVideo(long startPosition, boolean isResume) {
        return false;
    }

    /** The video plays. */
    public boolean isVideoPlaying() {
        return videoController != null && videoController.getMediaPlayerController() != null && videoController.getMediaPlayerController().isPlaying();
    }

    /** The video is paused. */
    public boolean isVideoPaused() {
        return videoController != null && videoController.getMediaPlayerController() != null && videoController.getMediaPlayerController().isPaused();
    }

    /** The video has not started. */
    public boolean isVideoNotStarted() {
        return videoController == null || !videoController.isStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused.set(false);
        if (isVideoPaused()) {
            videoController.onAdClickResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused.set(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (videoController != null) {
            videoController.release();
            videoController = null;
        }
        if (adMaterial == null) {
            return;
        }
        tell(EV_CLOSE, TTRewardVideoAd.RewardAdInteractionListener::onAdClose);
    }
}
