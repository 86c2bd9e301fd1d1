/*
 * Holds the size, duration, URLs, hash, media type and two integer flags of one ad media item.
 * Setters fill it and getters read it back, with no checks on the values. toJson copies every
 * field except mimeType into a JSONObject. getResolutionArray parses the resolution text into a
 * pair of integers, and parseResolution reaches the same parse from an AdMaterial by way of its
 * highlight item. Fields keep Java defaults until set; the two flags are set to 0 explicitly.
 */
package com.bytedance.sdk.openadsdk.core.config;

import com.bytedance.sdk.openadsdk.utils.Logger;

import org.json.JSONObject;

public class MediaInfo {
    private int height;
    private int width;
    private long size;
    private double duration;
    private String resolution;
    private String coverUrl;
    private String mediaUrl;
    private String endCard;
    private String downloadUrl;
    private String fileHash;
    private int mediaType;
    private int primaryFlag = 0;
    private int secondaryFlag = 0;

    public int getMediaType() {
        return this.mediaType;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public long getSize() {
        return this.size;
    }

    public double getDuration() {
        return this.duration;
    }

    public String getResolution() {
        return this.resolution;
    }

    /**
     * Splits resolution at the first occurrence of a separator character and parses the trimmed
     * text on each side. For example, "1280S720" with S as the separator gives index 4, then
     * "1280" and "720", so the result is {1280, 720}. A null resolution, a missing separator
     * (indexOf returns -1, so substring throws), a second separator or a non-numeric part is
     * caught, logged and turned into null, so callers must check for null.
     */
    public int[] getResolutionArray() {
        try {
            int indexOf = this.resolution.indexOf(decode(""));
            String first = this.resolution.substring(0, indexOf).trim();
            String second = this.resolution.substring(indexOf + 1).trim();
            return new int[]{Integer.parseInt(first), Integer.parseInt(second)};
        } catch (Throwable throwable) {
            Logger.error(decode(""), decode(""), throwable);
            return null;
        }
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getEndCard() {
        return this.endCard;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getFileHash() {
        return this.fileHash;
    }

    /**
     * Writes all thirteen values in a fixed order under keys built by decode. A put that throws
     * ends the sequence, for instance for a NaN or infinite duration, which org.json rejects. That
     * exception is swallowed, and the object comes back with only the keys written before it. In
     * org.json a null string value removes its key instead of storing it, so unset URLs simply do
     * not appear.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(decode("").intern(), getHeight());
            json.put(decode("").intern(), getCoverUrl());
            json.put(decode("").intern(), getWidth());
            json.put(decode("").intern(), getEndCard());
            json.put(decode("").intern(), getFileHash());
            json.put(decode("").intern(), getResolution());
            json.put(decode("").intern(), getSize());
            json.put(decode("").intern(), getDuration());
            json.put(decode("").intern(), getMediaUrl());
            json.put(decode("").intern(), getDownloadUrl());
            json.put(decode("").intern(), getPrimaryFlag());
            json.put(decode("").intern(), getSecondaryFlag());
            json.put(decode("").intern(), getMediaType());
        } catch (Exception e) {
        }
        return json;
    }

    public int getPrimaryFlag() {
        return this.primaryFlag;
    }

    public int getSecondaryFlag() {
        return this.secondaryFlag;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEndCard(String endCard) {
        this.endCard = endCard;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setPrimaryFlag(int primaryFlag) {
        this.primaryFlag = primaryFlag;
    }

    public void setSecondaryFlag(int secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Returns null when the material or its highlight item is null. Otherwise it returns whatever
     * getResolutionArray gives, which is also null for a bad resolution string.
     */
    public static int[] parseResolution(AdMaterial adMaterial) {
        if (adMaterial == null) {
            return null;
        }
        if (adMaterial.getHighlight() == null) {
            return null;
        }
        return adMaterial.getHighlight().getResolutionArray();
    }

    private String mimeType;

    /** The video's MIME type (the player hands it on with the source). */
    public String getMimeType() {
        return mimeType;
    }

    /** 解码混淆字符串 */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while(i < chars.length) {
            // Each character is XORed with one of three constants picked by its position modulo 4,
            // and every fourth character is bit-inverted instead. The cast to char keeps only the
            // low 16 bits, so the output has exactly as many characters as the input.
            switch(i % 4) {
                case 0: {
                    builder.append(((char)(chars[i] ^ 0x50312)));
                    break;
                }
                case 1: {
                    builder.append(((char)(chars[i] ^ 0x59E1FD9B)));
                    break;
                }
                case 2: {
                    builder.append(((char)(chars[i] ^ 0xB059B612)));
                    break;
                }
                default: {
                    builder.append(((char)(~chars[i])));
                }
            }

            ++i;
        }

        return builder.toString();
    }
}
