/*
 * Builds the views around a native ad's video in code and stacks them in the given root, adding
 * the seek bar only when controls are asked for. It turns user input into calls on one
 * NativeVideoClickListener: seek drags, play-icon taps, tip taps, and taps and surface events from
 * the video view. It also moves the root between the ad's container and the Activity's content
 * frame for full screen. Callers drive what is shown by toggling visibility and pushing progress,
 * and the listener may be null until setClickListener is called.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.MediaInfo;
import com.bytedance.sdk.openadsdk.core.video.renderview.RenderView;
import com.bytedance.sdk.openadsdk.core.widget.VideoControlWidget;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/** The video's views around the player: the surface, loading sign, progress bar, play sign, ad info and the network tip. */
public class NativeVideoLayout {
    /**
     * The view every child is added to and the unit moved between parents; children are added only
     * when it is a ViewGroup.
     */
    private final View root;
    private final NativeVideoView videoView;
    private final ProgressBar loadingView;
    private final SeekBar seekBar;
    private final TextView playIcon;
    private final TextView infoView;
    private final TextView tipView;
    /**
     * Holding EXTENDED keeps the seek bar visible outside full screen, as read by
     * updateFullScreenUi.
     */
    private final EnumSet<NativeVideoView.NativeVideoViewMode> modes;
    private final NativeVideoController controller;
    /**
     * May be null at any time, so every forwarding path checks it first.
     */
    private NativeVideoClickListener listener;
    private ViewGroup container;
    private boolean autoPlay = true;
    /**
     * Last value from setPlayStatus; onSeekEnd receives it and shouldResetOnSeek tests it against
     * 0.
     */
    private int playStatus;
    private int videoWidth;
    private int videoHeight;

