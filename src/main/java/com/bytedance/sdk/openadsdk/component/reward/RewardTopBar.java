/*
 * Builds a horizontal bar of four equal-width white labels (countdown, sound, dislike, skip) and
 * forwards taps on the last three to one Listener. The skip button starts hidden and disabled, and
 * the owner shows and enables it later. The mute state is kept only in this bar and flips through
 * toggleSound, which also swaps the sound label; a tap on the sound label does not flip it but is
 * passed to the listener.
 */
package com.bytedance.sdk.openadsdk.component.reward;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The rewarded video's top bar: the seconds left, the sound switch, the dislike and the skip (later: close) button.
 */
public class RewardTopBar extends LinearLayout {
    private final TextView countdown;
    private final TextView sound;
    private final TextView dislike;
    private final TextView skip;
    private boolean muted;
    private Listener listener;

    public RewardTopBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x66000000);
        countdown = addText(context, "");
        sound = addText(context, "声音开");
        dislike = addText(context, "不感兴趣");
        skip = addText(context, "跳过");
        sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if (listener != null) {
                    listener.onSound(v);
                }
            }
        });
        dislike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDislike(v);
                }
            }
        });
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkip(v);
                }
            }
        });
        skip.setVisibility(GONE);
        // Disabled as well as hidden, so pressSkip does nothing until setSkipEnable(true) is
        // called.
        skip.setEnabled(false);
    }

    private TextView addText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // 8 dp in pixels: at density 2.0 the padding is 16 px on each side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        // A width of 0 with weight 1 gives each label an equal share of the bar's width, whatever
        // its text.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShowSound(boolean show) {
        sound.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowDislike(boolean show) {
        dislike.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowSkip(boolean show) {
        skip.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSkipEnable(boolean enable) {
        skip.setEnabled(enable);
    }

    /** The seconds left and the skip button's text; a null one stays as it is. */
    public void setCountdownAndSkipText(String time, String skipText) {
        if (time != null) {
            countdown.setText(time);
        }
        if (skipText != null) {
            skip.setText(skipText);
        }
    }

    /** The skip button is pressed (by the ad's template): the same as a tap on it, while it is enabled. */
    public void pressSkip() {
        // performClick runs the same click listener as a tap, so the Listener's onSkip receives
        // the skip view.
        if (skip.isEnabled()) {
            skip.performClick();
        }
    }

    /** The sound switch turns over. */
    public void toggleSound() {
        // Each call inverts the flag, so two calls cancel out; callers compare isMuted with their
        // own state before toggling.
        muted = !muted;
        sound.setText(muted ? "声音关" : "声音开");
    }

    public boolean isMuted() {
        return muted;
    }

    /** Taps on the bar's buttons. */
    public interface Listener {
        void onSkip(View view);

        void onSound(View view);

        void onDislike(View view);
    }
}
