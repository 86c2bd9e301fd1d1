/*
 * Stores playback-related numbers (progress, total time and duration) and a video URL, all written
 * through setters. Of these, only duration and the URL have getters.
 */
package com.bytedance.sdk.openadsdk.core.config;

public class WorkerHandler {
    /**
     * 当前处理进度
     *
     */
    private int progress;
    
    /**
     * 总处理时长
     *
     */
    private int totalTime;
    
    /**
     * 视频时长
     *
     */
    private int duration;
    
    /**
     * 视频地址
     *
     */
    private String videoUrl;

    /**
     * Stored unchecked. Nothing ties progress to totalTime or duration, so progress can exceed
     * either.
     */
    public void setProgress(final int progress) {
        this.progress = progress;
    }

    public void setTotalTime(final int totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Any int is accepted, including 0 or negative values, and getDuration returns it unchanged.
     */
    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(final String url) {
        this.videoUrl = url;
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Rewrites each char by its index mod 4: XOR with one of three constants for indexes 0 to
        // 2, and bitwise NOT for index 3. The char cast keeps the low 16 bits.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x45f17);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x5880c983);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0xba71f7fa);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
