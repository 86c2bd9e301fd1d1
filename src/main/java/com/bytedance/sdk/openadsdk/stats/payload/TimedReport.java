/*
 * Extends the base report with a start time and an end time. toJson first takes the parent's
 * JSONObject and then adds both times as two more keys, so the setters must be called before
 * serializing. Both setters return this, so they chain with the parent's setters, which are typed
 * to TimedReport here.
 */
package com.bytedance.sdk.openadsdk.stats.payload;

import org.json.JSONObject;

/**
 * 带时间范围的上报
 */
public class TimedReport extends ReportBuilder<TimedReport> {

    /**
     * Both times start at 0 and are always written, unlike the parent's timestamp and count, which
     * it skips when they are not positive.
     */
    private long startTime;
    private long endTime;

    /**
     * 设置开始时间
     * @param startTime 开始时间戳
     * @return TimedReport 实例本身
     */
    public TimedReport setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * 设置结束时间
     * @param endTime 结束时间戳
     * @return TimedReport 实例本身
     */
    public TimedReport setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // A failed put is swallowed, so the caller still gets the parent's fields.
            jsonObject.put(decodeXorString3("").intern(), startTime);
            jsonObject.put(decodeXorString3("").intern(), endTime);
        } catch (Exception ignored) {}
        return jsonObject;
    }

    /**
     * Uses the same index-modulo-4 character transform as the other helpers, with its own three
     * XOR constants.
     */
    private static String decodeXorString3(String input) {
	  StringBuilder output = new StringBuilder();
	  char[] chars = input.toCharArray();
	  for (int i = 0; i < chars.length; i++) {
	    switch (i % 4) {
	      case 0: {
	        output.append((char) (chars[i] ^ 0x3290E));
	        break;
	      }
	      case 1: {
	        output.append((char) (chars[i] ^ 0x581075BF));
	        break;
	      }
	      case 2: {
	        output.append((char) (chars[i] ^ 0xEAA7A2AF));
	        break;
	      }
	      default: {
	        output.append((char) (~chars[i]));
	        break;
	      }
	    }
	  }
	  return output.toString();
	}
}
