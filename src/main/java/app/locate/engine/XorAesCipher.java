/*
 * In-place byte transforms. encrypt runs a block cipher, keyed from a string, over each complete
 * 16-byte block of the array and masks any trailing bytes with 0x5B, then returns the same array.
 * xorWithKey XORs each byte with a key-table entry selected by the byte's index. Both change the
 * array passed to them.
 */
package app.locate.engine;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class XorAesCipher {
    private static final byte[] EMPTY = new byte[0];
    private static final int[] KEY = new int[0];

    private static byte[] aesEncrypt(byte[] data, String key) {
        // Null or empty input returns the shared empty array, never null.
        if (data == null || data.length == 0) return EMPTY;

        try {
            byte[] keyBytes = key.getBytes(unscramble("").intern());
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, unscramble("").intern());
            Cipher cipher = Cipher.getInstance(new String(Base64.decode(unscramble("").intern(), Base64.NO_WRAP)));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            if (cipher == null) return EMPTY;

            int blockSize = 16;
            int totalLength = data.length;
            int offset = 0;
            // For example, 37 bytes give encrypted blocks at offsets 0 and 16, while bytes 32 to
            // 36 are masked below.
            while (offset < totalLength) {
                if (offset + blockSize > totalLength) break;
                // Output is written over the input at the same offset; doFinal returns the cipher
                // to its initialised state, so each block is a separate operation.
                cipher.doFinal(data, offset, blockSize, data, offset);
                offset += blockSize;
            }
            // A trailing partial block is masked with a fixed byte
            while (offset < totalLength) {
                data[offset] = (byte) (data[offset] ^ 0x5B);
                offset++;
            }
            return data;
        } catch (Throwable e) {
            return EMPTY;
        }
    }

    public static byte[] encrypt(byte[] data, String secretKey) {
        return aesEncrypt(data, secretKey);
    }

    public static byte[] xorWithKey(byte[] data) {
        if (data == null) return null;
        for (int i = 0; i < data.length; i++) {
            // Only the low three bits of the index select a key entry, so the pattern repeats
            // every 8 bytes; & binds tighter than ^, so the entry is masked to a byte first.
            data[i] = (byte) (data[i] ^ KEY[i & 0x7] & 0xFF);
        }
        return data;
    }

    // Decodes an obfuscated string constant
    private static String unscramble(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x39de6));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x583ab8b7));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xdca92ab8));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
