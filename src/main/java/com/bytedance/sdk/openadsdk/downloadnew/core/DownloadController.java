package com.bytedance.sdk.openadsdk.downloadnew.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;

/**
 * The app download of one download ad, tied to the ad's view: paused while the view is hidden, released with it;
 * a click starts it. (The download itself belongs to the download library.)
 */
public class DownloadController implements DownloadHandler {
    private final Context context;
    private final AdMaterial material;
    private final String tag;
    private TTAppDownloadListener listener;
    private Activity activity;
    private View view;
    private boolean active;
    private boolean pending;

    public DownloadController(Context context, AdMaterial material, String tag) {
        this.context = context;
        this.material = material;
        this.tag = tag;
    }

    public void attach() {
        active = true;
    }

    public void resume() {
        active = true;
    }

    public void pause() {
        active = false;
    }

    public void release() {
        active = false;
        listener = null;
        view = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void bindView(View view) {
        this.view = view;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onIdle();
        }
    }

    /** A click arrived while the video part had it: start the download when the video lets go. */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public void performClick() {
        pending = false;
    }
}
