/*
 * Holds one ad response: slot code, type, timestamp, extra and token strings, plus a list of ad
 * materials that grows through addAd. toAdMap indexes that list by each material's call-to-action
 * text. No constructor sets any field, so callers fill the object through the setters and addAd
 * before reading it. The material list starts empty rather than null.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告响应数据模型
 */
public class AdResponseData {
    private String slotCode;
    private int type;
    /**
     * Created with the object, so addAd and getAds never see null. getAds returns this live list,
     * so anything added through it is also seen by toAdMap.
     */
    private List<AdMaterial> ads = new ArrayList<>();
    private long timestamp;
    private String extra;
    private String token;

    public String getSlotCode() {
        return slotCode;
    }

    public int getType() {
        return type;
    }

    public List<AdMaterial> getAds() {
        return ads;
    }

    public String getExtra() {
        return extra;
    }

    public void setSlotCode(String slotCode) {
        this.slotCode = slotCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A null material is stored as is; toAdMap would later call getCtaText on it and throw a
     * NullPointerException.
     */
    public void addAd(AdMaterial ad) {
        this.ads.add(ad);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 转换为广告映射 Map
     * @param data 广告响应数据
     * @return 广告映射 Map，key 为 CTA 文本，value 为广告素材；为空时返回 null
     */
    public static Map<String, AdMaterial> toAdMap(AdResponseData data) {
        // A null response gives null, the same result as a response whose materials yield no
        // entries.
        if (data == null) return null;

        Map<String, AdMaterial> map = new HashMap<>();
        for (AdMaterial m : data.getAds()) {
            // Materials with null or empty CTA text are skipped. For a repeated text the later
            // material replaces the earlier one: [A "Go", B "", C "Go"] gives {"Go" → C}.
            if (!TextUtils.isEmpty(m.getCtaText())) {
                map.put(m.getCtaText(), m);
            }
        }
        // An empty map becomes null, so a caller sees one result for a null response, an empty
        // list, or a list without CTA text.
        return map.size() == 0 ? null : map;
    }

    // 异或解码混淆字符串（按位置轮换密钥）
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        // Each char is mapped by its position mod 4: positions 0 to 2 are XORed with a fixed int
        // and position 3 is bitwise complemented. The char cast keeps only the low 16 bits, and
        // the output has the same length as the input.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x4eb95));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x59df433f));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xae349d8a));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }

}
