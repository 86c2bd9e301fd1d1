package cn.mahua.av.play;

import app.video.controller.VideoControllerRunnable2;

/**
 * Progress tick of {@link AvVideoController}: shows the time every second while playing.
 */
public final class ProgressTick {

    static final long TICK = 1000;

    private final AvVideoController controller;
    private final VideoControllerRunnable2 tick = new VideoControllerRunnable2(this);

    ProgressTick(AvVideoController controller) {
        this.controller = controller;
    }

    /** Shows the time and schedules the next tick while the video plays. */
    public void tick() {
        controller.removeCallbacks(tick);
        controller.showTime();
        if (controller.videoView.isPlaying()) controller.postDelayed(tick, TICK);
    }

    void stop() {
        controller.removeCallbacks(tick);
    }
}
