/*
 * Supplies the table name and a stored counter for the CacheDataStore base class, using keys built
 * from decoded string constants. The counter is kept in the inherited settings store, and a static
 * helper builds a separate settings key from several decoded pieces.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.Context;

public class CacheSetting extends CacheDataStore {
    public CacheSetting(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return decodeString7("").intern();
    }

    @Override
    public int count() {
        // Reads the counter from settings and returns 0 when nothing has been stored under the
        // key.
        return this.settings.getInt(decodeString7("").intern(), 0);
    }

    @Override
    public void setCounter(int count) {
        // Uses the same decoded key as count, so the value written here is the one count returns
        // next.
        this.settings.putInt(decodeString7("").intern(), count);
    }

    public static String getSettingKey() {
        // Each piece is decoded and interned, then joined in this fixed order, so changing any
        // piece or its position changes the key.
        return decodeString7("").intern() + decodeString7("").intern() + decodeString7("").intern() + decodeString7("").intern() + decodeString7("").intern() +
                decodeString7("").intern() +
                decodeString7("").intern() +
                decodeString7("").intern() +
                decodeString7("").intern() +
                decodeString7("").intern() +
                decodeString7("").intern() +
                decodeString7("").intern();
    }

    // Decodes an obfuscated string constant.
    private static String decodeString7(String s) {
        // Maps each character by its position modulo 4: XOR with one of three constants, or a
        // bitwise complement on every fourth; the char cast keeps only the low 16 bits.
        char[] charArray = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x3df38));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x585530c4));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x1dadd30f));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
