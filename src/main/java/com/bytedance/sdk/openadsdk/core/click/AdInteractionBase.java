package com.bytedance.sdk.openadsdk.core.click;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Records the touch on an ad view (down/up points on screen, times, the last event of each kind) and turns the
 * click into handleClick(view, downX, downY, upX, upY).
 */
public abstract class AdInteractionBase implements View.OnTouchListener, View.OnClickListener {
    public long downTime;
    public long upTime;
    // the up point inside the view, and the press length in ms
    public int pointX;
    public int pointY;
    public int interval;
    // down x, down y, up x, up y on screen
    public int pageSize;
    public int pageCount;
    public int prefetchCount;
    public int threadPoolSize;
    public SparseArray<ExposureItem> touchEvents = new SparseArray<>();

    public abstract void handleClick(View view, int downX, int downY, int upX, int upY);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pageSize = (int) event.getRawX();
            pageCount = (int) event.getRawY();
            downTime = System.currentTimeMillis();
        } else if (action == MotionEvent.ACTION_UP) {
            prefetchCount = (int) event.getRawX();
            threadPoolSize = (int) event.getRawY();
            upTime = System.currentTimeMillis();
            pointX = (int) event.getX();
            pointY = (int) event.getY();
            interval = (int) (upTime - downTime);
        }
        touchEvents.put(action, new ExposureItem(event.getRawX(), event.getRawY(), action, event.getEventTime()));
        return false;
    }

    @Override
    public void onClick(View view) {
        handleClick(view, pageSize, pageCount, prefetchCount, threadPoolSize);
    }

    /** One touch event: where (on screen), which action, when. */
    public static class ExposureItem {
        public final double x;
        public final double y;
        public final int type;
        public final long time;

        public ExposureItem(double x, double y, int type, long time) {
            this.x = x;
            this.y = y;
            this.type = type;
            this.time = time;
        }
    }
}
