// Stand-in for the ad SDK's download library (not served): the downloader: fetches a URL through the host's HTTP hook into the download folder, one task at a time.
package vendor.download.sdk.downloader.service;

import android.content.Context;

import com.ss.android.socialbase.downloader.exception.DownloadError;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import ext.download.lib.downloader.core.network.HttpConnector;
import ext.download.lib.downloader.core.network.HttpResponse;
import vendor.download.sdk.downloader.base.depend.ActivityInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloaderManager {
    private static final DownloaderManager INSTANCE = new DownloaderManager();
    private final List<DownloadTask> running = Collections.synchronizedList(new ArrayList<>());
    private ExecutorService worker;
    private ActivityInterceptor interceptor;
    private volatile String downloadDir;

    public interface TaskListener {
        void onStarted(DownloadTask task);

        void onFinished(DownloadTask task);

        void onFailed(DownloadTask task, DownloadError error);
    }

    public static DownloaderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    public void setActivityInterceptor(ActivityInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public ActivityInterceptor getActivityInterceptor() {
        return interceptor;
    }

    public void setDownloadDir(String dir) {
        this.downloadDir = dir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public List<DownloadTask> getDownloadingTasks(Context context) {
        synchronized (running) {
            return new ArrayList<>(running);
        }
    }

    /** Queues the task; the listener hears start, then finish or failure, on the worker thread. */
    public void download(final DownloadTask task, final HttpConnector connector, final TaskListener listener) {
        start();
        running.add(task);
        worker.execute(() -> {
            listener.onStarted(task);
            try {
                fetch(task, connector);
                running.remove(task);
                listener.onFinished(task);
            } catch (Exception e) {
                running.remove(task);
                task.file.delete();
                listener.onFailed(task, new DownloadError(String.valueOf(e.getMessage()), e));
            }
        });
    }

    private static void fetch(DownloadTask task, HttpConnector connector) throws IOException {
        HttpResponse response = connector.downloadWithConnection(0, task.url, new ArrayList<>());
        if (response == null) {
            throw new IOException("no response for " + task.url);
        }
        task.file.getParentFile().mkdirs();
        try (InputStream in = response.getInputStream(); OutputStream out = new FileOutputStream(task.file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            response.disconnect();
        }
    }
}
