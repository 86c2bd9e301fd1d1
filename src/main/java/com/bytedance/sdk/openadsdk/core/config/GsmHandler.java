/*
 * Pairs an AdMaterial with a string key. Both fields are final, set once in the constructor, and
 * have no accessors.
 */
package com.bytedance.sdk.openadsdk.core.config;

public class GsmHandler {

    /**
     * 广告素材模型
     *
     */
    private final AdMaterial adModel;

    private final String key;

    /**
     * Neither argument is checked, so either may be stored as null.
     */
    public GsmHandler(final AdMaterial adModel, final String key) {
        this.adModel = adModel;
        this.key = key;
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Transforms each char according to its index mod 4. Indexes 0 to 2 are XORed with their
        // own constants, and index 3 is bitwise-inverted. The cast to char keeps only the low 16
        // bits of each result.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x4b7fa);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x59c63b34);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0x6db0f339);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
