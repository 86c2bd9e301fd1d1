/*
 * Watches its host ad view from inside that view's layout. Window attach, detach and focus changes
 * go straight to the callback. A main-thread check runs once a second until the ad view is shown
 * and visible on screen, then reports onShow exactly once.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A 0x0 view put into an ad view: tells when the ad is attached, detached, shown or hidden, and once (while
 * checking is on) that the ad has been shown on screen.
 */
public class EmptyView extends View {
    private static final long CHECK_MS = 1000;

    private final View adView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean needCheckingShow;
    private boolean shown;

    /**
     * Stops once checking is switched off or the show has already been reported. Otherwise it
     * either reports the show or tries again after CHECK_MS.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!needCheckingShow || shown) {
                return;
            }
            // isShown needs the view and all its ancestors to be visible. getGlobalVisibleRect
            // returns false when the view is clipped entirely off screen.
            if (adView.isShown() && adView.getGlobalVisibleRect(new Rect())) {
                shown = true;
                if (callback != null) {
                    callback.onShow(adView);
                }
            } else {
                handler.postDelayed(this, CHECK_MS);
            }
        }
    };

    public EmptyView(Context context, View adView) {
        super(context);
        this.adView = adView;
        setLayoutParams(new android.view.ViewGroup.LayoutParams(0, 0));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setNeedCheckingShow(boolean need) {
        needCheckingShow = need;
        // When the view is not attached yet there is nothing to post now, because
        // onAttachedToWindow posts the check itself.
        if (need && isAttachedToWindow()) {
            handler.post(check);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (callback != null) {
            callback.onAttached();
        }
        // Posted whether or not checking is on. The runnable returns at once when it is off.
        handler.post(check);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the pending check stops polling while the view is off the window. A later
        // attach starts it again.
        handler.removeCallbacks(check);
        if (callback != null) {
            callback.onDetached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (callback != null) {
            // Window focus is what gets reported as visibility.
            callback.onVisibilityChanged(hasWindowFocus);
        }
    }

    public interface Callback {
        void onVisibilityChanged(boolean visible);

        void onDetached();

        void onAttached();

        void onShow(View view);
    }
}
