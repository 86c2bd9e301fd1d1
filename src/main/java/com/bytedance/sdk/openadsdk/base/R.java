package com.bytedance.sdk.openadsdk.base;

public final class R {
    private static String decodeValue(String val) {
        StringBuilder result = new StringBuilder();
        char[] chars = val.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char)(chars[i] ^ 0x2a3cf));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x56bc6c4a));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0xac0b0081));
                    break;
                default:
                    result.append((char)(~chars[i]));
                    break;
            }
        }
        return result.toString();
    }
}
