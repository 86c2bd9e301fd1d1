/*
 * Starts one ad's app download on click and forwards the download library's progress for that ad
 * to the app's TTAppDownloadListener. performClick first attaches the controller, which registers
 * a Relay with the library's download manager. It then hands the manager an event model carrying
 * the ad's link, together with the best context it has. The Relay passes a task on only while the
 * controller is attached, active and has a listener, and only when the task's id matches the ad's
 * unique key. pause, resume and release change those flags.
 */
package com.bytedance.sdk.openadsdk.downloadnew.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.downloadnew.download.DownloadHelper;
import com.bytedance.sdk.openadsdk.downloadnew.event.DownloadEventUtils;
import com.ss.android.socialbase.downloader.exception.DownloadError;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import ext.download.lib.api.config.model.DownloadDialogButton;
import vendor.download.sdk.api.common.model.DownloadConfig;
import vendor.download.sdk.api.common.model.DownloadSettings;
import vendor.download.sdk.api.common.model.listener.DownloadEventListener;

import java.lang.ref.WeakReference;

/**
 * One ad's app download: a click asks the download library to download the ad's link (dialog, permission, fetch),
 * and the library's steps for this ad go to the app's TTAppDownloadListener while the controller is attached.
 */
public class DownloadController implements DownloadHandler {

    /** Told of the download library's events; returns true when it handled the event. */
    public interface DownloadCallback {
        boolean onDownloadEvent(int key, AdMaterial info, String type, String url, Object extra);
    }

    private final Context context;
    private final AdMaterial ad;
    private final String tag;
    /**
     * The weak references start empty rather than null, so get() is always safe to call. They do
     * not keep a finished activity or view alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private WeakReference<View> viewRef = new WeakReference<>(null);
    private TTAppDownloadListener listener;
    private boolean attached;
    /**
     * Events flow by default. pause() stops them until resume().
     */
    private boolean active = true;
    private boolean pending;

    public DownloadController(Context context, AdMaterial ad, String tag) {
        // Kept as the application context, the last fallback for starting a download.
        this.context = context.getApplicationContext();
        this.ad = ad;
        this.tag = tag;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void bindView(View view) {
        viewRef = new WeakReference<>(view);
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.listener = listener;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /** Starts hearing the library's events for this ad. */
    public void attach() {
        // Repeat calls return here, so one controller registers at most one Relay. After release()
        // clears the flag, a later attach registers a new one.
        if (attached) {
            return;
        }
        attached = true;
        DownloadHelper.getDownloadManager().addEventListener(new Relay(this));
        if (listener != null) {
            // onIdle is sent once per attach, before any download event.
            listener.onIdle();
        }
    }

    public void resume() {
        active = true;
    }

    public void pause() {
        active = false;
    }

    /**
     * Clearing the listener alone makes isMine false, so the Relay goes silent.
     */
    public void release() {
        attached = false;
        listener = null;
    }

    @Override
    public void performClick() {
        // Ads without a download do nothing, not even attach.
        if (ad == null || !ad.isDownloadAd()) {
            return;
        }
        pending = false;
        attach();
        Activity activity = activityRef.get();
        // Prefers the set activity, then the bound view's context, then the application context.
        Context from = activity != null ? activity : (viewRef.get() != null ? viewRef.get().getContext() : context);
        // The model comes from DownloadEventUtils, with the ad's link added.
        h.n.a.b.a.a.c_2 model = DownloadEventUtils.buildDownloadEvent(ad.getAppName(), tag, ad, null)
                .z(ad.getLink())
                .a();
        DownloadHelper.getDownloadManager().action(from, model);
    }

    /**
     * Both ids are compared as strings, so task id 42 matches a unique key of 42 or "42".
     */
    private boolean isMine(DownloadTask task) {
        return attached && active && listener != null && task != null
                && String.valueOf(task.id).equals(String.valueOf(ad.getUniqueKey()));
    }

    /** Forwards the library's events; holds the controller weakly so a dropped ad is not kept. */
    private static class Relay implements DownloadEventListener {
        /**
         * A weak link, so the library's listener list does not keep the controller.
         */
        private final WeakReference<DownloadController> ref;

        Relay(DownloadController controller) {
            ref = new WeakReference<>(controller);
        }

        private TTAppDownloadListener target(DownloadTask task) {
            DownloadController c = ref.get();
            // Null when the controller is gone or the task belongs to another ad.
            return c != null && c.isMine(task) ? c.listener : null;
        }

        @Override
        public void onDownloadRequested(DownloadDialogButton button, DownloadSettings settings, DownloadConfig config) {
        }

        @Override
        public void onDownloadStarted(DownloadTask task) {
            TTAppDownloadListener l = target(task);
            if (l != null) {
                // -1 and 0 are passed as the total and current byte counts.
                l.onDownloadActive(-1, 0, task.file.getName(), ref.get().ad.getAppName());
            }
        }

        @Override
        public void onDownloadCompleted(DownloadTask task, String url) {
            TTAppDownloadListener l = target(task);
            if (l != null) {
                // The file's length on disk is the finished size reported.
                l.onDownloadFinished(task.file.length(), task.file.getName(), ref.get().ad.getAppName());
            }
        }

        @Override
        public void onDownloadPaused(DownloadTask task, String url) {
            TTAppDownloadListener l = target(task);
            if (l != null) {
                // The bytes on disk are given as the current size, and -1 as the total.
                l.onDownloadPaused(-1, task.file.length(), task.file.getName(), ref.get().ad.getAppName());
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask task, DownloadError error, String url) {
            TTAppDownloadListener l = target(task);
            if (l != null) {
                // Failure details from the DownloadError are not passed on; only the file and app
                // names are.
                l.onDownloadFailed(-1, 0, task.file.getName(), ref.get().ad.getAppName());
            }
        }
    }
}
