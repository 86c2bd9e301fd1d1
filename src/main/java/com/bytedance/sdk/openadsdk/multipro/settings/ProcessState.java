/*
 * Mutable record of per-process state, four flags and three long values, that round-trips through
 * JSONObject. Each setter returns this, so calls chain, and fromJson builds its result that way.
 * toJson writes every field under a decoded key, and fromJson reads the same keys back with the
 * opt getters, so a missing key gives false or 0 instead of an error. StateSource lets other code
 * report whether the feature is enabled and supply the current state.
 */
package com.bytedance.sdk.openadsdk.multipro.settings;

import org.json.JSONObject;

public class ProcessState {
    public boolean valid = false;
    public boolean cleared = false;
    public boolean preloaded = false;
    public boolean reported = false;
    public long timestamp = 0L;
    public long size = 0L;
    public long expireTime = 0L;

    public ProcessState setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    public ProcessState setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
        return this;
    }

    public ProcessState setCleared(boolean cleared) {
        this.cleared = cleared;
        return this;
    }

    public ProcessState setReported(boolean reported) {
        this.reported = reported;
        return this;
    }

    public ProcessState setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ProcessState setSize(long size) {
        this.size = size;
        return this;
    }

    public ProcessState setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    /**
     * If any put throws, the catch keeps the fields already written and drops the rest, so the
     * returned object can be partial but is never null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(decodeKey("").intern(), preloaded);
            json.put(decodeKey("").intern(), cleared);
            json.put(decodeKey("").intern(), reported);
            json.put(decodeKey("").intern(), timestamp);
            json.put(decodeKey("").intern(), size);
            json.put(decodeKey("").intern(), expireTime);
            json.put(decodeKey("").intern(), valid);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Null input gives null, not a default state, so callers must check; an empty object gives all
     * flags false and all longs 0, since optBoolean and optLong default to those.
     */
    public static ProcessState fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ProcessState state = new ProcessState();
        state.setPreloaded(json.optBoolean(decodeKey("").intern()));
        state.setCleared(json.optBoolean(decodeKey("").intern()));
        state.setReported(json.optBoolean(decodeKey("").intern()));
        state.setTimestamp(json.optLong(decodeKey("").intern()));
        state.setSize(json.optLong(decodeKey("").intern()));
        state.setExpireTime(json.optLong(decodeKey("").intern()));
        state.setValid(json.optBoolean(decodeKey("").intern()));
        return state;
    }

    /**
     * Same position-modulo-4 transform as the other decoders, with this class's own constants.
     */
    private static String decodeKey(String raw) {
        StringBuilder result = new StringBuilder();
        char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x35905));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x581f7e77));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x1f73fd26));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Implemented elsewhere; callers use it to ask whether the feature is enabled and to get the
     * current ProcessState.
     */
    public interface StateSource {
        boolean isEnabled();

        ProcessState getState();

        /**
         * Same transform as decodeKey but with its own constants; as a private static interface
         * method it is visible only inside StateSource.
         */
        private static String decodeText(String raw) {
            StringBuilder output = new StringBuilder();
            char[] chars = raw.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        output.append((char) (chars[i] ^ 0x3ff77));
                        break;
                    case 1:
                        output.append((char) (chars[i] ^ 0x5862b909));
                        break;
                    case 2:
                        output.append((char) (chars[i] ^ 0x50cf6de5));
                        break;
                    default:
                        output.append((char) ~chars[i]);
                        break;
                }
            }
            return output.toString();
        }
    }
}
