/*
 * Describes the current Wi-Fi connection as text built from the SSID and dotted IPv4 octets. It
 * first checks that the active network is Wi-Fi, then reads connection details from WifiManager
 * and joins them with decoded separators. It returns null when the connectivity service is
 * missing, no network is active, or the active network is not Wi-Fi.
 */
package app.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    public static String currentWifiInfo(Context context) {
        ConnectivityManager cm = systemService(context, xorDecode("").intern());
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only a Wi-Fi active network gets a description, so mobile data or Ethernet yields
            // null.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return describeWifiConnection(context);
            }
        }
        return null;
    }

    /**
     * Unchecked cast: the caller's variable type decides T, so a name mapping to a different
     * service type fails with ClassCastException at the assignment. It always asks the application
     * context.
     */
    private static <T> T systemService(Context context, String name) {
        return (T) context.getApplicationContext().getSystemService(name);
    }

    private static String describeWifiConnection(Context context) {
        WifiManager wm = systemService(context, xorDecode("").intern());
        WifiInfo wi = wm.getConnectionInfo();
        String name = xorDecode("").intern() + wi.getSSID();
        int ip = wi.getIpAddress();
        String separator = xorDecode("").intern();
        // getIpAddress packs the first octet in the low byte, e.g. 0x0101A8C0 yields octets 192,
        // 168, 1, 1 in that order. The & 0xFF drops sign bits that >> carries in from the top
        // octet.
        String addr = (ip & 0xFF) + separator
                + ((ip >> 8) & 0xFF) + separator
                + ((ip >> 16) & 0xFF) + separator
                + ((ip >> 24) & 0xFF);
        return name + xorDecode("").intern() + addr;
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(String encoded) {
        // Applies the same four-way per-char scheme as the other helpers with this class's own
        // constants.
        StringBuilder decoded = new StringBuilder();
        char chars[] = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x30586));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x56dae160));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x15d5a8c6));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }

        return decoded.toString();
    }
}
