// Stand-in for the ad SDK's download library (not served): the library's front. It keeps the hooks the host plugs in
// (DownloadManagerBuilder) and runs one download: confirmation through the dialog hook, the storage permission through
// the permission hook, the fetch through the HTTP hook into the download folder, and the steps to the event-log hook
// and the event listeners.
package com.ss.android.downloadlib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.download.api.model.DownloadDialogInfo;
import com.ss.android.socialbase.downloader.exception.DownloadError;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import ext.download.lib.api.config.handler.PermissionResultListener;
import ext.download.lib.api.config.model.DownloadDialogButton;
import h.n.a.a.a.e.c_2;
import vendor.download.sdk.api.common.DownloadManagerBuilder;
import vendor.download.sdk.api.common.model.DownloadConfig;
import vendor.download.sdk.api.common.model.DownloadSettings;
import vendor.download.sdk.api.common.model.listener.DownloadEventListener;
import vendor.download.sdk.core.DownloadRegistry;
import vendor.download.sdk.data.store.model.DownloadInfo;
import vendor.download.sdk.downloader.service.DownloaderManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DownloadManager {
    public static final String TAG = "download_lib";
    private static volatile DownloadManager instance;
    private final Context context;
    private final DownloadManagerBuilder builder = new DownloadManagerBuilder();
    private final DownloadConfig config = new DownloadConfig();
    private final List<DownloadEventListener> listeners = new CopyOnWriteArrayList<>();

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public DownloadManagerBuilder getBuilder() {
        return builder;
    }

    public DownloadConfig getDownloadConfig() {
        return config;
    }

    public void addEventListener(DownloadEventListener listener) {
        listeners.add(listener);
    }

    public void clearDownloads() {
        DownloadRegistry.getInstance().clear();
    }

    /** Asks to download the model's url: dialog first (when a dialog hook is set), then permission, then the fetch. */
    public void action(final Context from, final h.n.a.b.a.a.c_2 model) {
        for (DownloadEventListener l : listeners) {
            l.onDownloadRequested(new DownloadDialogButton(), new DownloadSettings(), config);
        }
        DownloadRegistry.getInstance().put(String.valueOf(model.id), new DownloadInfo(model.extra));
        if (builder.dialogHelper == null) {
            checkPermission(from, model);
            return;
        }
        DownloadDialogInfo info = new DownloadDialogInfo();
        info.context = from;
        info.title = model.label;
        info.message = model.url;
        info.positiveText = "Download";
        info.negativeText = "Cancel";
        info.listener = new DownloadDialogInfo.DownloadDialogListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                checkPermission(from, model);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
                log(model, "download_cancel", null);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                log(model, "download_cancel", null);
            }
        };
        builder.dialogHelper.createDialog(info);
    }

    private void checkPermission(Context from, final h.n.a.b.a.a.c_2 model) {
        String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (builder.permissionHelper == null || builder.permissionHelper.hasPermission(from, perm)) {
            start(model);
        } else if (from instanceof Activity) {
            builder.permissionHelper.requestPermissions((Activity) from, new String[]{perm}, new PermissionResultListener() {
                @Override
                public void onGranted() {
                    start(model);
                }

                @Override
                public void onDenied(String permission) {
                    log(model, "permission_denied", null);
                }
            });
        } else {
            log(model, "permission_denied", null);
        }
    }

    private void start(final h.n.a.b.a.a.c_2 model) {
        String dir = DownloaderManager.getInstance().getDownloadDir();
        File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "Download");
        String name = model.name != null && !model.name.isEmpty() ? model.name : String.valueOf(model.id);
        DownloadTask task = new DownloadTask(model.id, model.url, model.name, new File(folder, name + ".apk"));
        DownloaderManager.getInstance().download(task, builder.downloaderBuilder.connector, new DownloaderManager.TaskListener() {
            @Override
            public void onStarted(DownloadTask task) {
                log(model, "download_start", task);
                for (DownloadEventListener l : listeners) {
                    l.onDownloadStarted(task);
                }
            }

            @Override
            public void onFinished(DownloadTask task) {
                log(model, "download_finish", task);
                if (builder.installListener != null) {
                    builder.installListener.onInstallReady(task);
                }
                for (DownloadEventListener l : listeners) {
                    l.onDownloadCompleted(task, task.url);
                }
            }

            @Override
            public void onFailed(DownloadTask task, DownloadError error) {
                log(model, "download_failed", task);
                for (DownloadEventListener l : listeners) {
                    l.onDownloadFailed(task, error, task.url);
                }
            }
        });
    }

    private void log(h.n.a.b.a.a.c_2 model, String label, DownloadTask task) {
        if (builder.eventReporter == null) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("ext", model.extra == null ? null : model.extra.toString());
            extra.put("url", model.url);
            if (task != null) {
                extra.put("file", task.file.getPath());
            }
        } catch (Exception ignored) {
        }
        builder.eventReporter.b(new c_2(TAG, label, model.id, extra));
    }
}
