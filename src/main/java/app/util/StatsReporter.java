package app.util;

import android.util.Log;

/** Ad statistics: adType 1 splash, 7 insert; event 1 show, 2 click, 3 no ad, 4 error. */
public final class StatsReporter {
    private StatsReporter() {
    }

    public static void report(int adType, int event) {
        Log.i("fumiad", "stats adType=" + adType + " event=" + event);
    }
}
