/*
 * Holds one Location together with a caller-supplied time as a LocationEvent. formatCoordinate
 * builds a format string around the requested precision and returns a fixed fallback for NaN or
 * any formatting error, and toString wraps both fields.
 */
package app.locate.engine;

import android.location.Location;

public final class GpsFix extends LocationEvent {
    /**
     * A single shared instance whose provider name comes from a decoded literal.
     */
    public static final Location EMPTY_LOCATION = new Location(decodeString("").intern());
    public final Location location;
    /**
     * Set by the caller and independent of the location's own timestamp.
     */
    public final long time;

    public GpsFix(Location location, long time) {
        this.location = location;
        this.time = time;
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x43a3e));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x587316fd));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x874189b6));
                    break;
                case 3:
                    builder.append((char) (chars[i] ^ 4294967295L));
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * The format is a decoded prefix, the precision digits, then a decoded suffix, so precision 6
     * puts "6" between them. NaN returns the fallback before any formatting, while infinities
     * still reach String.format. Any exception also returns the fallback.
     */
    public static String formatCoordinate(double coordinate, int precision) {
        String fallback = decodeString("").intern();
        try {
            if (!Double.isNaN(coordinate)) {
                StringBuilder coordinateBuilder = new StringBuilder();
                coordinateBuilder.append(decodeString("").intern());
                coordinateBuilder.append(precision);
                coordinateBuilder.append(decodeString("").intern());
                String format = coordinateBuilder.toString();
                return String.format(format, coordinate);
            } else {
                return fallback;
            }
        } catch (Throwable ignore) {
            return fallback;
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(decodeString("").intern());
        builder.append(location);
        builder.append(decodeString("").intern());
        builder.append(time);
        builder.append(decodeString("").intern());
        return builder.toString();
    }
}
