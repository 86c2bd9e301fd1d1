/*
 * Holds an image URL plus its pixel width and height, filled through setters, and converts it to
 * the SDK's TTImage only when complete. isValid is the gate: it needs a non-empty URL and strictly
 * positive width and height. toTTImage returns null for a null or incomplete instance instead of
 * building a partial image.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTImage;

/**
 * 图片信息模块
 * 负责管理图片的URL、尺寸等信息
 */
public class ImageInfo {
    /**
     * 图片url
     *
     */
    private String url;

    /**
     * 图片宽
     *
     */
    private int width;

    /**
     * 图片高
     *
     */
    private int height;
    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. For example, url "a.png" with width 0
     * and height 100 gives false, because width is not greater than 0.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && width > 0 && height > 0;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    /**
     * The values are passed in the order height, width, url. For example, width 640 and height 360
     * produce new TTImage(360, 640, url), so this argument order must be kept when the call is
     * edited.
     */
    public static TTImage toTTImage(final ImageInfo info) {
        if (info == null || !info.isValid()) {
            return null;
        } else {
            return new TTImage(info.getHeight(), info.getWidth(), info.getUrl());
        }
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Index mod 4 picks the operation for each char: XOR with one of three constants at
        // indexes 0 to 2, and bitwise NOT at index 3. The char cast discards all but the low 16
        // bits.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x47fc6);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x588e06ea);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0xed77ce96);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
