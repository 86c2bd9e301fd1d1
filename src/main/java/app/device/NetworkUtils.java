/*
 * Answers whether an active network is available and names the active connection's kind. It asks
 * ConnectivityManager for the active NetworkInfo and, for mobile links, asks TelephonyManager for
 * the radio network type. Failures while reading connectivity are swallowed, so the methods fall
 * back to false or null instead of throwing. Service names and returned labels all come from the
 * private decodeText routine.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * Check if there is any connectivity
     */
    public static boolean isNetworkAvailable(Context context) {

        // Stays false when any step throws, for example when the service lookup or cast fails.
        boolean isNetworkAvailable = false;

        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(decodeText("").intern());
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network; isAvailable must also be true
            // for the result to be true.
            isNetworkAvailable = (networkInfo != null && networkInfo.isAvailable());

        } catch (Throwable e) {
        }

        return isNetworkAvailable;
    }

    public static String getNetworkTypeName(Context context) {

        // Stays null when no network is available, or when the active type is neither Wi-Fi nor
        // mobile, for example Ethernet.
        String networkTypeString = null;

        NetworkInfo networkInfo = null;

        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(decodeText("").intern());

            networkInfo = connectivity.getActiveNetworkInfo();
        } catch (SecurityException perm) {
            Logger.logError(perm);
        } catch (Throwable e) {
        }

        boolean isNetworkAvailable = (networkInfo != null && networkInfo.isAvailable());

        if (isNetworkAvailable) {
            int connectionType = networkInfo.getType();

            if (ConnectivityManager.TYPE_WIFI == connectionType) {
                networkTypeString = decodeText("").intern();
            } else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
                // This lookup sits outside the try block, so an exception from it, or a null
                // manager, reaches the caller.
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(decodeText("").intern());

                int networkType = tManager.getNetworkType();
                // Radio types are sorted into four labels. The first group holds 2G radio codes,
                // the second 3G codes, and the third LTE plus codes 18 and 19. The default label
                // covers everything else, including unknown types.
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        networkTypeString = decodeText("").intern();
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        networkTypeString = decodeText("").intern();
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case /* NETWORK_TYPE_IWLAN */18:
                    case /* NETWORK_TYPE_LTE_CA */19:
                        networkTypeString = decodeText("").intern();
                        break;
                    default:
                        networkTypeString = decodeText("").intern();
                }
            }
        }
        return networkTypeString;
    }

    private static String decodeText(String encoded) {
        StringBuilder builder = new StringBuilder();

        char[] charsToDrop = encoded.toCharArray();

        // Positions 0 to 2 of each group of four chars are XORed with separate constants and
        // position 3 is inverted. Only the low 16 bits survive the char cast.
        for (int index = 0; index < charsToDrop.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (charsToDrop[index] ^ 0x37328));
                    break;
                case 1:
                    builder.append((char) (charsToDrop[index] ^ 0x582c2d7a));
                    break;
                case 2:
                    builder.append((char) (charsToDrop[index] ^ 0x5125272f));
                    break;
                default:
                    builder.append((char) (~charsToDrop[index]));
                    break;
            }
        }

        return builder.toString();
    }
}
