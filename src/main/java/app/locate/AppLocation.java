package app.locate;

import android.content.Context;
import android.os.Looper;

import app.locate.engine.LocationController;
import app.locate.engine.LocationResult;

import c.t.maploc.lite.tsa.CellSource;

import com.tencent.map.geoloclite.tsa.TencentLiteLocationListener;

/** The app's use of the location engine: started by App, keeps the latest location and status. */
public final class AppLocation implements TencentLiteLocationListener {
    /** Update interval of the engine (ms). */
    public static final long INTERVAL = 5000L;

    private static AppLocation instance;

    public final LocationController controller;
    /** Code start4 returned: 0 started, 1 no provider usable. */
    public final int startCode;
    public volatile LocationResult last;
    public volatile int status = 404;

    private AppLocation(Context context) {
        controller = new LocationController(CellSource.getInstance(context));
        startCode = controller.start4(INTERVAL, this, Looper.getMainLooper());
    }

    /** Starts the engine with this listener on the main looper. */
    public static AppLocation start(Context context) {
        instance = new AppLocation(context);
        return instance;
    }

    public static AppLocation get() {
        return instance;
    }

    @Override
    public void onLocationChanged(LocationResult location, int status, String reason) {
        this.status = status;
        if (status == 0) {
            last = location;
        }
    }

    @Override
    public void onStatusUpdate(String provider, int status, String description) {
    }
}
