/*
 * A small value holding a status, a retry count and a tag. toJson turns it into a three-field JSON
 * object and returns null if JSONObject rejects a value.
 */
package com.bytedance.sdk.openadsdk.executor.stats;

import com.bytedance.sdk.openadsdk.executor.ThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {

    /**
     * Read from ThreadPool.status when the object is built, so later changes to that static field
     * do not show up in this snapshot.
     */
    private int status = ThreadPool.status;

    private int retryCount = 0;

    /**
     * The constructor always overwrites this default, so a null tag passed in stays null, and
     * JSONObject.put then leaves that key out.
     */
    private String tag = "";

    public ReportInfo(int retryCount, String tag) {
        this.retryCount = retryCount;
        this.tag = tag;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(decodeString("").intern(), this.status);
            json.put(decodeString("").intern(), this.retryCount);
            json.put(decodeString("").intern(), this.tag);
            return json;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Character transform by position modulo 4 with its own XOR keys.
     */
    private static String decodeString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x43c38));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x587329dd));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x874d5439));
                    break;
                default:
                    decoded.append((char) (~chars[i]));
            }
        }
        return decoded.toString();
    }
}
