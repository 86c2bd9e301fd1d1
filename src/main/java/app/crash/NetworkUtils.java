/*
 * Classifies the active connection into a NetworkTypes.NetworkType and maps that enum to a decoded
 * label. It uses ConnectivityManager and, for mobile links only, the TelephonyManager radio code.
 * getNetworkTypeName chains detectNetworkType into describeNetworkType, while isNetworkConnected
 * repeats just the availability check. Errors become fixed results instead of exceptions: NONE or
 * false when there is no manager or usable network, and MOBILE when detection throws.
 */
package app.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.network.NetworkTypes;

public final class NetworkUtils {

    public static String getNetworkTypeName(Context context) {
        return describeNetworkType(detectNetworkType(context));
    }

    public static String describeNetworkType(NetworkTypes.NetworkType networkType) {
        try {
            // A null networkType makes the switch throw NullPointerException, which is caught, so
            // the method returns "". Enum constants without a case also fall through to "".
            switch (networkType) {
                case NONE:
                    return decode("").intern();
                case MOBILE:
                    return decode("").intern();
                case MOBILE_3G:
                    return decode("").intern();
                case WIFI:
                    return decode("").intern();
                case MOBILE_4G:
                    return decode("").intern();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode("").intern());
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that exists but reports itself unavailable counts as disconnected.
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static NetworkTypes.NetworkType detectNetworkType(Context context) {
        NetworkTypes.NetworkType networkType;
        // MOBILE is the fallback both for connection types other than 0 and 1 and for any thrown
        // error. A failed detection therefore reports mobile rather than none.
        NetworkTypes.NetworkType defaultType = NetworkTypes.NetworkType.MOBILE;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode("").intern());
            if (connectivityManager == null) {
                return NetworkTypes.NetworkType.NONE;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                return NetworkTypes.NetworkType.NONE;
            }
            int type = activeNetworkInfo.getType();
            // Type 1 returns WIFI at once, any other non-zero type returns MOBILE, and only type 0
            // goes on to the telephony lookup.
            if (1 == type) {
                return NetworkTypes.NetworkType.WIFI;
            }
            if (type != 0) {
                return defaultType;
            }
            // If getSystemService returns null here, the unboxed call throws, and the catch below
            // returns MOBILE.
            switch (((TelephonyManager) context.getSystemService(decode("").intern())).getNetworkType()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    // Codes 1, 2, 4, 7 and 11 give MOBILE, the same result as 16, 17 and unknown
                    // codes. Codes 3, 5, 6, 8, 9, 10, 12, 14 and 15 give MOBILE_3G, and only 13
                    // gives MOBILE_4G.
                    networkType = defaultType;
                    break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    networkType = NetworkTypes.NetworkType.MOBILE_3G;
                    break;
                case 13:
                    return NetworkTypes.NetworkType.MOBILE_4G;
                case 16:
                case 17:
                default:
                    networkType = NetworkTypes.NetworkType.MOBILE;
                    break;
            }
            return networkType;
        } catch (Throwable th) {
            return defaultType;
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String str) {
        // Each char is XORed with the key at index mod 4 and truncated to 16 bits by the cast.
        // Input and output lengths match.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x3ad50));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x5845c3ea));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xe8b90f94));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ -1));
                    break;
            }
        }
        return sb.toString();
    }
}
