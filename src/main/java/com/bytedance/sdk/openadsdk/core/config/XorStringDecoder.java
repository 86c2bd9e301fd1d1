/*
 * Holds one private static helper that maps each input char through a four-step cycle: XOR with a
 * fixed int at positions 0, 1 and 2 (mod 4), then a bitwise complement at position 3. The helper
 * is private and the class has no other members, so only code inside this class can call it.
 */
package com.bytedance.sdk.openadsdk.core.config;

public class XorStringDecoder {
    /**
     * 模糊字符串解码方法（异或解码）
     * @param obfuscated 混淆后的字符串
     * @return 解码后的原始字符串
     */
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        // A null argument throws a NullPointerException here, at toCharArray.
        char[] chars = obfuscated.toCharArray();

        // One output char is appended for each input char. The char cast keeps only the low 16
        // bits of each XOR, so key bits above bit 15 have no effect.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    // 第一组字符，与 0x28731 进行异或
                    decoded.append((char) (chars[i] ^ 0x28731));
                    break;
                case 1:
                    // 第二组字符，与 0x56af54ff 进行异或
                    decoded.append((char) (chars[i] ^ 0x56af54ff));
                    break;
                case 2:
                    // 第三组字符，与 0x7a446164 进行异或
                    decoded.append((char) (chars[i] ^ 0x7a446164));
                    break;
                default:
                    // 第四组字符，进行按位取反操作
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
