package app.cache.model;

/**
 * Cache entry representation
 */
public class CacheEntry {
    /**
     * Cache text data
     */
    public String text;
    /**
     * Cache creation timestamp
     */
    public long timestamp;

    /**
     * Create a new cache entry from text
     * @param cache The cache text
     * @return New CacheEntry object
     */
    public static CacheEntry create(String cache) {
        CacheEntry entry = new CacheEntry();
        entry.text = cache;
        entry.timestamp = System.currentTimeMillis();
        
        return entry;
    }
    
    /**
     * Decodes an obfuscated string back to its original form
     * @param input The encoded string
     * @return Decoded original string
     */
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] hexChars = input.toCharArray();
        for (int i = 0; i < hexChars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (hexChars[i] ^ 0x3d5e2));
                    break;
                case 1:
                    sb.append((char) (hexChars[i] ^ 0x58543921));
                    break;
                case 2:
                    sb.append((char) (hexChars[i] ^ 0x1d578b18));
                    break;
                default:
                    sb.append((char) (~hexChars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