    public NativeVideoLayout(Context context, View root, boolean withControls, EnumSet<NativeVideoView.NativeVideoViewMode> modes,
                             AdMaterial material, NativeVideoController controller) {
        this.root = root;
        this.modes = modes;
        this.controller = controller;
        videoView = new NativeVideoView(context);
        loadingView = new ProgressBar(context);
        seekBar = new SeekBar(context);
        playIcon = new TextView(context);
        infoView = new TextView(context);
        tipView = new TextView(context);
        // When root is not a ViewGroup, the new views never get a parent, so isSurfaceAttached
        // then returns false.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            group.addView(videoView);
            group.addView(loadingView);
            group.addView(playIcon);
            group.addView(infoView);
            group.addView(tipView);
            // Without controls the seek bar stays detached, and later visibility or progress
            // changes on it show nothing.
            if (withControls) {
                group.addView(seekBar);
            }
        }
        // The loading view and video view keep their default visibility, so both start visible
        // while these three start hidden.
        playIcon.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The fromUser check drops changes made by updateProgress and clearProgress, so
                // progress the code sets is not reported back as a seek.
                if (fromUser && listener != null) {
                    listener.onSeekProgress(videoView, progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Passes the status last given to setPlayStatus, whatever it was at the time the
                // drag ends.
                if (listener != null) {
                    listener.onSeekEnd(videoView, playStatus);
                }
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayPauseClick(videoView, v);
                }
            }
        });
        // A tap on the network tip is forwarded as the BACKGROUND action with no extra data.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onControlAction(VideoControlWidget.VideoControlAction.BACKGROUND, null);
                }
            }
        });
    }

    public void setClickListener(NativeVideoClickListener listener) {
        this.listener = listener;
        // The same listener is handed to the video view, so its taps and surface-texture events
        // reach it too.
        videoView.setClickListener(listener);
    }

    public RenderView getRenderView() {
        return videoView;
    }

    public boolean isSurfaceAttached() {
        return videoView.getParent() != null;
    }

    public void setVideoViewVisibility(int visibility) {
        videoView.setVisibility(visibility);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** Puts the video's views into the ad's container (once). */
    public void bindContainer(ViewGroup container) {
        this.container = container;
        // Does nothing when the root already sits in this container; otherwise it detaches the
        // root first, because addView throws IllegalStateException for a view that still has a
        // parent.
        if (container != null && root.getParent() != container) {
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            container.addView(root);
        }
    }

    public void enterFullScreen(ViewGroup container) {
        // Only an Activity context gives the content frame; for any other context the root stays
        // where it is. The container is not stored here, so exitFullScreen must be given it again.
        if (container != null && container.getContext() instanceof Activity) {
            ViewGroup content = ((Activity) container.getContext()).findViewById(android.R.id.content);
            if (content != null && root.getParent() != content) {
                if (root.getParent() instanceof ViewGroup) {
                    ((ViewGroup) root.getParent()).removeView(root);
                }
                content.addView(root);
            }
        }
    }

    public void exitFullScreen(ViewGroup container) {
        bindContainer(container);
    }

    public void updateFullScreenUi(boolean fullScreen) {
        // For example, fullScreen false with modes {NORMAL} hides the bar, while any set
        // containing EXTENDED shows it whether or not the view is full screen.
        seekBar.setVisibility(fullScreen || modes.contains(NativeVideoView.NativeVideoViewMode.EXTENDED) ? View.VISIBLE : View.GONE);
    }

    public void setPlayStatus(int status) {
        playStatus = status;
    }

    public void setPlayState(boolean playing, boolean completed) {
        // The icon shows only when the video is neither playing nor completed.
        playIcon.setVisibility(playing || completed ? View.GONE : View.VISIBLE);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean shouldResetOnSeek(int adType) {
        // False only when both the stored status and adType are 0; status 0 with adType 3 gives
        // true.
        return playStatus != 0 || adType != 0;
    }

    public void prepareForPlay() {
        infoView.setVisibility(View.GONE);
        showLoading();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showPlayIcon(boolean show, boolean animate) {
        playIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showControlBar(boolean fullscreenAd, boolean show, boolean animate) {
        seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void refreshControls() {
        seekBar.invalidate();
    }

    public void resetUi() {
        hideLoading();
        playIcon.setVisibility(View.GONE);
    }

    public void clearProgress() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    public void updateProgress(long position, long duration) {
        if (duration > 0) {
            // The multiplication is done before the division in long, so precision holds: 15000 ms
            // of 60000 with a max of 100 gives 15. A duration of 0 or less leaves the bar
            // untouched.
            seekBar.setProgress((int) (position * seekBar.getMax() / duration));
        }
    }

    public void updateProgressPercent(int percent) {
        // Maps a 0..100 percent onto the bar's range; 40 with a max of 1000 gives 400.
        seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
    }

    public void setSeekPosition(long position) {
        // The position is only stored as the bar's tag; the progress shown does not change.
        seekBar.setTag(position);
    }

    /** After the video: the ad's title over the video. */
    public void showAdInfo(AdMaterial material, WeakReference<Context> contextRef, boolean show) {
        // Without a material, or with show false, the info view keeps whatever visibility it had.
        if (material != null && show) {
            infoView.setText(material.getAdTitle());
            infoView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFinishView() {
        infoView.setVisibility(View.GONE);
    }

    /** On a mobile network: a tip with the video's size; tapping it plays on. */
    public boolean showNetworkTip(int adType, MediaInfo media, boolean show) {
        if (!show) {
            return false;
        }
        // Shows the media size as a bare number, or empty text when there is no media. The return
        // value tells the caller whether the tip was put up.
        tipView.setText(media != null ? String.valueOf(media.getSize()) : "");
        tipView.setVisibility(View.VISIBLE);
        return true;
    }

    public void dismissNetworkTip() {
        tipView.setVisibility(View.GONE);
    }

    public void release() {
        // Only detaches the root from its parent; the child views and listeners stay in place, so
        // bindContainer can reattach it.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
