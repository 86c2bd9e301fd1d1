package cn.mahua.av.play;

import android.media.MediaPlayer;

import app.video.controller.VideoControllerRunnable4;

/**
 * Video size listener of {@link AvVideoController}: the player reports the size on its thread, the
 * title bar shows it on the controller's.
 */
public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    private final AvVideoController controller;

    VideoSizeListener(AvVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        controller.post(new VideoControllerRunnable4(this, new int[]{width, height}));
    }

    /** Shows width x height. */
    public void showSize(int[] size) {
        controller.sizeView.setText(size[0] + "x" + size[1]);
    }
}
