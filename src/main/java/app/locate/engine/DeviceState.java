/*
 * Computes an integer bit mask that summarises how ready the device's SIM, Wi-Fi and location
 * services are. Each missing capability adds its own power-of-two flag, and the secure
 * location-mode setting adds one more flag for the values 0 to 3. The static getDeviceState
 * queries the telephony, Wi-Fi and location system services in turn. A failure inside any query
 * falls back to the "missing" default for that part instead of propagating, so only a null context
 * gives a result other than a mask.
 */
package app.locate.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

public final class DeviceState {
    private static DeviceState instance;
    private int cachedWifi = -1;
    private int cachedLocation = -1;
    private int cachedSim = 1;

    // Builds a bit mask of missing radio/location capabilities plus the location mode
    @SuppressLint({"NewApi"})
    public static int getDeviceState(Context context) {
        boolean wifi;
        int scanAlways;
        int wifiAvailable;
        boolean providerEnabled;
        boolean providerAvailable;
        boolean simReady;
        int locationMode;

        // The same provider name feeds both the enabled check and the membership test against the
        // full provider list.
        String provider = unscramble("").intern();

        // -1 cannot be confused with a real result, because every mask built below is zero or
        // positive.
        if (context == null) return -1;

        simReady = isSimReady(context);
        wifi = false;
        providerEnabled = false;
        scanAlways = 0;
        wifiAvailable = 0;

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                    unscramble("").intern());

            if (wifiManager != null) {
                wifi = wifiManager.isWifiEnabled();
                wifiAvailable = 1;
                // isScanAlwaysAvailable exists from API 18 on; the version test short-circuits, so
                // older devices report 0 without making the call.
                scanAlways = (Build.VERSION.SDK_INT >= 18 && wifiManager.isScanAlwaysAvailable()) ? 1 : 0;
            }
        } catch (Throwable e) {
            // A throw after the manager was found still resets both values, so a partly successful
            // query is reported as fully missing.
            wifiAvailable = 0;
            scanAlways = 0;
        }

        providerAvailable = false;
        locationMode = 0;

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(
                    unscramble("").intern());
            if (locationManager != null) {
                try {
                    // This inner try keeps locationMode at 0 when the setting cannot be read,
                    // which is then reported the same as mode 0 (flag 64).
                    locationMode = Settings.Secure.getInt(context.getContentResolver(),
                            unscramble("").intern());
                } catch (Throwable ignored) {}

                boolean enabled = locationManager.isProviderEnabled(provider);
                List<String> providers = locationManager.getAllProviders();
                if (providers != null) {
                    providerAvailable = providers.contains(provider);
                }
                // providerEnabled is assigned only after the provider list has been read, so a
                // throw from getAllProviders or contains leaves both provider flags false.
                providerEnabled = enabled;
            }
        } catch (Exception ignored) {}

        // Worked example: SIM ready, Wi-Fi on and present, provider listed but disabled,
        // scan-always off, mode 3 gives 0 + 4 + 32 + 512 = 548.
        int deviceStats = simReady ? 0 : 1;
        if (!wifi) deviceStats += 2;
        if (!providerEnabled) deviceStats += 4;
        if (wifiAvailable == 0) deviceStats += 8;
        if (!providerAvailable) deviceStats += 16;
        if (scanAlways == 0) deviceStats += 32;

        // A mode outside 0 to 3 adds nothing, so bits 64 through 512 stay clear for it.
        switch (locationMode) {
            case 0:
                deviceStats += 64;
                break;
            case 1:
                deviceStats += 128;
                break;
            case 2:
                deviceStats += 256;
                break;
            case 3:
                deviceStats += 512;
                break;
        }
        return deviceStats;
    }

    public static DeviceState getInstance() {
        if (instance == null) instance = new DeviceState();
        return instance;
    }

    private static boolean isSimReady(Context context) {
        String str = unscramble("");
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(str.intern());
            // 5 is the platform's SIM_STATE_READY value; any other state, a null service or an
            // exception yields false, which sets flag 1.
            return telephonyManager != null && telephonyManager.getSimState() == 5;
        } catch (Exception e) {
            return false;
        }
    }

    // Decodes an obfuscated string constant
    private static String unscramble(String s) {
        // Each char is XORed with a mask chosen by its index mod 4, or bit-inverted when the index
        // mod 4 is 3; the char cast keeps only the low 16 bits of every mask and result.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x29287));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56b0ae5d));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x7be0bd20));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
