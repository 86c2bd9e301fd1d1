package app.locate.engine;

import android.os.Handler;
import android.os.HandlerThread;

import c.t.maploc.lite.tsa.CellSource;

import java.io.Closeable;
import java.io.File;
import java.util.List;

/**
 * Log provider: keeps the latest GPS fix, Wi-Fi scan and cells and has LocationLogWriter append
 * them to the location log on its own thread.
 */
public final class CellUploadQueue extends ProviderBase {
    private final byte[] lock = new byte[0];
    private final File cacheDir;
    private GpsFix lastGpsFix;
    private ScanSnapshot lastScan;
    private List cells;
    private HandlerThread thread;
    private LocationLogWriter writer;

    public CellUploadQueue(CellSource source) {
        super(source, null);
        this.cacheDir = new File(source.context.getCacheDir(), "locate");
    }

    /** New fix, scan and cells: write a log entry (1 with the Wi-Fi scan, 2 without). */
    public final void update(GpsFix gps, ScanSnapshot scan, List cellList) {
        synchronized (lock) {
            lastGpsFix = gps;
            lastScan = scan;
            cells = cellList;
        }
        Handler handler = writer;
        if (running && handler != null) {
            handler.sendEmptyMessage(scan != null ? 1 : 2);
        }
    }

    @Override
    public final void onStart(Handler handler) {
        thread = new HandlerThread("locate-log");
        thread.start();
        writer = new LocationLogWriter(this, thread.getLooper());
        writer.sendEmptyMessage(5);
    }

    @Override
    public final void onStop() {
        if (writer != null) {
            writer.sendEmptyMessage(4);
            writer = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }

    @Override
    public final String getName() {
        return "log";
    }

    public static byte[] getLock(CellUploadQueue queue) {
        return queue.lock;
    }

    public static GpsFix getLastGpsFix(CellUploadQueue queue) {
        return queue.lastGpsFix;
    }

    public static ScanSnapshot getLastScan(CellUploadQueue queue) {
        return queue.lastScan;
    }

    public static List getCells(CellUploadQueue queue) {
        return queue.cells;
    }

    public static CellSource getHost(CellUploadQueue queue) {
        return queue.getEngine();
    }

    public static File getCacheDir(CellUploadQueue queue) {
        return queue.cacheDir;
    }

    /** The log file is full: have the writer rotate it (rotated files wait in the cache dir). */
    public static void requestFlush(CellUploadQueue queue) {
        Handler handler = queue.writer;
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
