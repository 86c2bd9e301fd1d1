/*
 * Supplies the app id, version and channel, maps of integer and object parameters, a string list
 * and extra data. CrashSdk rejects a null callback, and CrashContext hands it to AppInfo.
 */
package app.crash;

import java.util.List;
import java.util.Map;

public interface PhoneStateCallback {

    /**
     * Per-character XOR or inversion chosen by index modulo 4.
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x6260a));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5b77ffa2));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x42845b6b));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    Map<String, Object> getExtraData();

    String getAppId();

    String getAppVersion();

    String getChannel();

    Map<String, Integer> getIntegerParams();

    List<String> getBlockList();

    Map<String, Object> getObjectParams();

}
