/*
 * Receives platform location updates on a private HandlerThread and forwards plausible fixes as
 * GpsFix records through the base dispatch. onStart creates and starts the thread and posts run to
 * it. run registers for updates every 1000 ms with no minimum distance, delivered on that thread's
 * looper. onLocationChanged filters each fix by provider name, accuracy and coordinate sanity,
 * stamps it and dispatches it. onStop unregisters and quits the thread. The engine's GPS
 * availability check gates registration, removal and the last-known lookup.
 */
package app.locate.engine;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import c.t.maploc.lite.tsa.CellSource;

/**
 * Location provider backed by LocationManager updates (1 s interval, no
 * minimum distance) on its own HandlerThread. Dispatches fixes that pass a
 * plausibility filter.
 */
public final class LocationUpdateProvider extends ProviderBase implements LocationListener, Runnable {
    private HandlerThread thread;   // background thread
    private Handler handler;        // handler on the background thread
    /**
     * Wall-clock milliseconds of the last accepted fix; reset to 0 by both start and stop.
     */
    public long lastFixTime = 0;

    /** Checks if a double is an integer. */
    private static boolean isWholeNumber(double value) {
        // The difference can only be below Double.MIN_VALUE when it is zero, so this is true only
        // for values with no fractional part: 39.0 gives true, while 39.5 gives 0.5 and false.
        return Math.abs(Double.valueOf(value).longValue() - value) < Double.MIN_VALUE;
    }

    public LocationUpdateProvider(CellSource service, LocationStrategy callback) {
        super(service, callback);
    }

    private static String unscramble(String text) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = text.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (buffer[i] ^ 0x2caeb));
                    break;
                case 1:
                    builder.append((char) (buffer[i] ^ 0x56ca83ec));
                    break;
                case 2:
                    builder.append((char) (buffer[i] ^ 0xe08b7ea6));
                    break;
                case 3:
                    builder.append((char) (buffer[i] ^ -1));
                    break;
            }
        }
        return builder.toString();
    }


    @Override
    public final void onStart(Handler callback) {
        // create a background thread and handler for location listener
        this.thread = new HandlerThread(unscramble("").intern());
        this.thread.start();
        // Binding the handler to the new thread's looper makes the posted run, and with it the
        // update registration, execute on the background thread.
        this.handler = new Handler(this.thread.getLooper());
        this.handler.post(this);
        this.lastFixTime = 0;
    }

    @Override
    public final void onStop() {
        // Removal is guarded by the same availability check that run uses for registration.
        if (getEngine().isGpsAvailable()) {
            try {
                this.getEngine().locationManager.removeUpdates(this);
            } catch (Throwable e) {
            }
        }
        if (this.thread != null) {
            // The thread quits only after updates have been removed, so no further callbacks
            // target its looper.
            this.thread.quit();
            this.thread = null;
        }
        this.lastFixTime = 0;
    }

    @Override
    public final String getName() {
        return unscramble("").intern();
    }

    /**
     * Get the last known location of the provider.
     *
     * @return the last known location, or {@link GpsFix#EMPTY_LOCATION} if unavailable.
     */
    public final Location getLastLocation() {
        Location location = null;
        try {
            if (this.getEngine().isGpsAvailable()) {
                location = this.getEngine().locationManager.getLastKnownLocation(unscramble("").intern());
            }
        } catch (Throwable e) {
            location = null;
        }
        // Callers get the shared EMPTY_LOCATION instead of null, including when the lookup throws.
        return location == null ? GpsFix.EMPTY_LOCATION : location;
    }

    /** Checks whether the location provider is enabled. */
    public final boolean isEnabled() {
        LocationManager manager = this.getEngine().locationManager;
        if (manager != null) {
            try {
                return manager.isProviderEnabled(unscramble("").intern());
            } catch (Throwable e) {
            }
        }
        return false;
    }

    @Override
    public final void onLocationChanged(Location location) {
        try {
            // Only fixes whose provider equals the same name string used for registration in run
            // are considered.
            if (location != null && unscramble("").intern().equals(location.getProvider())) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Rejects fixes with an accuracy above 10000 m, or fixes where both coordinates
                // are whole numbers: (40.0, 116.0) is dropped, while (40.0, 116.3) passes.
                boolean valid = !((double) location.getAccuracy() > 10000.0d) && !(isWholeNumber(latitude) && isWholeNumber(longitude));
                if (valid) {
                    // Also rejects either coordinate within 1e-8 of 0 or of 1, and any latitude
                    // outside ±90 or longitude outside ±180; a latitude of 0.000000001, for
                    // example, is dropped.
                    valid = (Math.abs(latitude) < 1.0E-8d || Math.abs(longitude) < 1.0E-8d || Math.abs(latitude - 1.0d) < 1.0E-8d || Math.abs(longitude - 1.0d) < 1.0E-8d || latitude < -90.0d || latitude > 90 || longitude < -180 || longitude > 180.0d) ? false : true;
                }
                if (valid) {
                    // The stamp is the time of receipt, not the Location's own time, and the same
                    // value is handed to the GpsFix.
                    this.lastFixTime = System.currentTimeMillis();
                    GpsFix loc = new GpsFix(location, this.lastFixTime);
                    dispatchSnapshot(loc);
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void run() {
        if (getEngine().isGpsAvailable()) {
            try {
                // Passing the thread's looper makes every onLocationChanged run on the background
                // thread; a failed request is swallowed and leaves the provider running with no
                // updates.
                this.getEngine().locationManager.requestLocationUpdates(unscramble("").intern(), 1000L, 0.0f, this, this.thread.getLooper());
            } catch (Throwable e) {
            }
        }
    }

}
