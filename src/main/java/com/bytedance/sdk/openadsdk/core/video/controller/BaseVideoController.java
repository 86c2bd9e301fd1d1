/*
 * Drives a single ad video: it creates a MediaPlayerController bound to a weak handler, feeds it a
 * data source, and turns the player's handler messages into layout updates, timeouts and playback
 * callbacks. A start request waits in a pending queue until the layout's surface exists; the
 * surface callbacks hand the surface to the player and drain that queue. While playing, a
 * repeating ticker asks the player for duration and position, and the replies reach handleMessage,
 * which updates the current and farthest positions. The class also handles network-type prompts,
 * seeking, render-view sizing and full-screen orientation, and release tears down the player, the
 * layout and every queued callback.
 */
package com.bytedance.sdk.openadsdk.core.video.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.video.model.VideoCacheInfo;
import com.bytedance.sdk.openadsdk.core.video.player.MediaPlayerController;
import com.bytedance.sdk.openadsdk.core.video.progress.ProgressUtils;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoClickListener;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoController;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoLayout;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoStateListener;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoView;
import com.bytedance.sdk.openadsdk.core.video.renderview.RenderView;
import com.bytedance.sdk.openadsdk.core.widget.VideoControlWidget;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.JsonFilter;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.utils.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for ad video controllers; subclasses supply the mode and the start, pause, ready,
 * size-change and first-frame hooks that this class calls.
 */
public abstract class BaseVideoController implements NativeVideoController, NativeVideoClickListener, WeakHandler.WeakHandlerCallback {

    /**
     * Created lazily by playVideo and set to null by release; nearly every method checks it for
     * null first.
     */
    private MediaPlayerController playerController;
    private NativeVideoLayout videoLayout;
    /**
     * The handler receives the player's messages through handleMessage and also runs the timeout,
     * duration and progress runnables, so removing callbacks here cancels all of them.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private NativeVideoController.PlaybackCallback playbackCallback;
    /**
     * Held weakly so the controller does not keep the listener alive; toggleFullScreen reads it
     * and skips the call if the listener is gone.
     */
    private WeakReference<NativeVideoStateListener> stateListenerRef;
    /**
     * Set once by the first play-start message; it gates onVideoStart and, with
     * firstFrameRendered, gates the pause and ready hooks.
     */
    private boolean playStarted;
    /**
     * Set true on each play-start message and also writable from outside through setReady.
     */
    private boolean ready;

    /**
     * Set true when a network change pauses playback and shows the tip; cleared when the tip is
     * dismissed or the user chooses to continue.
     */
    private boolean networkPaused;
    /**
     * Once the BACKGROUND control action sets this, handleNetworkChange stops raising the network
     * tip.
     */
    private boolean continuedOnMobile;
    private long playStartTime = 0L;
    private long firstFrameCost = 0L;
    /**
     * Becomes true on the first rendered frame, by whichever path the API level selects, and never
     * resets, so the render hooks fire once per controller.
     */
    private boolean firstFrameRendered;
    private long currentPosition = 0L;
    /**
     * Farthest position reached. Every update keeps the larger of the old and new values, so
     * seeking backwards never lowers it, and getPercent reports from it.
     */
    private long maxPosition = 0L;

    public long duration;
    /**
     * Added to the player's played durations by getPlayedPosition and getPlayedPositionWithOffset.
     */
    private long positionOffset;
    private boolean muted;
    /**
     * Start tasks queued by runWhenReady before a surface exists; created on first use and cleared
     * after each drain.
     */
    private ArrayList<Runnable> pendingTasks;
    public final AdMaterial videoModel;
    private final ViewGroup container;
    public final WeakReference<Context> contextRef;
    private int slotType;
    /**
     * Target chosen while the user drags the seek bar; it is applied only when onSeekEnd calls
     * seekTo.
     */
    private long seekPosition;
    public Map<String, Object> extraInfo;
    public long bufferStartTime;
    public boolean isLocal;
    /**
     * Set by the buffering-start info code and cleared by the render or buffering-end codes in
     * message 304.
     */
    private boolean buffering;

    private boolean keepScreenOn = true;

    /**
     * Chooses between two first-frame signals: API 17 and above use the info code 3 inside message
     * 304, and lower levels use message 305.
     */
    private final boolean renderStartSupported;
    public long pausePosition;
    public long bufferTotal;
    /**
     * Tracks whether a surface or surface texture currently exists; runWhenReady needs it,
     * together with the layout's attached surface, before it runs a start task directly.
     */
    private boolean surfaceReady;

    public abstract int getMode();

    public abstract void onVideoSizeChanged(int what, int extra);

    public abstract void onVideoStart();

    public abstract void onVideoPause();

    public abstract void onVideoReady();

    public abstract void onRenderStart();

    public abstract void onPreparedRenderStart();

    /**
     * Picks the delay for the buffering timeout by mode. Modes 1 and 2 convert the settings'
     * seconds to milliseconds, so 10 becomes 10000; mode 3 uses the slot's configured value as is;
     * any other mode gets 5.
     */
    private long getTimeoutMs() {
        int mode = getMode();
        if (mode == 2 || mode == 1) {
            return AppContextProvider.getSettings().getTimeoutSeconds() * 1000;
        } else if (mode == 3) {
            return AppContextProvider.getSettings().getSlotBufferSize(String.valueOf(slotType));
        }
        return 5;
    }

