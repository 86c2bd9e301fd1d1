/*
 * Carries the parameters of one ad request: an id generated at construction, ad type, ad count, an
 * extras array, version, payload and timestamp. Every field except requestId is public and
 * mutable, so callers set them directly. copy builds a fresh context that gets a newly generated
 * id and carries over a chosen subset of fields.
 */
package com.bytedance.sdk.openadsdk.core.config;

import com.bytedance.sdk.openadsdk.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求上下文模块
 * 负责管理请求的上下文信息
 */
public class RequestContext {
    /**
     * 请求唯一标识符
     *
     */
    public final String requestId;
    /**
     * 广告类型标识
     *
     */
    public int adType;
    
    /**
     * 请求广告数量
     *
     */
    public int adCount;
    
    /**
     * 扩展参数
     *
     */
    public JSONArray extras;
    
    /**
     * 版本号
     *
     */
    public int version;
    
    /**
     * 私有请求参数
     *
     */
    public JSONObject payload;
    
    /**
     * 时间戳
     *
     */
    public long timestamp;


    /**
     * -1 marks ad type and count as not yet set, and version starts at 1. timestamp is not
     * assigned, so it stays 0 until a caller sets it.
     */
    public RequestContext() {
        requestId = AppUtils.generateId();
        adType = -1;
        adCount = -1;
        extras = null;
        version = 1;
        payload = null;
    }

    /**
     * 创建新的 RequestContext 实例,只拷贝以下字段：
     * - adType：广告类型
     * - adCount：广告数量
     * - extras：额外配置
     * - version：版本号
     * - timestamp：时间戳
     *
     */
    public RequestContext copy() {
        // The copy is made through the constructor, so its requestId comes from its own
        // AppUtils.generateId call and not from this instance. payload is not carried over and
        // stays null. extras is the same JSONArray reference, so changes made through one context
        // show up in the other.
        final RequestContext cloned = new RequestContext();
        cloned.adType = this.adType;
        cloned.adCount = this.adCount;
        cloned.extras = this.extras;
        cloned.version = this.version;
        cloned.timestamp = this.timestamp;
        return cloned;
    }

    /**
     * 解码混淆字符串
     */
    private static String decrypt(final String url) {
        // Index mod 4 decides each char's step: XOR with one of three constants at indexes 0 to 2,
        // or bitwise NOT at index 3. Only the low 16 bits are kept.
        final StringBuilder sb = new StringBuilder();
        final char[] arChar = url.toCharArray();
        char cNext;
        for (int i = 0; i < arChar.length; i++) {
            switch (i % 4) {
                case 0:
                    cNext = (char) (arChar[i] ^ 0x210fc);
                    sb.append(cNext);
                    break;
                case 3:
                    cNext = (char) ~arChar[i];
                    sb.append(cNext);
                    break;
                case 1:
                    cNext = (char) (arChar[i] ^ 0x5685063f);
                    sb.append(cNext);
                    break;
                case 2:
                    cNext = (char) (arChar[i] ^ 0xdf1aca18);
                    sb.append(cNext);
            }
        }
        return sb.toString();
    }
}
