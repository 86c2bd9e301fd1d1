package com.bytedance.sdk.openadsdk.core.applist;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface Callback {
    void onExecute() throws Throwable;

    void onResult(@NonNull JSONObject jsonObject) throws Throwable;

    private static String decodeString(String input) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x43902));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x5872bcab));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x8723f996));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
