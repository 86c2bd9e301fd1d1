package c.t.maploc.lite.tsa;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.locate.engine.ClientOptions;
import app.locate.engine.DeviceState;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Host of the location engine: the app context, the system services the providers read, the client
 * identity, preferences, the sender's executor and the location server's address (a setting).
 */
public final class CellSource {
    private static CellSource instance;

    public final Context context;
    public final ClientOptions options;
    public final TelephonyManager telephonyManager;
    public final WifiManager wifiManager;
    public final LocationManager locationManager;
    public final SharedPreferences preferences;
    public final PackageManager packageManager;
    public final Executor executor = Executors.newCachedThreadPool();
    /** Location server: system property locate.server.url (base URL, the request tag is appended). */
    public final String serverUrl = System.getProperty("locate.server.url", "");

    private CellSource(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.preferences = context.getSharedPreferences("locate_engine", Context.MODE_PRIVATE);
        this.options = new ClientOptions(this);
        this.options.start();
    }

    /** The host of the given context's application. */
    public static synchronized CellSource getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CellSource(app);
        }
        return instance;
    }

    /** Wi-Fi provider usable. */
    public boolean isWifiAvailable() {
        return wifiManager != null;
    }

    /** GPS provider usable (LocationManager present). */
    public boolean isGpsAvailable() {
        return locationManager != null;
    }

    /** Cell provider usable. */
    public boolean isCellAvailable() {
        return isTelephonyAvailable();
    }

    public boolean isTelephonyAvailable() {
        return telephonyManager != null;
    }

    /** Device state mask (SIM, Wi-Fi, GPS, scan-always, location mode). */
    public int getState() {
        return DeviceState.getDeviceState(context);
    }

    public String getName() {
        return context.getPackageName();
    }
}
