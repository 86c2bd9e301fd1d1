package com.bytedance.sdk.openadsdk.core.cache;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.config.AdMaterial;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {

    public static void report(Context context, AdMaterial adMaterial) {
        com.bytedance.sdk.openadsdk.cache.EventReporter.trackEvent(context, adMaterial,
                decodeString("").intern(), decodeString("").intern(), null);
    }

    public static void reportWithTimes(Context context, AdMaterial adMaterial, long startTime, long endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put(decodeString("").intern(), startTime);
        map.put(decodeString("").intern(), endTime);
        com.bytedance.sdk.openadsdk.cache.EventReporter.trackEvent(context, adMaterial,
                decodeString("").intern(), decodeString("").intern(), map);
    }

    public static void reportWithValue(Context context, AdMaterial adMaterial, int value, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put(decodeString("").intern(), value);
        map.put(decodeString("").intern(), msg);
        com.bytedance.sdk.openadsdk.cache.EventReporter.trackEvent(context, adMaterial,
                decodeString("").intern(), decodeString("").intern(), map);
    }

    private static String decodeString(String input) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x52953));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x59f00d7e));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xe4d00ea9));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
