/*
 * Holds one cached record: key, stored value, an int timestamp, the type that selects the
 * memory-cache bucket, and an extra string. All fields are final, so an entry never changes after
 * construction. CacheManager builds entries from query rows and binds their fields into its insert
 * statement.
 */
package com.bytedance.sdk.openadsdk.cache3;

/**
 * 缓存实体类
 */
public class CacheEntry {
    public final String key;
    public final String value;
    /**
     * This is an int, so CacheManager reads it with getInt and binds it with bindLong.
     */
    public final int timestamp;
    public final int type;
    public final String extra;

    public CacheEntry(String key, String value, int timestamp, int type, String extra) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
        this.type = type;
        this.extra = extra;
    }

    /**
     * Per-character transform by index mod 4, using this class's own constants.
     */
    private static String decryptString(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.toCharArray().length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (value.toCharArray()[i] ^ 0x45d5a));
                    break;
                case 1:
                    sb.append((char) (value.toCharArray()[i] ^ 0x5880b9fe));
                    break;
                case 2:
                    sb.append((char) (value.toCharArray()[i] ^ 0xba7026d8));
                    break;
                default:
                    sb.append((char) ~value.toCharArray()[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
