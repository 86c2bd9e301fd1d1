/*
 * Holds a placement's key, name, priority, id and mode. Key, name and priority have setters.
 * Nothing in this class assigns placementId or mode, so on a new instance they read as null and 0.
 */
package com.bytedance.sdk.openadsdk.core.config;

/**
 * 广告位配置信息模型
 */
public class PlacementInfo {
    private String placementKey;
    private String placementName;
    private int priority;
    private String placementId;
    private int mode;

    public String getPlacementId() {
        return placementId;
    }

    public int getMode() {
        return mode;
    }

    public String getPlacementKey() {
        return placementKey;
    }
    public String getPlacementName() {
        return placementName;
    }
    public int getPriority() {
        return priority;
    }
    public void setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
    }
    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }
    /**
     * Any int is stored unchanged, with no range check.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    // 异或解码混淆字符串（按位置轮换密钥）
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        // Positions 0 to 2 (mod 4) XOR with fixed ints and position 3 is complemented; the char
        // cast keeps only 16 bits, so the output length equals the input length.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x5089a));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x59e28138));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xd5837567));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }

}
