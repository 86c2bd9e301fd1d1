/*
 * Holds display and tracking details for one ad report. toJson serializes six of them: url,
 * duration, banner height, title, deep link and banner width. The remaining string fields are
 * exposed only through getters and never written to JSON. Of those, only label has a setter, so
 * the others read as null on any instance.
 */
package com.bytedance.sdk.openadsdk.core.config;

import com.bytedance.sdk.openadsdk.utils.Logger;

import org.json.JSONObject;

/**
 * 广告报告信息模型
 */
public class ReportInfo {
    private String title;
    private String url;
    private String deepLink;
    private int bannerWidth;
    private int bannerHeight;
    private int duration;
    private String label;
    private String adId;
    private String slotType;
    private String scene;
    private String styleId;
    private String category;
    private String requestId;
    private String extraInfo;

    public String getAdId() {
        return adId;
    }

    public String getSlotType() {
        return slotType;
    }

    public String getScene() {
        return scene;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getCategory() {
        return category;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 转换为 JSON 对象
     * @return JSON 对象
     */
    public JSONObject toJson() {
        // Each value is read through its getter and put under a key from decodeXor, which is
        // interned. The int fields are written even when never set, so a fresh instance yields 0
        // for width, height and duration.
        JSONObject json = new JSONObject();
        // A failure at any put is logged through Logger and the partly filled object is returned,
        // so toJson never returns null.
        try {
            json.put(decodeXor("").intern(), getUrl());
            json.put(decodeXor("").intern(), getDuration());
            json.put(decodeXor("").intern(), getBannerHeight());
            json.put(decodeXor("").intern(), getTitle());
            json.put(decodeXor("").intern(), getDeepLink());
            json.put(decodeXor("").intern(), getBannerWidth());
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        return json;
    }

    /**
     * Label is stored for getLabel only; toJson never writes it.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    /**
     * Any int is stored unchanged, with no range check; toJson writes it as given.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    // 异或解码混淆字符串（按位置轮换密钥）
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        // Positions mod 4 choose XOR with one of three fixed ints or, at position 3, a bitwise
        // complement. The char cast trims each result to 16 bits.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x4e67f));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x59dec39b));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xace166c4));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }

}
