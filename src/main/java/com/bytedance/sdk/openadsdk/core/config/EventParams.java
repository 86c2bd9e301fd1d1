/*
 * Builds the JSON form of one event from a name, a value and an optional string-to-string
 * parameter map. toJson fills the object only when both name and value are non-empty, nesting the
 * parameters as a child object. In every other case it returns an empty object. The instance is
 * filled through the setters before toJson is called.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 事件参数模型
 */
public class EventParams {
    private String eventName;
    private String eventValue;
    private Map<String, String> params;

    public void setEventName(String eventName) {this.eventName = eventName;}
    public void setEventValue(String eventValue) {this.eventValue = eventValue;}
    /**
     * Only the caller's map reference is kept. toJson reads it at call time, so later changes to
     * that map show up in the output.
     */
    public void setParams(Map<String, String> params) {this.params = params;}

    /**
     * 转换为 JSON 对象
     * @return JSON 对象
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        // If either name or value is null or empty, nothing is added and an empty JSONObject is
        // returned, never null.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(eventValue)) {
            // An exception from any put is swallowed, so the returned object may hold only the
            // keys put before the failure.
            try {
                // Each key comes from decodeXor and is interned, so equal keys share one String
                // instance.
                json.put(decodeXor("").intern(), eventName);
                json.put(decodeXor("").intern(), eventValue);

                // The child object is added even when params is null or empty; in that case it is
                // an empty object.
                JSONObject JSONObjectparams = new JSONObject();
                if (params != null && params.size() > 0){
                    for (Map.Entry<String,String > parame : params.entrySet()){
                        JSONObjectparams.put(parame.getKey(), parame.getValue());
                    }
                }
                json.put(decodeXor("").intern(),JSONObjectparams);
            }catch (Exception e){

            }
        }
        return json;
    }

    // 异或解码混淆字符串（按位置轮换密钥）
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        // Positions 0, 1 and 2 (mod 4) are XORed with fixed ints and position 3 is complemented;
        // each result is cut to 16 bits by the char cast.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x411f6));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x5864a543));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x52acbbaa));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
