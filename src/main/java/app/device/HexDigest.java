/*
 * Converts bytes to lowercase hex and hashes byte arrays with a MessageDigest whose algorithm name
 * comes from decodeText, returning the hash as hex. toHex covers the whole array by delegating to
 * toHexRange. digestHex returns null for null or empty input and for any failure during hashing.
 */
package app.device;

import java.security.MessageDigest;
import java.util.Objects;

public class HexDigest {
    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_CHARS =
            new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String decodeText(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x392a4));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58395f82));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xdb034639));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    public static String toHex(byte[] bytes) {
        // A null array throws NullPointerException, with a decoded message.
        Objects.requireNonNull(bytes, decodeText("")
                .intern());
        return toHexRange(bytes, 0, bytes.length);
    }

    public static String toHexRange(byte[] bytes, int offset, int length) {
        Objects.requireNonNull(bytes, decodeText("")
                .intern());
        // The range must lie inside the array; otherwise IndexOutOfBoundsException is thrown
        // before anything is allocated.
        if (offset >= 0 && offset + length <= bytes.length) {
            // Each byte becomes two characters, so 3 bytes give 6 characters.
            int charCount = length * 2;
            char[] chars = new char[charCount];
            int index = 0;

            // index walks the input bytes, pos walks the output chars
            for (int pos = 0; index < length; index++) {
                // Masking with 255 turns the signed byte into 0–255. For example, 0x3c is 60: 60
                // >> 4 = 3 gives '3' and 60 & 15 = 12 gives 'c'. A byte of -1 becomes 255, which
                // gives "ff".
                int value = bytes[index + offset] & 255;
                int next = pos + 1;
                chars[pos] = HEX_CHARS[value >> 4];
                // pos moves two places for each input byte: high nibble at next-1, low nibble at
                // next.
                pos = next + 1;
                chars[next] = HEX_CHARS[value & 15];
            }

            return new String(chars, 0, charCount);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public static String digestHex(byte[] bytes) {
        String result = null;
        if (bytes != null) {
            // An empty array yields null rather than the hash of empty input.
            if (bytes.length == 0) {
                result = null;
            } else {
                try {
                    MessageDigest digest = MessageDigest.getInstance(decodeText("")
                            .intern());
                    digest.update(bytes);
                    // digest() finishes the hash and returns its bytes, which are then hex-encoded
                    // in full.
                    result = toHex(digest.digest());
                } catch (Exception ignored) {
                }
            }
        }

        return result;
    }
}
