/*
 * Downloads image files by key and lets several callers share one download. A load first joins an
 * in-flight request for the same key. Otherwise it asks the callback for an existing file and
 * reports that file on the main thread. Failing both, it creates a DownloadRequest that wraps a
 * FileDownloadRequest and adds it to the Notifier queue. pendingRequests holds each request from
 * track until the task's success or error listener removes it, and on completion every collected
 * callback is notified and the list is cleared.
 */
package app.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.net.http.HttpResponse;
import app.net.http.HttpLog;
import app.net.core.Notifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageLoader {
    @NonNull
    private final Notifier requestQueue;
    /**
     * Synchronized map from image key to its in-flight request, holding at most one request per
     * key.
     */
    private final Map<String, DownloadRequest> pendingRequests;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public ImageLoader(Context context, @NonNull Notifier requestQueue) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.pendingRequests = Collections.synchronizedMap(new LinkedHashMap<>());
    }

    private String cacheDirectory() {
        File file = new File(com.bytedance.sdk.adnet.NetCacheDirs.getCacheDir(context), "");
        // Creates the directory if it is missing; the boolean result is not checked.
        file.mkdirs();
        return file.getAbsolutePath();
    }

    private void track(DownloadRequest request) {
        if (request == null) {
            return;
        }
        // start builds and enqueues the task before the request is registered, after which later
        // loads for the key join it.
        request.start();
        pendingRequests.put(request.key, request);
    }

    private boolean hasPendingRequest(String key) {
        return pendingRequests.containsKey(key);
    }

    public void load(String key, ImageCallback callback) {
        load(key, callback, true);
    }

    public void load(String key, ImageCallback callback, boolean persistent) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The null check covers a download that finishes and removes its entry between containsKey
        // and get, in which case this load falls through and may start a new request.
        if (hasPendingRequest(key)) {
            DownloadRequest request = pendingRequests.get(key);
            if (request != null) {
                // A joining callback gets only the progress and result delivered after it is
                // added, and its findFile is never consulted.
                request.addCallback(callback);
                return;
            }
        }
        // A file returned here skips the download, and its size is reported as complete progress,
        // so a 2048-byte file gives onProgress(2048, 2048) before the success response.
        File finalFile = callback != null ? callback.findFile(key) : null;
        if (finalFile != null && callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(finalFile.length(), finalFile.length());
                    callback.onResponse(HttpResponse.success(finalFile, null));
                }
            });
            return;
        }
        // Also reached with a null callback, in which case the download runs with no listeners and
        // writes to the derived path.
        track(createRequest(key, callback, persistent));
    }

    private DownloadRequest createRequest(String key, ImageCallback callback, boolean persistent) {
        File targetFile = null;
        if (callback != null) {
            // The callback may choose the download destination; a path is derived only when there
            // is no callback or it returns null.
            targetFile = callback.getCachedFile(key);
        }
        String filePath;
        if (targetFile == null) {
            // The file name is the key's Base64 encoding under the cache directory, so the same
            // key maps to the same path on every load.
            String encodedKey = new String(Base64.encode(key.getBytes(), Base64.DEFAULT));
            filePath = new File(cacheDirectory(), encodedKey).getAbsolutePath();
        } else {
            filePath = targetFile.getAbsolutePath();
        }
        return new DownloadRequest(key, filePath, callback, persistent);
    }

    // Inner class to manage a download request and its callbacks.
    public class DownloadRequest {

        public String key;
        public String filePath;
        public boolean persistent;
        public FileDownloadRequest task;
        /**
         * Created lazily as a synchronized list on the first non-null callback, so it stays null
         * for a request made without one, which is why each listener method checks for null.
         */
        public List<ImageCallback> callbacks;

        public DownloadRequest(String key, String path, ImageCallback callback, boolean persist) {
            this.key = key;
            this.filePath = path;
            this.persistent = persist;
            addCallback(callback);
        }

        public void start() {
            task = new FileDownloadRequest(filePath, key, new FileDownloadRequest.ProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    if (callbacks != null) {
                        List<ImageCallback> copiedCallbacks = callbacks;
                        for (FileDownloadRequest.ProgressListener cb : copiedCallbacks) {
                            try {
                                // Each callback's exception is logged and caught so one failing
                                // callback does not stop the rest from being notified.
                                cb.onProgress(current, total);
                            } catch (Throwable e) {
                                HttpLog.error(e, "", new Object[0]);
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(HttpResponse<File> response) {
                    if (callbacks != null) {
                        for (FileDownloadRequest.ProgressListener cb : callbacks) {
                            try {
                                cb.onErrorResponse(response);
                            } catch (Throwable e) {
                                HttpLog.error(e, "", new Object[0]);
                            }
                        }
                        // Clearing, then removing the map entry, lets the next load for this key
                        // start a fresh request instead of joining a finished one.
                        callbacks.clear();
                    }
                    pendingRequests.remove(key);
                }

                @Override
                public void onResponse(HttpResponse<File> response) {
                    if (callbacks != null) {
                        for (ImageCallback cb : callbacks) {
                            try {
                                // onResponse and saveFile are guarded separately, so saveFile
                                // still receives response.result when onResponse throws.
                                cb.onResponse(response);
                            } catch (Throwable e) {
                                HttpLog.error(e, "", new Object[0]);
                            }
                            try {
                                cb.saveFile(key, response.result);
                            } catch (Throwable e) {
                                HttpLog.error(e, "", new Object[0]);
                            }
                        }
                        callbacks.clear();
                    }
                    pendingRequests.remove(key);
                }
            });
            // The task is tagged with the key as a string.
            task.setTag("" + key);
            requestQueue.add(task);
        }

        public void addCallback(ImageCallback callback) {
            if (callback == null) {
                return;
            }
            if (callbacks == null) {
                callbacks = Collections.synchronizedList(new ArrayList<ImageCallback>());
            }
            callbacks.add(callback);
        }

        @Override
        public boolean equals(Object o) {
            // Two requests with the same key are equal whatever their path or callbacks; any other
            // object is compared by identity.
            return (o instanceof DownloadRequest) ? ((DownloadRequest) o).key.equals(key) : super.equals(o);
        }
    }

    /**
     * findFile supplies a ready file that skips the download, getCachedFile picks where a download
     * is written, and saveFile receives the downloaded file after success.
     */
    public interface ImageCallback extends FileDownloadRequest.ProgressListener {
        File findFile(String key);

        void saveFile(String key, File file);

        File getCachedFile(String key);
    }
}
