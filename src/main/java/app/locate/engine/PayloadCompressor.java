/*
 * Turns a byte payload into a framed body: gzip compression, then XorAesCipher.encrypt with the
 * given key string, then a two-byte length prefix. Null or empty input, or an empty cipher result,
 * yields the shared empty array instead of a frame.
 */
package app.locate.engine;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public final class PayloadCompressor {
    private static final byte[] EMPTY = new byte[0];

    private static byte[] gzip(byte[] data) {
        // Stays null when compression throws; encrypt returns its empty array for null input, so
        // compressAndEncrypt then returns EMPTY as well.
        byte[] compressed = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(data);
            // close has to come before toByteArray, because it writes the remaining deflate output
            // and the gzip trailer.
            gzipOutputStream.close();
            compressed = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return compressed;
    }

    public static byte[] compressAndEncrypt(byte[] data, String str) {
        if (data == null || data.length == 0) {
            return EMPTY;
        }
        byte[] encrypted = XorAesCipher.encrypt(gzip(data), str);
        if (encrypted == null || encrypted.length == 0) {
            return EMPTY;
        }
        // Two-byte little-endian length prefix followed by the encrypted body
        byte[] payload = new byte[encrypted.length + 2];
        int length = encrypted.length;
        byte[] lengthBytes = new byte[2];
        // Low byte first: a length of 300 (0x012C) is stored as 0x2C, 0x01. Only 16 bits are kept,
        // so a length of 65536 or more is stored modulo 65536.
        for (int i = 0; i < lengthBytes.length; i++) {
            lengthBytes[i] = Integer.valueOf(length & 0xff).byteValue();
            length >>= 8;
        }
        System.arraycopy(lengthBytes, 0, payload, 0, lengthBytes.length);
        System.arraycopy(encrypted, 0, payload, lengthBytes.length, encrypted.length);
        return payload;
    }

    // Decodes an obfuscated string constant
    private static String unscramble(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x33b44));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x581bea5d));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x1bde20e4));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
