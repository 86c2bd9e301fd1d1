/*
 * Formats jupnp device metadata into multi-line text for diagnostics. Each method builds a header
 * from the friendly name and the hex hash code, then appends one formatted line per field using a
 * shared line format. The plain and local variants produce the same fields, type display string
 * and UDN. The remote variant also appends the descriptor URL.
 */
package app.diagnostics;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;

public class ObjectDescriber {

    public static String describeDevice(Device item) {
        // The header format takes two arguments: the friendly name, then the object's hash code in
        // hex, so two distinct device objects print distinct headers.
        String desc = String.format(xorDecode("").intern(), item.getDetails().getFriendlyName(), Integer.toHexString(item.hashCode()));
        // Reused for every following line and given exactly one argument each.
        String lineFormat = xorDecode("").intern();
        desc += String.format(lineFormat, item.getType().getDisplayString());
        desc += String.format(lineFormat, item.getIdentity().getUdn());
        return desc;
    }

    public static String describeLocalDevice(LocalDevice item) {
        // Same output as describeDevice. Only the parameter type differs.
        String desc = String.format(xorDecode("").intern(), item.getDetails().getFriendlyName(), Integer.toHexString(item.hashCode()));
        String lineFormat = xorDecode("").intern();
        desc += String.format(lineFormat, item.getType().getDisplayString());
        desc += String.format(lineFormat, item.getIdentity().getUdn());
        return desc;
    }

    public static String describeRemoteDevice(RemoteDevice item) {
        String desc = String.format(xorDecode("").intern(), item.getDetails().getFriendlyName(), Integer.toHexString(item.hashCode()));
        String lineFormat = xorDecode("").intern();
        desc += String.format(lineFormat, item.getType().getDisplayString());
        desc += String.format(lineFormat, item.getIdentity().getUdn());
        // The descriptor URL is only added for remote devices.
        desc += String.format(lineFormat, item.getIdentity().getDescriptorURL());
        return desc;
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(String encoded) {
        // Uses the same per-char scheme as the other helpers with this class's own constants.
        StringBuilder decoded = new StringBuilder();
        char chars[] = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x58b59));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x5a1811e1));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xd3af659c));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }

        return decoded.toString();
    }
}