    /**
     * Removes any pending timeout before posting so only one is ever queued; restarting buffering
     * therefore restarts the countdown.
     */
    private void scheduleTimeout() {
        long timeout = getTimeoutMs();
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, timeout);
    }

    /**
     * Posted 100 ms after a start, and asks the player once for the duration.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerController != null) {
                playerController.requestDuration();
            }
        }
    };

    /**
     * Fires only if nothing cancels it first; the first-frame, render, error, completion-like and
     * buffering-end messages all remove it.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (playbackCallback != null) {
                playbackCallback.onTimeout();
            }
        }
    };

    /**
     * Polls the player every 200 ms and reschedules itself on each run until stopProgressTicker or
     * release removes it. It keeps asking for the duration while the duration is still unknown
     * (zero or less).
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (playerController != null) {
                if (duration <= 0L) {
                    playerController.requestDuration();
                }
                playerController.requestPosition();
            }
            handler.postDelayed(this, 200L);
        }
    };

    /**
     * Clears any running ticker first so repeated starts never stack two loops; the first poll
     * comes after 800 ms.
     */
    private void startProgressTicker() {
        stopProgressTicker();
        handler.postDelayed(progressTicker, 800L);
    }

    private void stopProgressTicker() {
        handler.removeCallbacks(progressTicker);
    }

    /**
     * The context is weakly held, so most entry points bail out here once the Activity has been
     * collected.
     */
    private boolean isContextAlive() {
        return contextRef != null && contextRef.get() != null;
    }

    private boolean fullScreen;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("".intern().equals(action)) {
                pauseVideo();
            } else if ("".intern().equals(action)) {
                handleNetworkChange(context);
            }
        }
    };

    private int networkType = 1;
    private boolean receiverRegistered = false;

    private boolean autoPlay = true;

    /**
     * Reacts only when the network type differs from the last one seen, and it records the new
     * type even when the tip is suppressed.
     */
    private void handleNetworkChange(Context context) {
        if (!isContextAlive()) {
            return;
        }

        int current = NetworkUtils.getNetworkType(context);
        if (networkType == current) {
            return;
        }
        if (!continuedOnMobile) {
            onNetworkStateChanged(2);
        }
        networkType = current;
    }

    /**
     * Reports whether the player says it is playing; onVideoPlayStateChange uses it to choose the
     * play-icon state.
     */
    public boolean isSurfaceReady() {
        return playerController != null && playerController.isPlaying();
    }

    /**
     * Stores the model before initLayout because the layout is built with it. The slot type is
     * derived from the model's package.
     */
    public BaseVideoController(Context context, ViewGroup videoContainer, AdMaterial model) {
        networkType = NetworkUtils.getNetworkType(context);
        container = videoContainer;
        contextRef = new WeakReference<Context>(context);
        videoModel = model;
        initLayout(context);
        slotType = AppUtils.getAdSlotType(model.getAppPackage());
        renderStartSupported = Build.VERSION.SDK_INT >= 17;
    }

    /**
     * Builds the cache info from the URL and the model, then gives it to the player before the
     * surface is known; the actual start is deferred through runWhenReady.
     */
    private void startPlay(String url) throws Exception {
        if (playerController != null) {
            VideoCacheInfo videoCacheInfo = new VideoCacheInfo();
            videoCacheInfo.cacheKey = url;
            if (videoModel != null) {
                if (videoModel.getHighlight() != null){
                    videoCacheInfo.mimeType = videoModel.getHighlight().getMimeType();
                }
                videoCacheInfo.filePath = String.valueOf(AppUtils.getAdSlotType(videoModel.getAppPackage()));
            }
            videoCacheInfo.status = 1;
            playerController.setDataSource(videoCacheInfo);
        }
        // Timestamp for first-frame cost; the queued task resets it, so the cost counts from the
        // real start call, not from queuing.
        playStartTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Hiding and then showing the video view, in that order, leaves it visible while forcing a
        // visibility change on the layout.
        videoLayout.setVideoViewVisibility(View.GONE);
        videoLayout.setVideoViewVisibility(View.VISIBLE);
        // Resumes from currentPosition, which playVideo may have seeded from startMs; zero starts
        // from the beginning. It then schedules the duration request and the progress ticker.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                playStartTime = System.currentTimeMillis();
                videoLayout.setPlayStatus(0);
                if (playerController != null && currentPosition == 0L) {
                    playerController.start(true, 0L, !muted);
                } else if (playerController != null) {
                    playerController.start(true, currentPosition, !muted);
                }
                if (handler != null) {
                    handler.postDelayed(playRunnable, 100L);
                }
                startProgressTicker();
            }
        });
    }

    /**
     * Runs the task at once only when the layout has its surface attached and a surface callback
     * has marked it ready; otherwise it waits for onSurfaceCreated or onSurfaceTextureAvailable.
     */
    private void runWhenReady(Runnable task) {
        if (task == null) return;
        if (videoLayout.isSurfaceAttached() && surfaceReady) {
            task.run();
        } else {
            addPendingTask(task);
        }
    }

    private void addPendingTask(final Runnable task) {
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<Runnable>();
        }
        pendingTasks.add(task);
    }

    /**
     * Iterates over a copy so tasks can touch the list while the loop runs; the clear afterwards
     * also drops anything they added.
     */
    private void runPendingTasks() {
        if (pendingTasks == null || pendingTasks.isEmpty()) return;
        List<Runnable> copy = new ArrayList<Runnable>(pendingTasks);
        for (Runnable runnable : copy) {
            runnable.run();
        }
        pendingTasks.clear();
    }

    /**
     * Returns false only when the context, the render view, the player and its MediaPlayer all
     * exist and the model has no ad template and a render type other than 1; any other case skips
     * resizing.
     */
    private boolean isPlayerInvalid() throws Throwable {
        boolean playerInvalid = true;
        if (contextRef != null && contextRef.get() != null && getRenderView() != null) {
            if (playerController != null && playerController.getMediaPlayer() != null) {
                if (videoModel != null && videoModel.getAdTemplate() == null && videoModel.getRenderType() != 1) {
                    playerInvalid = false;
                }
            }
        }
        return playerInvalid;
    }

    /**
     * Fits the render view to the screen size for message 311 when the model's close type is not
     * 0. A portrait video in a non-15 item, or a landscape video in a type-15 item, goes to
     * adjustVideoLayout; otherwise it handles an exact 9:16 or 16:9 video on a narrower or wider
     * screen, and failing that fills the screen.
     */
    private void updateVideoSize() {
        String logTag = "".intern();
        try {
            //比较这个view的原始宽高
            Logger.info(logTag, "".intern() + videoModel.getAdSlot());
            if (isPlayerInvalid()) return;
            Logger.info(logTag, "".intern());
            // Screen width and height serve as the render size, index 0 and index 1; the real
            // parent view size is not consulted.
            int []w = JsonFilter.getScreenSize(AppContextProvider.getContext());
            MediaPlayer mediaPlayer = playerController.getMediaPlayer();
            boolean originalVideo = videoModel.getItemType() == 15;
            float renderViewWidth = w[0];
            float renderViewHeight = w[1];
            float videoWidth = mediaPlayer.getVideoWidth();
            float videoHeight = mediaPlayer.getVideoHeight();
            // Item type 15 uses the landscape branch of adjustVideoLayout only for videos wider
            // than tall; other items use the portrait branch only for videos taller than wide.
            if (originalVideo) {
                if (videoWidth > videoHeight) {
                    Logger.debug(logTag, "".intern());
                    adjustVideoLayout(renderViewWidth, renderViewHeight, videoWidth, videoHeight, true);
                    return;
                }
            } else if (videoWidth < videoHeight) {
                Logger.debug(logTag, "".intern());
                adjustVideoLayout(renderViewWidth, renderViewHeight, videoWidth, videoHeight, false);
                return;
            }
            // Both ratios are width over height, so 720x1280 gives exactly 0.5625 and the float
            // equality with 9f/16 can hold.
            float videoRatio = videoWidth / videoHeight;
            float renderRatio = renderViewWidth / renderViewHeight;
            Logger.debug(logTag, "".intern() + renderViewHeight + "".intern() + renderViewWidth);
            Logger.debug(logTag, "".intern() + videoHeight + videoWidth);
            Logger.debug(logTag, "".intern() + videoRatio +
                    "".intern() + renderRatio +
                    "".intern() + 9f / 16 +
                    "".intern() + 16F / 9f);
            boolean needCorrect = false;
            if (originalVideo) {
                // Example: a screen of 1080x2340 has ratio about 0.46, which is below 0.5625; a
                // 9:16 video then becomes 1316.25 wide (9*2340/16) and 2340 high, so it fills the
                // height.
                if (renderRatio < 9f / 16 && videoRatio == 9f / 16) {
                    videoWidth = 9 * renderViewHeight / 16;
                    videoHeight = renderViewHeight;
                    needCorrect = true;
                }
            } else {
                // Example: a screen of 2340x1080 has ratio about 2.17, which is above 16/9; a
                // 1920x1080 video then becomes 2340 wide and 1316.25 high (9*2340/16), so it fills
                // the width.
                if (renderRatio > 16f / 9 && videoRatio == 16f / 9) {
                    videoWidth = renderViewWidth;
                    videoHeight = 9 * renderViewWidth / 16;
                    needCorrect = true;
                }
            }
            Logger.info(logTag, "".intern() + videoHeight + videoWidth);
            // With no special case matched, the view simply takes the full screen size.
            if (!needCorrect) {
                Logger.info(logTag, "".intern() + renderViewHeight + "".intern() + renderViewWidth);
                videoWidth = renderViewWidth;
                videoHeight = renderViewHeight;
            }
            // Float sizes are truncated by the int cast, so 1316.25 becomes 1316.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) videoWidth, (int) videoHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (getRenderView() != null) {
                if (getRenderView() instanceof TextureView) {
                    TextureView textureView = (TextureView) getRenderView();
                    textureView.setLayoutParams(lp);
                } else if (getRenderView() instanceof SurfaceView) {
                    SurfaceView surfaceView = (SurfaceView) getRenderView();
                    surfaceView.setLayoutParams(lp);
                }
                // The container is resized to match only when a render view exists and the
                // container already has layout params.
                ViewGroup.LayoutParams containerLp = container.getLayoutParams();
                if (containerLp != null) {
                    containerLp.height = (int) videoHeight;
                    containerLp.width = (int) videoWidth;
                    container.setLayoutParams(containerLp);
                }
            }
            Logger.debug(logTag, "".intern());
        }catch (Throwable throwable){
            Logger.info(logTag, "".intern(), throwable);
        }
    }

    /**
     * Used for message 311 when the model's close type is 0; it passes the player's video size
     * straight to adjustVideoLayout, with the landscape flag taken from item type 15.
     */
    private void adjustVideoSizeFromPlayer() {
        String logTag = "".intern();
        try {
            if (contextRef == null || contextRef.get() == null || getRenderView() == null
                    || playerController == null || playerController.getMediaPlayer() == null
                    || videoModel == null) {
                return;
            }
            boolean originalVideo = videoModel.getItemType() == 15;
            int []w = JsonFilter.getScreenSize(AppContextProvider.getContext());
            float renderViewWidth = w[0];
            float renderViewHeight = w[1];
            MediaPlayer mediaPlayer = playerController.getMediaPlayer();
            float videoWidth = mediaPlayer.getVideoWidth();
            float videoHeight = mediaPlayer.getVideoHeight();
            adjustVideoLayout(renderViewWidth, renderViewHeight, videoWidth, videoHeight, originalVideo);
            Logger.debug(logTag, "".intern());
        } catch (Throwable e) {
            Logger.error(logTag, "".intern(), e);
        }
    }

    /**
     * Scales the video to fill one screen dimension and keep its aspect ratio. Landscape example:
     * a 1080-wide render and a 1920x1080 video give 1080x607 (1080*1080/1920 = 607.5, truncated).
     * Portrait example: a 1920-high render and a 720x1280 video give 1080x1920.
     */
    private void adjustVideoLayout(float renderWidth, float renderHeight, float videoW, float videoH, boolean landscapeMode) {
        String logTag = "".intern();
        try {
            Logger.debug(logTag, "".intern() + renderWidth + "".intern() + renderHeight);
            Logger.debug(logTag, "".intern() + videoH + "".intern() + videoW);
            // A player that does not yet report a size falls back to the model's highlight
            // dimensions.
            if (videoW <= 0 || videoH <= 0) {
                videoW = videoModel.getHighlight().getWidth();
                videoH = videoModel.getHighlight().getHeight();
            }
            // If neither the player nor the model gives a positive size, nothing changes; this
            // also keeps the later divisions away from zero.
            if (videoH <= 0 || videoW <= 0) return;
            RelativeLayout.LayoutParams lp;
            // An orientation mismatch (a portrait video in landscape mode, or the reverse) leaves
            // the layout untouched; square videos pass both checks.
            if (landscapeMode) {
                if (videoW < videoH) return;
                Logger.debug(logTag, "".intern());
                lp = new RelativeLayout.LayoutParams((int) renderWidth, (int) (videoH * renderWidth / videoW));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                if (videoW > videoH) return;
                Logger.debug(logTag, "".intern());
                lp = new RelativeLayout.LayoutParams((int) (videoW * renderHeight / videoH), (int) renderHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if (getRenderView() != null) {
                if (getRenderView() instanceof TextureView) {
                    TextureView textureView = (TextureView) getRenderView();
                    textureView.setLayoutParams(lp);
                } else if (getRenderView() instanceof SurfaceView) {
                    SurfaceView surfaceView = (SurfaceView) getRenderView();
                    surfaceView.setLayoutParams(lp);
                }
            }
        } catch (Throwable e) {
            Logger.error(logTag, "".intern(), e);
        }
    }

    /**
     * Returns null once the context is gone, so the resize methods stop without touching views.
     */
    private RenderView getRenderView(){
        if (contextRef == null || contextRef.get() == null || videoLayout == null)
            return null;
        return videoLayout.getRenderView();
    }

    /**
     * Resets play status, play state, full-screen UI, controls and progress before a user seek,
     * when the layout reports through checkState that a reset is needed.
     */
    private void resetControlsForSeek() {
        if (videoLayout != null) {
            videoLayout.setPlayStatus(0);
            videoLayout.setPlayState(false, false);
            videoLayout.updateFullScreenUi(false);
            videoLayout.resetUi();
            videoLayout.clearProgress();
        }
    }

    /**
     * The layout is inflated and built with the application context rather than the Activity, and
     * it is enabled for both the NORMAL and EXTENDED view modes.
     */
    @SuppressLint("InflateParams")
    private void initLayout(Context context) {
        EnumSet set = null;
        set = EnumSet.noneOf(NativeVideoView.NativeVideoViewMode.class);
        set.add(NativeVideoView.NativeVideoViewMode.NORMAL);
        set.add(NativeVideoView.NativeVideoViewMode.EXTENDED);
        videoLayout = new NativeVideoLayout(context
                .getApplicationContext(), LayoutInflater.from(context.getApplicationContext()).inflate(ResourceUtils.getLayoutId(context, "".intern()), null, false), true, set, videoModel, this);
        videoLayout.setClickListener(this);
    }

    /**
     * Handles message 302. Every call cancels the timeout, hides the loading UI, reports the
     * first-frame cost and marks the controller ready, while onVideoStart and the first progress
     * push happen only once.
     */
    private void handlePlayStart(int what) {
        if (!isContextAlive()) {
            return;
        }
        if (videoLayout == null) {
            return;
        }

        // Playback began, so the buffering timeout must not fire.
        handler.removeCallbacks(timeoutRunnable);

        videoLayout.hideLoading();
        // Example: a start at 1000 ms and this message at 1450 ms give a cost of 450.
        firstFrameCost = System.currentTimeMillis() - playStartTime;
        if (playbackCallback != null) {
            playbackCallback.onPlayStart(firstFrameCost, ProgressUtils.getPercent(currentPosition, duration));
        }
        if (AppUtils.shouldShowAdInfo(videoModel)) {
            videoLayout.showAdInfo(videoModel, contextRef, true);
        }
        if (!playStarted) {
            onVideoStart();
            playStarted = true;
            updatePlayProgress(currentPosition, duration);
            maxPosition = currentPosition;
        }
        ready = true;
    }

    /**
     * Delegates to the layout to decide, for this ad type, whether the controls are reset before
     * seeking.
     */
    private boolean checkState(int adType) {
        return videoLayout.shouldResetOnSeek(adType);
    }

    /**
     * Any network type other than 4 or 0 pauses playback, sets networkPaused, clears the continue
     * choice and returns the layout's tip result. Type 4 dismisses the tip, type 0 does nothing,
     * and those paths return true.
     */
    private boolean onNetworkStateChanged(int adType) {
        int netType = NetworkUtils.getNetworkType(AppContextProvider.getContext());
        if (netType != 4 && netType != 0) {
            pauseVideo();
            networkPaused = true;
            continuedOnMobile = false;
            if (videoLayout != null) {
                if (videoModel != null) {
                    return videoLayout.showNetworkTip(adType, videoModel.getHighlight(), true);
                }
            }
        } else {
            if (netType == 4) {
                networkPaused = false;
                if (videoLayout != null) {
                    videoLayout.dismissNetworkTip();
                }
            }
        }
        return true;
    }

    /**
     * Single point that pushes a position to the layout's progress and percent views and to the
     * playback callback; an exception thrown by the callback is logged so the progress UI update
     * still stands.
     */
    private void updatePlayProgress(long lastPlayPosition, long duration) {
        currentPosition = lastPlayPosition;
        this.duration = duration;
        videoLayout.updateProgress(lastPlayPosition, duration);
        int percent = ProgressUtils.getPercent(lastPlayPosition, duration);
        videoLayout.updateProgressPercent(percent);
        try {
            if (playbackCallback != null) {
                playbackCallback.onProgressUpdate(lastPlayPosition, duration);
            }
        } catch (Throwable e) {
            Logger.info("".intern(), "".intern(),
                    e);
        }
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public long getBufferedPosition() {
        return getMediaPlayerController() == null ? 0 : getMediaPlayerController().getBufferedPosition();
    }

    @Override
    public long getPlayedPosition() {
        // Only played time comes from the player here; the offset set through setPositionOffset is
        // added on top.
        return playerController == null ? 0 : playerController.getPlayedDuration() + positionOffset;
    }

    @Override
    public long getPlayedPositionWithOffset() {
        return playerController == null ? 0 : playerController.getTotalPlayedDuration() + positionOffset;
    }

    /**
     * Computed from the farthest position reached, not the current one, so seeking backwards does
     * not lower it.
     */
    @Override
    public int getPercent() {
        return ProgressUtils.getPercent(maxPosition, duration);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isStarted() {
        return playStarted;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Player stats go in first and extraInfo second, so extraInfo wins when keys collide;
     * getExtraInfoMerged uses the opposite order.
     */
    public Map<String, Object> getStatsMerged() {
        Map<String, Object> merged = new HashMap<String, Object>();
        Map<String, Object> mediaStats = AppUtils.buildVideoStats(videoModel, getBufferedPosition(), getMediaPlayerController());
        if (mediaStats != null) {
            for (Map.Entry<String, Object> entry : mediaStats.entrySet()) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        if (extraInfo != null) {
            for (Map.Entry<String, Object> entry : extraInfo.entrySet()) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        return merged;
    }

    /**
     * extraInfo goes in first and the play stats second, so the stats win on duplicate keys. The
     * stats include bufferTotal from the first-frame measurement.
     */
    public Map<String, Object> getExtraInfoMerged() {
        Map<String, Object> merged = new HashMap<String, Object>();
        if (extraInfo != null) {
            for (Map.Entry<String, Object> entry : extraInfo.entrySet()) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        Map<String, Object> stats = AppUtils.buildPlayStats(bufferTotal, videoModel, getMediaPlayerController());
        if (stats != null) {
            for (Map.Entry<String, Object> entry : stats.entrySet()) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        return merged;
    }

    @Override
    public MediaPlayerController getMediaPlayerController() {
        return playerController;
    }

    @Override
    public NativeVideoLayout getVideoViewLayout() {
        return videoLayout;
    }

    /**
     * Resets the layout's tips and finish view, then calls start with false on the player at the
     * current position and restarts the ticker. togglePlayPause and the BACKGROUND action use it
     * to continue a paused video.
     */
    @Override
    public void pauseForBackground() {
        if (videoLayout != null) {
            videoLayout.prepareForPlay();
            videoLayout.dismissNetworkTip();
            videoLayout.hideFinishView();
        }

        if (playerController != null) {
            playerController.start(false, currentPosition, !muted);
            startProgressTicker();
        }

        // If the first frame was already drawn but the start message never arrived, the subclass
        // is told the video is ready.
        if (!playStarted && firstFrameRendered) {
            onVideoReady();
        }
    }

    public void resumeIfNeeded() {
        if (!playStarted && firstFrameRendered) {
            onVideoReady();
        }
    }

    @Override
    public void destroy() {
        release();
    }

    /**
     * Releases the player and the layout and removes every queued runnable and message, including
     * messages from the player that have not run yet. Methods guarded by a null player then do
     * nothing, and the callback will no longer be reached.
     */
    @Override
    public void release() {
        if (playerController != null) {
            playerController.release();
            playerController = null;
        }
        if (videoLayout != null) {
            videoLayout.release();
        }

        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(playRunnable);
            // With null, every callback and message on this handler is removed, not just the ones
            // named above.
            handler.removeCallbacksAndMessages(null);
            stopProgressTicker();
        }
        playbackCallback = null;
    }

    public boolean isCompleted() {
        return playerController != null && playerController.isCompleted();
    }

    /**
     * Clearing the flag makes later start tasks queue until a new surface arrives.
     */
    @Override
    public void onSurfaceDestroyed(NativeVideoView videoView, SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }

    @Override
    public void onSurfaceTextureDestroyed(NativeVideoView videoView, SurfaceTexture surface) {
        surfaceReady = false;
    }

    /**
     * When autoPlay is on, every call pauses first. With autoPlay off, a top view that has not
     * completed shows the play icon and control bar; controls are refreshed in all cases, and
     * resetUi runs as well if the player is still playing.
     */
    @Override
    public void onVideoPlayStateChange(NativeVideoView videoView, View controllerView, boolean top, boolean fullscreenAd) {
        MediaPlayerController controller;
        if (this.autoPlay) {
            pauseVideo();
        }

        if (top && !this.autoPlay && !isCompleted()) {
            this.videoLayout.showPlayIcon(!isSurfaceReady(), false);
            this.videoLayout.showControlBar(fullscreenAd, true, false);
        }

        if ((controller = this.playerController) != null) {
            if (controller.isPlaying()) {
                this.videoLayout.refreshControls();
                this.videoLayout.resetUi();
                return;
            }
        }
        this.videoLayout.refreshControls();
    }

    /**
     * Has three branches: a playing video pauses; a player that is neither playing nor paused
     * rebinds the container and plays from currentPosition; a paused player continues through
     * pauseForBackground.
     */
    private void togglePlayPause() {
        MediaPlayerController mp = this.playerController;
        if (mp == null || !isContextAlive()) {
            return;
        }

        if (mp.isPlaying()) {
            pauseVideo();
            this.videoLayout.showPlayIcon(true, false);
            this.videoLayout.refreshControls();
            return;
        }
        if (!mp.isPaused()) {
            if (this.videoLayout != null) {
                this.videoLayout.bindContainer(container);
            }
            playFrom(currentPosition);
            if (this.videoLayout != null) {
                this.videoLayout.showPlayIcon(false, false);
            }
            return;
        }
        pauseForBackground();
        if (this.videoLayout != null) {
            this.videoLayout.showPlayIcon(false, false);
        }
    }

    /**
     * Rejects an empty URL with false. Otherwise it resets the layout, seeds the start position,
     * creates the player on first use with this handler so its messages reach handleMessage, and
     * returns false only if startPlay throws.
     */
    @Override
    public boolean playVideo(String videoUrl, String mimeType, int width, int height, List<String> urls, String posterUrl, long startMs, boolean muteMirror) {
        String message = "".intern() + videoUrl;
        String logTag = "".intern();
        Logger.debug(logTag, message);
        if (TextUtils.isEmpty(videoUrl)) {
            Logger.warn(logTag, "".intern());
            return false;
        }
        // isLocal is set from a prefix test on the URL string.
        isLocal = !videoUrl.startsWith("".intern());
        muted = muteMirror;
        // A positive startMs seeds both positions; for example, 5000 with a maxPosition of 3000
        // sets both to 5000.
        if (startMs > 0) {
            currentPosition = startMs;
            maxPosition = maxPosition > startMs ? maxPosition : startMs;
        }
        //初始化状态
        if (videoLayout != null) {
            videoLayout.prepareForPlay();
            videoLayout.clearProgress();
            videoLayout.setVideoSize(width, height);
            videoLayout.bindContainer(container);
        }
        if (playerController == null) {
            playerController = new MediaPlayerController(handler);
        }
        // Clears the previous cost so that an error reported before a new first frame sends 0.
        firstFrameCost = 0L;
        try {
            startPlay(videoUrl);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Restarts at the given position without going through the surface queue, so it assumes a
     * player that is already set up.
     */
    public void playFrom(final long from) {
        currentPosition = from;
        maxPosition = maxPosition > from ? maxPosition : from;
        if (videoLayout != null) {
            videoLayout.prepareForPlay();
        }
        if (playerController != null) {
            playerController.start(true, currentPosition, !muted);
            startProgressTicker();
        }
    }

    @Override
    public void stopPlayback() {
        if (videoLayout != null) {
            videoLayout.resetUi();
            videoLayout.prepareForPlay();
        }

        if (videoLayout != null) {
            videoLayout.hideFinishView();
        }
        // Sends -1 through playFrom before stopping. currentPosition becomes -1, and maxPosition
        // stays the same because -1 is never larger.
        playFrom(-1L);
        if (playerController != null) {
            playerController.stop();
        }
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (playerController != null) {
            playerController.setMuted(muted);
        }
    }

    /**
     * The flag is set even without a player, but the queued tasks run only once a player exists to
     * receive the display.
     */
    @Override
    public void onSurfaceCreated(NativeVideoView videoView, SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (playerController == null){
            return;
        }
        playerController.setDisplay(surfaceHolder);
        runPendingTasks();
    }

    @Override
    public void onSurfaceTextureAvailable(NativeVideoView videoView, SurfaceTexture surface) {
        surfaceReady = true;
        // Same as the SurfaceHolder path but for a TextureView: the surface texture is attached
        // before queued start tasks run.
        if (playerController == null){
            return;
        }
        playerController.setSurface(surface);
        runPendingTasks();
    }

    @Override
    public void onSurfaceChanged(NativeVideoView videoView, SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public void onVideoTapped(NativeVideoView videoView, View controllerView, boolean top) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    /**
     * Maps a seek-bar value to milliseconds against the seek bar's maximum, read from an integer
     * resource. Example: a maximum of 1000, progress 250 and a duration of 60000 give 15000; an
     * unknown duration gives 0.
     */
    @Override
    public void onSeekProgress(NativeVideoView videoView, int progress, boolean userSeeking) {
        if (!isContextAlive()) {
            return;
        }
        Context ctx = contextRef.get();
        long seekTarget = (long) (progress * duration * 1.0f / ResourceUtils.getInteger(ctx, "".intern()));
        if (duration > 0) {
            seekPosition = (int) seekTarget;
        } else {
            seekPosition = 0;
        }
        if (videoLayout != null) {
            videoLayout.setSeekPosition(seekPosition);
        }
    }

    /**
     * Restarts the ticker and applies the stored target; whether controls reset first depends on
     * the layout's answer for the ad type.
     */
    @Override
    public void onSeekEnd(NativeVideoView videoView, int adType) {
        if (playerController == null) {
            return;
        }
        startProgressTicker();
        seekTo(seekPosition, checkState(adType));
    }

    /**
     * Works only with an Activity context. Both landscape orientations also set the window
     * full-screen flag, and every other orientation clears it.
     */
    public void setScreenOrientation(int orientation) {
        if (!isContextAlive()) {
            return;
        }
        boolean immersive = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        Context ctx = contextRef.get();
        if (!(ctx instanceof Activity)) return;
        Activity activity = (Activity) ctx;
        // A failure to set the orientation is swallowed, so the full-screen flag is still applied.
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Throwable ignored) {
        }
        if (immersive) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void setExtraInfo(Map<String, Object> map) {
        extraInfo = map;
    }

    @Override
    public void onVideoClick(NativeVideoView videoView, View controllerView) {
        onVideoTapped(videoView, controllerView, false);
    }

    /**
     * Records the played position before pausing, so pausePosition includes positionOffset; the
     * subclass hook fires only after playback has started and a frame is drawn.
     */
    @Override
    public void pauseVideo() {
        pausePosition = getPlayedPosition();
        if (playerController != null) {
            playerController.pause();
        }
        // Both flags are needed so that a pause before anything showed is not reported as a video
        // pause.
        if (playStarted && firstFrameRendered) {
            onVideoPause();
        }
    }

    @Override
    public void onAdClickResume() {
        if (playerController != null) {
            playerController.resume();
        }
    }

    @Override
    public void onAdClickPause() {
        if (playerController != null) {
            playerController.pause();
        }
    }

    @Override
    public void setControllerListener(NativeVideoController.ControllerListener listener) {
    }

    @Override
    public void setVideoListener(NativeVideoStateListener listener) {
        stateListenerRef = new WeakReference<NativeVideoStateListener>(listener);
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    /**
     * Stored for onVideoPlayStateChange and passed to the layout; calling it before the layout
     * exists is not possible because the constructor builds the layout.
     */
    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        videoLayout.setAutoPlay(autoPlay);
    }

    @Override
    public void setPlaybackCallback(NativeVideoController.PlaybackCallback callback) {
        this.playbackCallback = callback;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Keeps maxPosition monotonic, in the same way as the player's own position messages do.
     */
    @Override
    public void updatePosition(long position) {
        currentPosition = position;
        maxPosition = maxPosition > position ? maxPosition : position;
    }

    @Override
    public void setPositionOffset(long offset) {
        positionOffset = offset;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The flag is ignored; this always performs a full release.
     */
    @Override
    public void releaseOnFinish(boolean onFinish) {
        release();
    }

    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void onVideoLongClick(NativeVideoView videoView, View controllerView) {

    }

    /**
     * A buffering update while the player is not playing stops the progress ticker, and the
     * controls are refreshed either way.
     */
    @Override
    public void onBufferingUpdate(NativeVideoView videoView, int percentage) {
        if (this.playerController != null && !this.playerController.isPlaying()) {
            stopProgressTicker();
        }
        if (this.videoLayout != null) {
            this.videoLayout.refreshControls();
        }
    }

    /**
     * In full screen this leaves it and returns to portrait; outside full screen the click
     * releases the whole controller.
     */
    @Override
    public void onVideoFullscreenClick(NativeVideoView videoView, View controllerView) {
        if (fullScreen) {
            setFullScreen(false);
            if (videoLayout != null) {
                videoLayout.exitFullScreen(container);
            }
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            releaseOnFinish(true);
        }
    }

    @Override
    public void onExpandClick(NativeVideoView videoView, View controllerView) {
        toggleFullScreen(videoView, controllerView, false, false);
    }

    /**
     * Flips the flag before checking for an Activity, so a non-Activity context changes the flag
     * but not the UI. Entering full screen uses reverse landscape when landscapeMode is true and
     * landscape otherwise; leaving it returns to portrait. The listener hears the new state.
     */
    public void toggleFullScreen(NativeVideoView videoView, View controllerView, boolean landscapeMode, boolean fullScreen) {
        if (!isContextAlive()) {
            return;
        }
        setFullScreen(!this.fullScreen);
        if (!(contextRef.get() instanceof Activity)) {
            Logger.debug("".intern(), "".intern());
            return;
        }
        if (this.fullScreen) {
            setScreenOrientation(landscapeMode ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (videoLayout != null) {
                //此处更新数据，广告展示模式
                videoLayout.enterFullScreen(container);
                //更新全屏界面UI显示效果
                videoLayout.updateFullScreenUi(false);
            }
        } else {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (videoLayout != null) {
                videoLayout.exitFullScreen(container);
                videoLayout.updateFullScreenUi(false);
            }
        }
        NativeVideoStateListener listener = stateListenerRef != null ? stateListenerRef.get() : null;
        if (listener != null) {
            listener.onFullScreenChanged(this.fullScreen);
        }
    }

    /**
     * The layout is released here and then again by release through releaseOnFinish.
     */
    @Override
    public void onVideoResumed(NativeVideoView nativeVideoView, View controllerView) {
        if (videoLayout != null) {
            videoLayout.release();
        }
        releaseOnFinish(true);
    }

    /**
     * Does nothing without a player; the reset of controls is optional and happens before the
     * player seeks.
     */
    private void seekTo(long position, boolean userSeeking) {
        if (playerController == null) return;
        if (userSeeking) resetControlsForSeek();
        playerController.seekTo(position);
    }

    @Override
    public void onControlAction(VideoControlWidget.VideoControlAction videoControlAction, String string) {
        switch (videoControlAction) {
            case PAUSE:
                pauseVideo();
                break;
            case RELEASE:
                releaseOnFinish(true);
                break;
            // Continuing from the network tip resumes playback and records the choice, so later
            // network changes no longer pause for the tip.
            case BACKGROUND:
                pauseForBackground();
                networkPaused = false;
                continuedOnMobile = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayPauseClick(NativeVideoView videoView, View controllerView) {
        togglePlayPause();
    }

    /**
     * Runs on the handler's thread for both player messages and internal posts; nothing is handled
     * once the layout or the context is gone.
     */
    @Override
    public void handleMessage(Message msg) {
        if (videoLayout == null) {
            return;
        }

        if (msg == null || contextRef == null || contextRef.get() == null) {
            return;
        }
        switch (msg.what) {
            // Play-start message: see handlePlayStart.
            case 302:
                handlePlayStart(msg.what);
                break;
            // Handled as a failure: the subclass gets the two message arguments, the timeout is
            // cancelled, loading hides and the callback receives the first-frame cost and the
            // current percent.
            case 303:
                onVideoSizeChanged(msg.arg1, msg.arg2);
                handler.removeCallbacks(timeoutRunnable);
                if (videoLayout != null) {
                    videoLayout.hideLoading();
                }
                if (playbackCallback != null) {
                    playbackCallback.onError(firstFrameCost, ProgressUtils.getPercent(currentPosition, duration));
                }
                break;
            // Info message: codes 3 and 702 end the loading state and cancel the timeout; 701
            // shows loading and restarts the timeout. Any other code changes nothing here.
            case 304:
                int arg1 = msg.arg1;
                if (videoLayout != null) {
                    if (!(arg1 == 3 || arg1 == 702)) {
                        if (arg1 == 701) {
                            videoLayout.showLoading();
                            scheduleTimeout();
                            buffering = true;
                        }
                    } else {
                        videoLayout.hideLoading();
                        handler.removeCallbacks(timeoutRunnable);
                        buffering = false;
                    }
                }
                // On API 17 and above, the first code 3 records the time since message 314 as
                // bufferTotal and fires onRenderStart exactly once.
                if (renderStartSupported && arg1 == 3 && !firstFrameRendered) {
                    bufferTotal = SystemClock.elapsedRealtime() - bufferStartTime;
                    onRenderStart();
                    firstFrameRendered = true;
                }
                break;
            case 305:
                if (handler != null) {
                    handler.removeCallbacks(timeoutRunnable);
                }
                // Below API 17 this message stands in as the first-frame signal, with the same
                // once-only bufferTotal measurement.
                if (!renderStartSupported && !firstFrameRendered) {
                    bufferTotal = SystemClock.elapsedRealtime() - bufferStartTime;
                    onPreparedRenderStart();
                    firstFrameRendered = true;
                }
                if (videoLayout != null) {
                    videoLayout.hideLoading();
                }
                break;
            case 306:
                handler.removeCallbacks(timeoutRunnable);
                if (videoLayout != null) {
                    videoLayout.hideLoading();
                }
                break;
            // Passes 308 and 0 to the subclass's size hook.
            case 308:
                onVideoSizeChanged(308, 0);
                break;
            // Only a positive Long replaces the duration, so a zero or negative reply from the
            // player keeps the old value.
            case 108:
                if (msg.obj instanceof Long && ((Long) msg.obj) > 0) {
                    duration = (Long) msg.obj;
                }
                break;
            // Position reply from the ticker: it updates the current and farthest positions and
            // pushes progress using the current duration.
            case 109:
                if (msg.obj instanceof Long) {
                    long position = (Long) msg.obj;
                    currentPosition = position;
                    maxPosition = maxPosition <= position ? position : maxPosition;
                    updatePlayProgress(position, duration);
                }
                break;
            // Chooses how to size the render view: close type 0 scales from the player's video
            // size, and any other value goes through the screen-ratio logic in updateVideoSize.
            case 311:
                if (videoModel != null && videoModel.getCloseType() == 0) {
                    adjustVideoSizeFromPlayer();
                } else {
                    updateVideoSize();
                }
                break;
            // Marks the start of buffering; the first-frame branches subtract it to produce
            // bufferTotal.
            case 314:
                bufferStartTime = SystemClock.elapsedRealtime();
                break;
            default:
                break;
        }
    }
}
