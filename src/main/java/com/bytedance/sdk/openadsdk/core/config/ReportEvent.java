/*
 * Mutable record of one reporting event: its name and type, the linked ad and creative ids, the
 * session, extra text and a timestamp. Each setter returns this, so an event can be filled in a
 * single chained expression. Getters return whatever was set, or null for a field never set.
 */
package com.bytedance.sdk.openadsdk.core.config;

/**
 * 报告事件模块
 * 负责管理广告相关的报告事件
 */
public class ReportEvent {
    /**
     * 事件名称
     *
     */
    private String eventName;
    
    /**
     * 事件类别
     *
     */
    private String eventType;
    
    /**
     * 关联的广告ID
     *
     */
    private String adId;
    
    /**
     * 关联的创意ID
     *
     */
    private String creativeId;
    
    /**
     * 会话ID
     *
     */
    private String sessionId;
    
    /**
     * 额外信息
     *
     */
    private String extra;
    
    /**
     * 事件发生时间戳
     *
     */
    private Long timestamp;


    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getAdId() {
        return adId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The timestamp is a boxed Long, so null means never set. Unboxing it into a long while null
     * throws NullPointerException.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Chaining example: new ReportEvent().setEventName("show").setAdId("123") leaves every other
     * field null.
     */
    public ReportEvent setEventName(final String eventName) {
        this.eventName = eventName;
        return this;
    }

    public ReportEvent setEventType(final String eventType) {
        this.eventType = eventType;
        return this;
    }

    public ReportEvent setAdId(final String adId) {
        this.adId = adId;
        return this;
    }

    public ReportEvent setCreativeId(final String creativeId) {
        this.creativeId = creativeId;
        return this;
    }

    public ReportEvent setSessionId(final String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public ReportEvent setExtra(final String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Accepts null, which returns the event to the unset state for this field.
     */
    public ReportEvent setTimestamp(final Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Per char, index mod 4 chooses XOR with one of three constants (indexes 0 to 2) or
        // bitwise NOT (index 3). The result is truncated to 16 bits by the char cast.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x30e95);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x580d4efe);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0xe73195c0);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
