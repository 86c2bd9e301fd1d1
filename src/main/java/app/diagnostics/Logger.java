/*
 * Defines a five-level logging contract and a Logcat implementation that sends each message to
 * android.util.Log under a per-instance tag. When an instance is built disabled, it drops every
 * message. The tag is fixed at construction, either given directly or built from a source object's
 * simple class name and hex hash code, and is always prefixed by a decoded string. The interface
 * and the nested class each have their own xorDecode, using the same per-character scheme with
 * different constants.
 */
package app.diagnostics;

import android.util.Log;

public interface Logger {

    String TAG = "4Droid_";

    void debug(String message);

    void error(String message);

    void verbose(String message);

    void info(String message);

    void warn(String message);

    class LogcatLogger implements Logger {

        /**
         * Set once in the constructor and checked by each of the five log methods, so a disabled
         * instance never reaches Log.
         */
        private final boolean enabled;
        /**
         * Final and shared by all log methods, so one instance always logs under one tag.
         */
        private final String tag;

        /**
         * Gives a distinct tag per object rather than per class, e.g. a hash code of 255
         * contributes "ff". A null source throws NullPointerException here.
         */
        public LogcatLogger(Object source) {
            this(source.getClass().getSimpleName() + xorDecode("").intern() + Integer.toHexString(source.hashCode()));
        }

        public LogcatLogger(String tag) {
            // Instances built from a tag alone are always enabled.
            this(tag, true);
        }

        public LogcatLogger(String tag, boolean enabled) {
            // The decoded prefix goes before the caller's tag, and both constructors above route
            // through here, so every tag gets it.
            this.tag = xorDecode("").intern() + tag;
            this.enabled = enabled;
        }

        @Override
        public void debug(String message) {
            // Each log method repeats this check before calling the matching Log level.
            if (enabled)
                Log.d(tag, message);
        }

        @Override
        public void error(String message) {
            if (enabled)
                Log.e(tag, message);
        }

        @Override
        public void verbose(String message) {
            if (enabled)
                Log.v(tag, message);
        }

        @Override
        public void info(String message) {
            if (enabled)
                Log.i(tag, message);
        }

        @Override
        public void warn(String message) {
            if (enabled)
                Log.w(tag, message);
        }

        // Decodes an obfuscated string literal.
        private static String xorDecode(String encoded) {
            // Transforms each char by its index mod 4: indexes 0 to 2 are XORed with a constant
            // and index 3 is bitwise-inverted. The cast to char keeps only the low 16 bits, and
            // the output has the input's length.
            StringBuilder decoded = new StringBuilder();
            char chars[] = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        decoded.append((char) (chars[i] ^ 0x4e4bc));
                        break;
                    case 1:
                        decoded.append((char) (chars[i] ^ 0x59de6526));
                        break;
                    case 2:
                        decoded.append((char) (chars[i] ^ 0xacb9d5c1));
                        break;
                    default:
                        // Every fourth char is inverted rather than XORed.
                        decoded.append((char) ~chars[i]);
                        break;
                }
            }

            return decoded.toString();
        }
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(String encoded) {
        // Follows the same scheme as the nested class's helper with different constants, so
        // strings encoded for one do not decode with the other.
        StringBuilder decoded = new StringBuilder();
        char chars[] = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x34b6e));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x581dc28a));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x1daf98e2));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }

        return decoded.toString();
    }
}
