package app.looper.monitor;

import android.os.FileObserver;

import com.bytedance.tea.crash.anr.AnrMonitor;

/**
 * Before API 21: watches the ANR trace file; a write to it is reported as an ANR read from that file.
 */
public class AnrFileObserver extends FileObserver {

    private final AnrMonitor monitor;
    private final String path;

    public AnrFileObserver(AnrMonitor monitor, String path, int mask) {
        super(path, mask);
        this.monitor = monitor;
        this.path = path;
    }

    @Override
    public void onEvent(int event, String file) {
        monitor.reportAnr(200, path, 0);
    }
}
