/*
 * A plain mutable holder for six string fields, each read and written through a matching getter
 * and setter. Nothing here parses, validates or defaults a value, so each field stays null until
 * its setter runs, and any string, empty ones included, is kept exactly as given.
 */
package com.bytedance.sdk.openadsdk.core.config;

/** Text and timing shown with an ad's video: title, description, discount tag, image, duration and start time. */
public class VideoInfo {
    private String discountTag;
    private String xImage;
    private String title;
    private String desc;
    /**
     * The duration is held as text rather than as a number, so callers must format or parse it
     * themselves.
     */
    private String durationString;
    /**
     * The start time is also a string, and nothing in this class checks its format.
     */
    private String startTime;

    public String getDiscountTag() {
        return discountTag;
    }

    public void setDiscountTag(String discountTag) {
        this.discountTag = discountTag;
    }

    public String getXImage() {
        return xImage;
    }

    public void setXImage(String xImage) {
        this.xImage = xImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
