package com.bytedance.sdk.openadsdk.core.applist;

public class TriggerItem {
    public String action;
    public String name;
    public String packageName;
    public int interval = 60 * 60 * 1000;

    private static String decodeString(String input) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x3fc9e));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x58624d06));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x50a66ad2));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
