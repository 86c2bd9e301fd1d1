/*
 * Wraps a single string value and moves it between an AdMaterial's template and a JSONObject.
 * fromJson reads the value under a key produced by decrypt and falls back to an empty string when
 * that key is absent. toJson writes the value back under such a key. extractValue follows the
 * chain material to getAdTemplate to getValue and stops with null at the first missing link.
 */
package com.bytedance.sdk.openadsdk.core.config;

import org.json.JSONObject;

/**
 * 额外数据模块
 * 负责管理广告的额外数据信息
 */
public class ExtraData {
    private String value;

    public String getValue() {
        return value;
    }

    /**
     * Any exception from put is swallowed, so the caller always gets an object, possibly without
     * the entry. With org.json, putting a null value removes the key rather than storing it.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put(decrypt("").intern(), getValue());
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Returns null when the material is null or it has no template. Otherwise it returns the
     * template's value, which may itself be null.
     */
    public static String extractValue(final AdMaterial material) {
        if (material == null) {
            return null;
        }
        final ExtraData template = material.getAdTemplate();
        if (template == null) {
            return null;
        }
        return template.getValue();
    }

    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * The json argument must be non-null, or optString throws NullPointerException. A missing key
     * gives an empty string, never null.
     */
    public static ExtraData fromJson(final JSONObject json) {
        final ExtraData template = new ExtraData();
        template.setValue(json.optString(decrypt("").intern(), ""));
        return template;
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Works char by char with index mod 4 choosing the step: XOR with one of three constants,
        // or bitwise NOT at index 3. Only the low 16 bits of each constant survive the cast to
        // char.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x3bf88);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x5847fe1f);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0xfb03e82);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
