/*
 * Holds a single private static helper that rewrites a string one character at a time by XOR; the
 * class has no other members.
 */
package com.bytedance.tea.crash.storage.monitor;

public class StringUtil {

    /**
     * The output has the input's length: character i is XORed with one of four values chosen by i
     * % 4. Position 3 uses 0xFFFF, which flips all sixteen bits.
     */
    private static String decodeString(String string) {
        StringBuilder sb = new StringBuilder();
        final char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:{
                    sb.append(((char)(chars[i] ^ (char) 0x33d7f)));
                    break;
                }
                case 1:{
                    sb.append(((char)(chars[i] ^ (char) 0x581c4f5c)));
                    break;
                }
                case 2:{
                    sb.append(((char)(chars[i] ^ (char) 0x1c0691a9)));
                    break;
                }
                default:{
                    sb.append(((char)(chars[i] ^ 0xFFFF)));
                    break;
                }
            }
        }
        return sb.toString();
    }

}
