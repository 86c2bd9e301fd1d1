/*
 * Declares the device and app facts a caller can ask for through one contract: a keyed string
 * lookup with a caller-given default and a bulk store, both tied to an Android Context, plus the
 * last known Address, hardware details, SDK level, permissions and version code.
 */
package app.net.listener;

import android.content.Context;
import android.location.Address;

import java.util.Map;

public interface DeviceInfo {

    String lookupValue(Context context, String key, String defaultVal);

    void putValues(Context context, Map<String, ?> data);

    Address getLastAddress(Context context);

    String getModel();

    String getDeviceId();

    String getManufacturer();

    int getSdkInt();

    String[] getPermissions();

    int getVersionCode();

    /**
     * Builds a new string char by char, with index mod 4 choosing the step: XOR with one of three
     * masks, or bitwise NOT at indexes 3, 7, 11 and so on; the char cast keeps only the low 16
     * bits.
     */
    private static String decodeString(String encoded) {
        final StringBuilder letters = new StringBuilder();
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            switch (i % 4)
            {
                case 0:
                    letters.append((char)(array[i] ^ 203911));
                    break;
                case 1:
                    letters.append((char)(array[i] ^ 1477362244));
                    break;
                case 2:
                    letters.append((char)(array[i] ^ -387699802));
                    break;
                default:
                    letters.append((char)~array[i]);
                    break;
            }

        }

        return letters.toString();
    }

}
