/*
 * Lays a full-size VideoView under two overlay bars: a top bar with a rolling title, the video
 * size and the current and total time, and a bottom-end bar with one tag per entry of SPEEDS.
 * play() points the VideoView at a url and drops any earlier MediaPlayer. When the VideoView
 * reports prepared, the controller keeps that player, applies the stored speed, listens for size
 * changes and starts the progress tick. selectSpeed marks the chosen tag, informs the listener and
 * posts the parsed speed. Showing the bars restarts a delayed hide callback, and release and
 * detaching cancel pending callbacks.
 */
package cn.mahua.av.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;
import java.util.Locale;

import app.play.dialog.SpeedSelectListener;
import app.video.controller.FloatValueRunnable;
import app.video.controller.StringValueRunnable;
import app.video.controller.TagClickListener;
import app.video.controller.UrlRunnable;
import app.video.controller.VideoControllerRunnable;
import cn.mahua.av.R;
import cn.mahua.av.widget.view.AutoRollTextView;

/**
 * Player over Android's VideoView/MediaPlayer with a title bar (rolling title, time, size) and a
 * speed bar.
 */
public class AvVideoController extends FrameLayout {

    /** Speeds offered in the speed bar, as the tags their views carry. */
    public static final String[] SPEEDS = {"0.5", "0.75", "1.0", "1.25", "1.5", "2.0"};
    /**
     * Milliseconds the bars stay up after showControls before hideRunnable runs; each show
     * restarts the count.
     */
    static final long HIDE_DELAY = 5000;

    final VideoView videoView;
    final AutoRollTextView titleView;
    final TextView timeView;
    final TextView sizeView;
    private final LinearLayout topBar;
    private final LinearLayout speedBar;
    private final VideoControllerRunnable hideRunnable = new VideoControllerRunnable(this);
    private final ProgressTick progress = new ProgressTick(this);
    private final VideoSizeListener sizeListener = new VideoSizeListener(this);

    /**
     * The prepared source's MediaPlayer. It is null from play() until the next prepare and after
     * release, and applySpeed touches it only when it is non-null.
     */
    MediaPlayer player;
    private String url;
    /**
     * Last chosen speed, kept across play() calls so each new source is prepared at the same rate.
     */
    private float speed = 1f;
    /**
     * Must equal one of SPEEDS for markSpeed to colour a tag; it starts at "1.0".
     */
    private String speedKey = "1.0";
    private SpeedSelectListener speedSelectListener;

    public AvVideoController(Context context) {
        this(context, null);
    }

    public AvVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.av_background));
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        topBar = new LinearLayout(context);
        topBar.setBackgroundColor(getResources().getColor(R.color.av_bar));
        titleView = new AutoRollTextView(context);
        titleView.setTextColor(getResources().getColor(R.color.white));
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sizeView = new TextView(context);
        sizeView.setTextColor(getResources().getColor(R.color.white));
        topBar.addView(sizeView);
        timeView = new TextView(context);
        timeView.setTextColor(getResources().getColor(R.color.white));
        // setPadding takes pixels, so this gap is 16 px on every screen density.
        timeView.setPadding(16, 0, 0, 0);
        topBar.addView(timeView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        speedBar = new LinearLayout(context);
        speedBar.setBackgroundColor(getResources().getColor(R.color.av_bar));
        // Each tag carries its key as the view tag, and markSpeed finds the selected one by
        // comparing these strings. Example: key "1.25" is labelled "1.25X".
        for (String key : SPEEDS) {
            TextView tag = new TextView(context);
            tag.setTag(key);
            tag.setText(key + "X");
            tag.setPadding(16, 8, 16, 8);
            tag.setOnClickListener(new TagClickListener(key));
            speedBar.addView(tag);
        }
        addView(speedBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        markSpeed();
        // Runs for every prepared source. Applying the stored speed here is what lets a speed
        // chosen before or between sources take effect.
        videoView.setOnPreparedListener(mp -> {
            player = mp;
            mp.setOnVideoSizeChangedListener(sizeListener);
            applySpeed(speed);
            progress.tick();
        });
        setOnClickListener(v -> showControls());
    }

    public void setSpeedSelectListener(SpeedSelectListener listener) {
        speedSelectListener = listener;
    }

    /** Texts the title bar rolls through (video name, episode name). */
    public void setTitles(List<String> titles) {
        titleView.setTexts(titles);
    }

    /** Plays the url once the view's queue gets to it. */
    public void setUrl(String url) {
        post(new UrlRunnable(this, url));
    }

    public String getUrl() {
        return url;
    }

    public float getSpeed() {
        return speed;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void release() {
        removeCallbacks(hideRunnable);
        progress.stop();
        videoView.stopPlayback();
        player = null;
    }

    /** Plays a url: a new source starts at the chosen speed. */
    public void play(String url) {
        this.url = url;
        // Cleared so that applySpeed calls made before the new source is prepared do not reach the
        // old player.
        player = null;
        timeView.setText("");
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        showControls();
    }

    /** Applies a speed to the player (kept for the next source while none is prepared). */
    public void applySpeed(float speed) {
        this.speed = speed;
        // PlaybackParams exists only from API 23; below that the speed is recorded but playback
        // keeps its normal rate.
        if (player != null && Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** A speed tag was chosen: mark it, tell the listener, hand the speed to the player. */
    public void selectSpeed(String key) {
        speedKey = key;
        markSpeed();
        if (speedSelectListener != null) speedSelectListener.onSpeedSelected(key);
        // Example: key "0.75" becomes 0.75f. A key that is not a number throws
        // NumberFormatException here.
        post(new FloatValueRunnable(this, Float.parseFloat(key)));
    }

    /** Hides the bars. */
    public void hideControls() {
        topBar.setVisibility(GONE);
        speedBar.setVisibility(GONE);
    }

    /** Click on a speed tag: finds the controller that holds the view and selects the tag there. */
    public static void onSpeedTagClick(String tag, View view) {
        // Walks up the parent chain, so the tag can sit at any depth under the controller. With no
        // controller above it, the click does nothing.
        ViewParent p = view.getParent();
        while (p != null && !(p instanceof AvVideoController)) p = p.getParent();
        if (p != null) {
            AvVideoController controller = (AvVideoController) p;
            controller.post(new StringValueRunnable(controller, tag));
        }
    }

    void showControls() {
        topBar.setVisibility(VISIBLE);
        speedBar.setVisibility(VISIBLE);
        // Removing first leaves only one pending hide, so the bars hide HIDE_DELAY after the
        // latest show.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    void showTime() {
        timeView.setText(format(videoView.getCurrentPosition()) + " / " + format(videoView.getDuration()));
    }

    private void markSpeed() {
        for (int n = 0; n < speedBar.getChildCount(); n++) {
            TextView tag = (TextView) speedBar.getChildAt(n);
            // The cast holds because the constructor adds only TextViews with String tags to
            // speedBar.
            tag.setTextColor(getResources().getColor(speedKey.equals(tag.getTag()) ? R.color.av_selected : R.color.white));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the hide and tick callbacks while the view is off screen; unlike release, this
        // does not stop playback.
        removeCallbacks(hideRunnable);
        progress.stop();
        super.onDetachedFromWindow();
    }

    static String format(int ms) {
        // Negative input, such as the -1 duration reported before it is known, counts as 0.
        // Example: 125000 ms gives 125 s and shows "02:05". Minutes never roll into hours, so
        // 3725000 ms shows "62:05".
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
