/*
 * Mutable holder for one ad's creative details: key, title, URL, an image array, video URL and
 * landing page. It also carries a free-form map of string extras. Every field except extras is
 * written and read only through plain setters and getters. putExtra is the one write path that
 * enforces a rule.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 扩展参数模型
 */
public class ExtendedParams {
    private String adKey;
    private String adTitle;
    private String adUrl;
    private JSONArray images;
    private String videoUrl;
    private String landingPage;
    /**
     * Created eagerly, so putExtra and getExtras never see null. getExtras returns this live map,
     * so writes through it skip the key check in putExtra.
     */
    private HashMap<String, String> extras = new HashMap<>();

    /**
     * 添加扩展参数
     * @param key 参数键
     * @param value 参数值
     */
    public void putExtra(String key, String value) {
        // Null or empty keys are dropped silently, while a null value is stored. A repeated key
        // overwrites the old entry: putExtra("a","1") then putExtra("a","2") leaves "2".
        if (TextUtils.isEmpty(key)) return;
        extras.put(key, value);
    }

    public String getAdKey() {
        return adKey;
    }
    public String getAdTitle() {
        return adTitle;
    }
    public String getAdUrl() {
        return adUrl;
    }
    public JSONArray getImages() {
        return images;
    }
    public String getVideoUrl() {
        return videoUrl;
    }
    public String getLandingPage() {
        return landingPage;
    }
    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }
    public void setAdUrl(String adUrl) { this.adUrl = adUrl;}
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }
    public HashMap<String, String> getExtras() {
        return extras;
    }
    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }
    /**
     * Only the reference is kept. JSONArray is mutable, so later changes made by the caller show
     * up through getImages.
     */
    public void setImages(JSONArray images) {
        this.images = images;
    }

    // 异或解码混淆字符串（按位置轮换密钥）
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        // The transform cycles every four chars: XOR with one of three fixed ints at positions 0
        // to 2, bitwise complement at position 3. The char cast drops bits above 16.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x3c146));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x58485c7a));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xfce4376));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
