/*
 * Keeps a response object, an ad material and a raw byte payload together for one ad. The
 * constructor sets all three, and the setters can replace the ad or the payload later. The getters
 * hand back the stored references unchanged and may return null. Only setAd, and not the
 * constructor, switches the personalized flag off on the material it stores.
 */
package com.bytedance.sdk.openadsdk.core.config;

import androidx.annotation.Nullable;

/**
 * 广告资源模块
 * 负责管理和封装广告所需的资源和数据
 */
public class AdBundle {
    private AdResponseData request;
    
    /**
     * 广告物料
     *
     */
    private AdMaterial ad;
    private byte[] data;

    /**
     * All three arguments are stored as given with no null checks, and the personalized-off step
     * in setAd is not applied here.
     */
    public AdBundle(AdResponseData context, AdMaterial ad, byte[] data) {
        this.request = context;
        this.ad = ad;
        this.data = data;
    }

    @Nullable
    public AdMaterial getAd() {
        return ad;
    }

    @Nullable
    public byte[] getData() {
        return data;
    }

    @Nullable
    public AdResponseData getRequest() {
        return request;
    }

    /**
     * The field is assigned first. Only a non-null ad then gets setPersonalizedOff(true), so
     * passing null just clears the stored ad.
     */
    public void setAd(AdMaterial ad) {
        this.ad = ad;
        if (ad != null) {
            ad.setPersonalizedOff(true);
        }
    }
    public void setData(byte[] aData) {
        this.data = aData;
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Each char is mapped by its index mod 4: indexes 0, 1 and 2 are XORed with their own
        // fixed constant, and index 3 is bitwise-inverted. Each result is cast back to char, so
        // only the low 16 bits of each constant affect the output, and the output length equals
        // the input length.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x3749b);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x582c3c22);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0x51269f30);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
