/*
 * Declares what a native ad's video player offers its callers. Callers can start playback from a
 * URL with size, related URLs, poster, start offset and mute flag. They can pause, stop, release
 * or destroy the player, query its position, buffer, duration and percent played, and attach
 * listeners, a playback callback and extra data. Getters expose the underlying
 * MediaPlayerController and the NativeVideoLayout, so callers can reach the player and its views
 * directly. The interface itself fixes no order of calls; that is left to each implementation.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import com.bytedance.sdk.openadsdk.core.video.player.MediaPlayerController;

import java.util.List;
import java.util.Map;

/** The player of a native ad's video (the click handlers only hold it). */
public interface NativeVideoController {
    /** Told of the playback: completion (time taken, percent played), error, timeout and progress. */
    interface PlaybackCallback {
        void onPlayStart(long elapsedMs, int percent);

        void onError(long elapsedMs, int percent);

        void onTimeout();

        void onProgressUpdate(long position, long duration);
    }

    interface ControllerListener {
    }

    boolean playVideo(String videoUrl, String mimeType, int width, int height, List<String> urls, String posterUrl, long startMs, boolean mute);

    void pauseVideo();

    void pauseForBackground();

    void stopPlayback();

    void release();

    void releaseOnFinish(boolean onFinish);

    void destroy();

    void setMuted(boolean muted);

    void onAdClickResume();

    void onAdClickPause();

    boolean isBuffering();

    boolean isStarted();

    boolean isReady();

    void setReady(boolean ready);

    long getCurrentPosition();

    long getBufferedPosition();

    long getPlayedPosition();

    long getPlayedPositionWithOffset();

    int getPercent();

    long getDuration();

    void setDuration(long duration);

    void updatePosition(long position);

    void setPositionOffset(long offset);

    MediaPlayerController getMediaPlayerController();

    NativeVideoLayout getVideoViewLayout();

    void setExtraInfo(Map<String, Object> map);

    void setControllerListener(ControllerListener listener);

    void setVideoListener(NativeVideoStateListener listener);

    void setKeepScreenOn(boolean keepScreenOn);

    void setAutoPlay(boolean autoPlay);

    void setPlaybackCallback(PlaybackCallback callback);
}
