/*
 * Defines the one contract that payload objects use to turn themselves into a JSONObject;
 * ReportBuilder implements it and TimedReport adds its own keys on top of the parent's output.
 */
package com.bytedance.sdk.openadsdk.stats.payload;

import org.json.JSONObject;

/**
 * 可序列化为 JSON 的统一接口
 */
public interface JsonSerializable {

    /**
     * Builds a new string one char at a time by index modulo 4: slots 0 to 2 are XORed with their
     * own constant, slot 3 is bitwise inverted, and the char cast keeps only the low 16 bits.
     */
    private static String decodeXorString(String input) {
  	  StringBuilder output = new StringBuilder();
  	  char[] chars = input.toCharArray();
  	  for (int i = 0; i < chars.length; i++) {
  	    switch (i % 4) {
  	      case 0: {
  	        output.append((char) (chars[i] ^ 0x25C34));
  	        break;
  	      }
  	      case 1: {
  	        output.append((char) (chars[i] ^ 0x56A0C905));
  	        break;
  	      }
  	      case 2: {
  	        output.append((char) (chars[i] ^ 0x459955A3));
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
    /**
     * 将该对象序列化为 JSON
     * @return 构造好的 JSONObject
     */
    JSONObject toJson();
}
