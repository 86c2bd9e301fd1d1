/*
 * A record of a name, a type, a count and start and end times. All values come from the
 * constructor, and the class offers only getters, so they never change afterwards.
 */
package com.bytedance.sdk.openadsdk.executor.stats;

public class UsageRecord {

    private String name;

    private int type;

    private int count;

    private long startTime = 0;

    private long endTime = 0;

    /**
     * Nothing is checked here: endTime may come before startTime and name may be null, so readers
     * must handle both cases.
     */
    public UsageRecord(String name, int type, int count, long startTime, long endTime) {
        this.name = name;
        this.type = type;
        this.count = count;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public int getCount() {
        return this.count;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    /**
     * Character transform by position modulo 4 with its own XOR keys; the fourth char of each
     * group is bit-inverted.
     */
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x3a50e));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x583b4b7d));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xdce041cc));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
            }
        }
        return decoded.toString();
    }
}
