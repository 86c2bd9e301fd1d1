/*
 * Wraps one MediaPlayer that is created on the first load and reused through reset on later loads,
 * and turns its callbacks into handler messages. start either loads the source, preparing
 * asynchronously and playing once prepared unless pause or stop came in between, or seeks within
 * the loaded video and plays it. The flags prepared, paused and completed are shared by every
 * method and gate calls the player would reject in the wrong state. The playingSince clock is
 * banked on each pause, stop, error, completion or reload. A surface given before the player
 * exists is applied when it is built, and release frees both player and surface so that a later
 * start rebuilds them.
 */
package com.bytedance.sdk.openadsdk.core.video.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bytedance.sdk.openadsdk.core.video.model.VideoCacheInfo;
import com.bytedance.sdk.openadsdk.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.videocache.VideoCacheManager;
import com.bytedance.sdk.openadsdk.videocache.VideoCacheRequest;

/**
 * Drives Android's MediaPlayer for an ad video and reports to the controller's handler:
 * 108 duration, 109 position (obj Long), 302 completion, 303 error (arg1 what, arg2 extra), 304 info (arg1 what),
 * 305 prepared, 306 seek done, 311 video size (arg1 width, arg2 height), 314 preparing started.
 */
public class MediaPlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * May be null; send then drops every message.
     */
    private final WeakHandler handler;
    private MediaPlayer mediaPlayer;
    private VideoCacheInfo dataSource;
    /**
     * True from onPrepared until stop, onError, release or the next load; most player calls check
     * it because MediaPlayer throws IllegalStateException when called in the wrong state.
     */
    private boolean prepared;
    private boolean paused;
    private boolean completed;
    /**
     * Set on each load and cleared by pause and stop, so a pause that comes while preparing keeps
     * onPrepared from starting playback.
     */
    private boolean playWhenPrepared;
    /**
     * Offset in ms that onPrepared seeks to, but only when it is above 0.
     */
    private long startPosition;
    private boolean soundOn = true;
    private int bufferedPercent;
    /**
     * elapsedRealtime at the moment playback began, or -1 while not playing.
     */
    private long playingSince = -1;
    /**
     * Reset on each load, while totalPlayedDuration keeps adding up across loads.
     */
    private long playedDuration;
    private long totalPlayedDuration;
    private SurfaceHolder surfaceHolder;
    private Surface surface;

    public MediaPlayerController(WeakHandler handler) {
        this.handler = handler;
    }

    public void setDataSource(VideoCacheInfo info) {
        dataSource = info;
    }

    /** fresh: (re)load the source and play from position; else go on playing the loaded video from position. */
    public void start(boolean fresh, long position, boolean soundOn) {
        this.soundOn = soundOn;
        completed = false;
        // For example, start(false, 5000, true) on a prepared player at 3000 seeks to 5000 and
        // plays; a negative position skips the seek, and a player that is missing or unprepared is
        // loaded anew.
        if (fresh || mediaPlayer == null || !prepared) {
            prepare(position);
            return;
        }
        if (position >= 0 && position != mediaPlayer.getCurrentPosition()) {
            mediaPlayer.seekTo((int) position);
        }
        play();
    }

    private void prepare(long position) {
        // With no source or no cache key nothing happens and no message is sent.
        if (dataSource == null || dataSource.cacheKey == null) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                // When both are set, the SurfaceHolder is used rather than the Surface.
                if (surfaceHolder != null) {
                    mediaPlayer.setDisplay(surfaceHolder);
                } else if (surface != null) {
                    mediaPlayer.setSurface(surface);
                }
            } else {
                // reset returns the existing player to its idle state so that setDataSource may be
                // called again.
                mediaPlayer.reset();
            }
            // The open interval is banked before playedDuration is zeroed, so time already played
            // still reaches the total.
            stopClock();
            prepared = false;
            playedDuration = 0;
            startPosition = position;
            playWhenPrepared = true;
            String source = dataSource.cacheKey;
            // Any source that starts with "http", including https, goes through the proxy; other
            // sources such as file paths are used as given.
            if (source.startsWith("http")) {
                // a video from the network plays through the video cache's local proxy
                source = VideoCacheManager.getInstance().buildProxyUrl(new VideoCacheRequest().setUrl(source));
            }
            mediaPlayer.setDataSource(source);
            // Message 314 is sent before prepareAsync, so the controller hears that preparing
            // started before onPrepared can arrive.
            send(314, 0, 0, null);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any exception here, such as a bad path or a wrong player state, is reported as 303
            // with MEDIA_ERROR_UNKNOWN and extra 0, and prepared stays false.
            send(303, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, null);
        }
    }

    private void play() {
        // Banks any open interval first, so a second play call cannot lose the time since the
        // first.
        stopClock();
        // Reapplies the sound setting, since start or setMuted may have changed it while the
        // player was not running.
        setMuted(!soundOn);
        mediaPlayer.start();
        paused = false;
        playingSince = SystemClock.elapsedRealtime();
    }

    private void stopClock() {
        if (playingSince >= 0) {
            // For example, playback that began at 10000 and stops at 13500 adds 3500 to both
            // counters.
            long played = SystemClock.elapsedRealtime() - playingSince;
            playedDuration += played;
            totalPlayedDuration += played;
            playingSince = -1;
        }
    }

    public void pause() {
        playWhenPrepared = false;
        // Only a player that is really playing is paused and its clock stopped, but
        // playWhenPrepared is cleared in every case.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            stopClock();
        }
    }

    public void resume() {
        if (mediaPlayer != null && prepared && paused) {
            play();
        }
    }

    public void stop() {
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            // With prepared false, the next start reloads the source instead of seeking.
            prepared = false;
        }
        paused = false;
        stopClock();
    }

    public void release() {
        stopClock();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so that the next load builds a new player and registers its listeners again.
            mediaPlayer = null;
        }
        if (surface != null) {
            // The Surface is freed here, but the SurfaceHolder reference is kept.
            surface.release();
            surface = null;
        }
        prepared = false;
    }

    public void seekTo(long position) {
        if (mediaPlayer != null && prepared) {
            // The position is cast to int milliseconds, as MediaPlayer.seekTo takes an int.
            mediaPlayer.seekTo((int) position);
        }
    }

    public void setMuted(boolean muted) {
        soundOn = !muted;
        if (mediaPlayer != null) {
            // Both channels are set to 0 or to full volume; with no player yet, only soundOn is
            // stored, and play applies it later.
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** The surface to draw on (kept for a player made later). */
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setSurface(SurfaceTexture surfaceTexture) {
        Surface old = surface;
        // The old Surface is released only after the player has been switched to the new one, so
        // the player is not left drawing to a released surface.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        if (old != null) {
            old.release();
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void requestDuration() {
        if (mediaPlayer != null && prepared) {
            send(108, 0, 0, (long) mediaPlayer.getDuration());
        }
    }

    public void requestPosition() {
        if (mediaPlayer != null && prepared) {
            send(109, 0, 0, (long) mediaPlayer.getCurrentPosition());
        }
    }

    public long getBufferedPosition() {
        // The duration is cast to long before the multiplication: 60000 ms at 25 percent buffered
        // gives 15000.
        return mediaPlayer != null && prepared ? (long) mediaPlayer.getDuration() * bufferedPercent / 100 : 0;
    }

    /** Time spent playing since the video was (re)loaded, in ms. */
    public long getPlayedDuration() {
        // Adds the running interval without closing it, so repeated calls do not change the clock.
        return playedDuration + (playingSince >= 0 ? SystemClock.elapsedRealtime() - playingSince : 0);
    }

    /** Time spent playing over all loads, in ms. */
    public long getTotalPlayedDuration() {
        return totalPlayedDuration + (playingSince >= 0 ? SystemClock.elapsedRealtime() - playingSince : 0);
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, arg2, obj);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        send(305, 0, 0, null);
        send(108, 0, 0, (long) mp.getDuration());
        // The seek comes before play, so playback begins at the offset; 0 or below starts at the
        // beginning.
        if (startPosition > 0) {
            mp.seekTo((int) startPosition);
        }
        if (playWhenPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopClock();
        completed = true;
        // the last position the controller hears is the end of the video
        send(109, 0, 0, (long) mp.getDuration());
        send(302, 0, 0, null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopClock();
        prepared = false;
        send(303, what, extra, null);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after it.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        send(304, what, extra, null);
        // Returns false, which tells MediaPlayer the info was not handled here.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        send(306, 0, 0, null);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        send(311, width, height, null);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Kept only for getBufferedPosition.
        bufferedPercent = percent;
    }
}
