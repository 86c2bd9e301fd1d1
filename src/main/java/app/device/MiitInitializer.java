/*
 * Initializes JLibrary with a Context by calling InitEntry, but only while JLibrary.context is
 * still null. The private decodeText helper uses the same position-based char transform as the
 * other classes in this package.
 */
package app.device;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;

public final class MiitInitializer {

    public static void initialize(Context context) {
        // Whenever JLibrary.context is already set, the method returns without touching the
        // library, so calling it repeatedly is harmless once a context is stored.
        if (JLibrary.context == null) {
            JLibrary.InitEntry(context);
        }
    }

    private static String decodeText(String encoded) {
        StringBuilder builder = new StringBuilder();

        char[] charsToDrop = encoded.toCharArray();

        // Positions 0 to 2 of every four chars are XORed with their own constant and position 3 is
        // inverted. The char cast drops all but the low 16 bits.
        for (int index = 0; index < charsToDrop.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (charsToDrop[index] ^ 0x59a19));
                    break;
                case 1:
                    builder.append((char) (charsToDrop[index] ^ 0x5a19db84));
                    break;
                case 2:
                    builder.append((char) (charsToDrop[index] ^ 0xd57f65e1));
                    break;
                default:
                    builder.append((char) (~charsToDrop[index]));
                    break;
            }
        }

        return builder.toString();
    }
}
