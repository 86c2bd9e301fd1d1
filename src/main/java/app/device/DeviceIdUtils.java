/*
 * Returns the telephony device identifier from the TelephonyManager it is given, first writing a
 * debug log entry when Logger.debugEnabled is set. The log text is built by the private decodeText
 * routine.
 */
package app.device;

import android.telephony.TelephonyManager;

public class DeviceIdUtils {

    public static String getDeviceId(TelephonyManager tManager) {
        if (Logger.debugEnabled) {
            Logger.debug(decodeText("").intern(), null);
        }
        // The manager is used exactly as passed, so a null argument throws NullPointerException
        // here.
        return tManager.getDeviceId();
    }

    private static String decodeText(String encoded) {
        StringBuilder builder = new StringBuilder();

        char[] charsToDrop = encoded.toCharArray();

        // Each char is transformed by position in groups of four. Positions 0 to 2 are XORed with
        // their own constant and position 3 is bitwise-inverted. The char cast keeps only the low
        // 16 bits, so the constants' upper bits have no effect. For example, index 6 gives 6 % 4 =
        // 2 and uses the third constant.
        for (int index = 0; index < charsToDrop.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (charsToDrop[index] ^ 0x3a67b));
                    break;
                case 1:
                    builder.append((char) (charsToDrop[index] ^ 0x583ba8df));
                    break;
                case 2:
                    builder.append((char) (charsToDrop[index] ^ 0xde262c39));
                    break;
                default:
                    builder.append((char) (~charsToDrop[index]));
                    break;
            }
        }

        return builder.toString();
    }
}
