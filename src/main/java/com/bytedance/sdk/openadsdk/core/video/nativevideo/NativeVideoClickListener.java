/*
 * Callback contract from a native video view and its controls to a controller. It covers surface
 * lifecycle events for both SurfaceHolder and SurfaceTexture, taps and long presses, play and
 * pause, fullscreen and expand, seeking, buffering, visibility and control-widget actions. Most
 * methods pass the NativeVideoView that raised the event, and the tap methods also pass the
 * control view that was touched, so one controller can serve several views.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.widget.VideoControlWidget;

/** What the video view and its controls tell the controller: surface state, taps, seeking, control prompts. */
public interface NativeVideoClickListener {
    /**
     * A surface can arrive as a SurfaceHolder from a SurfaceView or as a SurfaceTexture from a
     * TextureView, so implementers must handle both sets of callbacks.
     */
    void onSurfaceCreated(NativeVideoView videoView, SurfaceHolder surfaceHolder);

    void onSurfaceChanged(NativeVideoView videoView, SurfaceHolder surfaceHolder, int format, int width, int height);

    void onSurfaceDestroyed(NativeVideoView videoView, SurfaceHolder surfaceHolder);

    /**
     * The SurfaceTexture pair has no size-change callback here, unlike the SurfaceHolder trio
     * above.
     */
    void onSurfaceTextureAvailable(NativeVideoView videoView, SurfaceTexture surface);

    void onSurfaceTextureDestroyed(NativeVideoView videoView, SurfaceTexture surface);

    void onVideoClick(NativeVideoView videoView, View controllerView);

    void onVideoLongClick(NativeVideoView videoView, View controllerView);

    void onPlayPauseClick(NativeVideoView videoView, View controllerView);

    void onVideoPlayStateChange(NativeVideoView videoView, View controllerView, boolean top, boolean fullscreenAd);

    void onVideoFullscreenClick(NativeVideoView videoView, View controllerView);

    void onExpandClick(NativeVideoView videoView, View controllerView);

    void onVideoResumed(NativeVideoView videoView, View controllerView);

    void onSeekProgress(NativeVideoView videoView, int progress, boolean userSeeking);

    void onSeekEnd(NativeVideoView videoView, int adType);

    void onBufferingUpdate(NativeVideoView videoView, int percentage);

    /**
     * This event carries no video view argument, unlike the events above it.
     */
    void onVisibilityChanged(boolean isVisible);

    /**
     * A control action arrives with a free-form extra string and without the video view it came
     * from.
     */
    void onControlAction(VideoControlWidget.VideoControlAction action, String extra);
}
