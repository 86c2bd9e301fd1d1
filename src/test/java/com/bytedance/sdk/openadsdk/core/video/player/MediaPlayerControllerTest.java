/*
 * Drives MediaPlayerController directly on Robolectric's ShadowMediaPlayer and keeps every Message
 * it sends to its WeakHandler. The tests then check the order of message codes, their payloads and
 * the controller's state flags. Time advances only when the main looper is idled for a given
 * duration. That is how playback reaches a chosen position, a scheduled error offset or its end.
 */
package com.bytedance.sdk.openadsdk.core.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;

import com.bytedance.sdk.openadsdk.core.video.model.VideoCacheInfo;
import com.bytedance.sdk.openadsdk.utils.WeakHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BaseVideoController's constructor stops at its hidden layout name (BaseVideoController.java:441), so the player it
 *  would drive is run here the way the controller runs it: source, start, surface-less playback, messages to its handler. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {
    private final List<Message> received = new ArrayList<>();
    /**
     * Each message is copied with Message.obtain, because Android recycles a Message after
     * dispatch and its fields would otherwise be cleared.
     */
    private final WeakHandler.WeakHandlerCallback callback = msg -> received.add(Message.obtain(msg));

    /**
     * Message codes in the order they arrived, for comparing whole sequences.
     */
    private List<Integer> whats() {
        List<Integer> whats = new ArrayList<>();
        for (Message m : received) {
            whats.add(m.what);
        }
        return whats;
    }

    /**
     * The shadow player needs media info registered for a data source before it can use it, so the
     * info is registered before the controller is created. The URL reaches the controller as the
     * cacheKey of a VideoCacheInfo.
     */
    private MediaPlayerController player(String url, ShadowMediaPlayer.MediaInfo info) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        MediaPlayerController controller = new MediaPlayerController(new WeakHandler(callback));
        VideoCacheInfo source = new VideoCacheInfo();
        source.cacheKey = url;
        controller.setDataSource(source);
        return controller;
    }

    /** A (local) video plays from the start to its end: preparing, prepared, its duration, positions, then completion at the end. */
    @Test
    public void videoPlaysToCompletion() {
        // ShadowMediaPlayer.MediaInfo(3000, 100) means a 3000 ms duration with a 100 ms
        // preparation delay.
        MediaPlayerController controller = player("/data/local/tmp/v.mp4", new ShadowMediaPlayer.MediaInfo(3000, 100));
        controller.start(true, 0L, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(controller.isPlaying());
        // The position request answers with a message. After idling, the last code is 109, whose
        // Long payload lies strictly between 0 and 3000, since under a second has played.
        controller.requestPosition();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(109), whats().get(whats().size() - 1));
        long position = (Long) received.get(received.size() - 1).obj;
        assertTrue(position > 0 && position < 3000);
        assertFalse(controller.isCompleted());

        // Another 3000 ms brings total elapsed time to 4000 ms, past 100 ms of preparation plus
        // 3000 ms of playback, so the video reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(controller.isCompleted());
        // The exact code sequence. Index 2 (108) carries the 3000 ms duration, and index 4, the
        // second 109, carries 3000 as the final position.
        assertEquals(List.of(314, 305, 108, 109, 109, 302), whats());
        assertEquals(3000L, received.get(2).obj);
        assertEquals(3000L, received.get(4).obj);
        // Played time must come within 100 ms of the full 3000 ms.
        assertTrue(controller.getPlayedDuration() >= 2900);
    }

    /** Pausing stops the playback clock; resuming goes on from there. A player error reaches the handler with its codes. */
    @Test
    public void pauseResumeAndError() {
        // A 5000 ms video with no preparation delay and an error scheduled at playback offset 2000
        // ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        info.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        MediaPlayerController controller = player("/data/local/tmp/e.mp4", info);
        controller.start(true, 0L, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause();
        // Played time is read right after pausing; a second of paused time must leave it
        // unchanged.
        long played = controller.getPlayedDuration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(controller.isPaused());
        assertEquals(played, controller.getPlayedDuration());
        controller.resume();
        // 500 ms played before the pause plus 2000 ms after resuming passes the 2000 ms error
        // offset. The last message must therefore be 303, with arg2 holding the extra code
        // MEDIA_ERROR_IO.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Message last = received.get(received.size() - 1);
        assertEquals(303, last.what);
        assertEquals(MediaPlayer.MEDIA_ERROR_IO, last.arg2);
        // The error does not mark playback as completed.
        assertFalse(controller.isCompleted());
    }
}
