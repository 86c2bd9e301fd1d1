/*
 * Holds network options as public mutable fields, so any holder can change them after
 * construction. The constructor fills in the defaults, and toString prints a one-line summary of
 * the options.
 */
package app.net.listener;

import java.util.Map;

public class Settings2 {

    /**
     * Defaults are quiet and enabled, with both timeouts at 10. Retries and backoff have equal
     * minimum and maximum bounds of 1.
     */
    public boolean verbose;
    public boolean enabled;
    public Map<String, Integer> integerOptions;
    public Map<String, String> hostMap;
    public int connectTimeout;
    public int minRetries;
    public int maxRetries;
    public int readTimeout;
    public int minBackoff;
    public int maxBackoff;
    public int cacheMaxAge;
    public int cacheTtl;
    public String tag;

    /**
     * These two counters start at zero and are the only fields that toString leaves out.
     */
    public int count;
    public long startTime;

    public Settings2(){

        verbose = false;
        enabled = true;
        // Both maps start null rather than empty, so readers must check for null; toString does
        // and prints 0 for a null map.
        integerOptions = null;
        hostMap = null;
        connectTimeout = 10;
        minRetries = 1;
        maxRetries = 1;
        readTimeout = 10;
        minBackoff = 1;
        maxBackoff = 1;
        // 15 * 60 gives 900, against a cacheTtl of 120; the code gives no unit for either.
        cacheMaxAge = 15 * 60;
        cacheTtl = 120;
        tag = null;

        count = 0;
        startTime = 0;

    }

    @Override
    public String toString() {
        // Joins each field's value after its label in declaration order. Maps are shown only by
        // their size, and tag is printed as "null" when unset.
        return decodeString("").intern() + verbose
                + decodeString("").intern() + enabled
                + decodeString("").intern()
                + (integerOptions != null ? integerOptions.size() : 0)
                + decodeString("").intern()
                + (hostMap != null ? hostMap.size() : 0)
                + decodeString("").intern()
                + connectTimeout
                + decodeString("").intern()
                + minRetries
                +  decodeString("").intern()
                + maxRetries
                + decodeString("").intern()
                + readTimeout
                + decodeString("").intern()
                + minBackoff
                + decodeString("").intern()
                + maxBackoff
                + decodeString("").intern()
                + cacheMaxAge
                + decodeString("").intern()
                + cacheTtl
                + decodeString("").intern()
                + tag;
    }

    /**
     * XOR masks by index mod 4, with a bitwise NOT at every fourth index; an empty input yields an
     * empty result.
     */
    private static String decodeString(String encoded) {
        final StringBuilder letters = new StringBuilder();
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            switch (i % 4)
            {
                case 0:
                    letters.append((char)(array[i] ^ 260021));
                    break;
                case 1:
                    letters.append((char)(array[i] ^ 1482805379));
                    break;
                case 2:
                    letters.append((char)(array[i] ^ 1350254485));
                    break;
                default:
                    letters.append((char)~array[i]);
                    break;
            }

        }

        return letters.toString();
    }
}
