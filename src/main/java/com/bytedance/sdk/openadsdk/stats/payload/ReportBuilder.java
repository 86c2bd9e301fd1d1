package com.bytedance.sdk.openadsdk.stats.payload;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.DeviceInfo;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo2;

import org.json.JSONObject;

/**
 * 基础的埋点上报结构
 */
public class ReportBuilder<T extends ReportBuilder> implements JsonSerializable {

    /** 事件类型 */
    private String category;
    /** 事件具体动作 */
    private String action;
    /** 标签 */
    private String label;
    /** 自定义标签 */
    private String tag = decodeXorString2("").intern();
    /** 设备号 */
    private String deviceId;
    /** 上报时间戳（秒） */
    private long timestamp = System.currentTimeMillis() / 1000L;
    /** 事件中的计数 */
    private int count = 0;
    /** 扩展信息 */
    private String extra;
    /** 来源 */
    private String source;
    /** 场景标识 */
    private String scene;
    /** 版本号 */
    private String version;
    /** 来源引用 */
    private String referrer;
    /** 类型标识 */
    private int type = 0;

    /**
     * 创建一个空的 ReportBuilder 实例
     * @return 创建好的 ReportBuilder
     */
    public static ReportBuilder<ReportBuilder> create() {
        return new ReportBuilder<>();
    }

    /**
     * 构建包含设备相关信息的 JSONObject
     * @return 设备信息 JSONObject
     */
    private JSONObject buildDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put(decodeXorString2("").intern(), 1);
            deviceInfo.put(decodeXorString2("").intern(), DeviceInfo.getDeviceId(AppContextProvider.getContext()));
            deviceInfo.put(decodeXorString2("").intern(), DeviceInfo2.getDeviceInfo());
        } catch (Exception ignored) {
        }
        return deviceInfo;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (!TextUtils.isEmpty(getCategory())) jsonObject.put(decodeXorString2("").intern(), getCategory());
            if (!TextUtils.isEmpty(getAction())) jsonObject.put(decodeXorString2("").intern(), getAction());
            if (!TextUtils.isEmpty(getLabel())) jsonObject.put(decodeXorString2("").intern(), getLabel());
            if (!TextUtils.isEmpty(getTag())) jsonObject.put(decodeXorString2("").intern(), getTag());

            boolean useExternalDevice = !TextUtils.isEmpty(getDeviceId());
            jsonObject.put(decodeXorString2("").intern(),
                    useExternalDevice ? getDeviceId() : AppUtils.getDefaultDeviceId());

            // 可选字段，按存在性添加
            if (getTimestamp() > 0) jsonObject.put(decodeXorString2("").intern(), getTimestamp());
            if (getCount() > 0) jsonObject.put(decodeXorString2("").intern(), getCount());
            if (!TextUtils.isEmpty(getExtra())) jsonObject.put(decodeXorString2("").intern(), getExtra());

            jsonObject.put(decodeXorString2("").intern(), getType());

            if (!TextUtils.isEmpty(getSource())) jsonObject.put(decodeXorString2("").intern(), getSource());
            if (!TextUtils.isEmpty(getScene())) jsonObject.put(decodeXorString2("").intern(), getScene());
            if (!TextUtils.isEmpty(getVersion())) jsonObject.put(decodeXorString2("").intern(), getVersion());
            if (!TextUtils.isEmpty(getReferrer())) jsonObject.put(decodeXorString2("").intern(), getReferrer());

            jsonObject.put(decodeXorString2("").intern(), NetworkUtils.getNetworkType(AppContextProvider.getContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 嵌套构建 device 信息
        try {
            JSONObject deviceInfo = buildDeviceInfo();
            jsonObject.put(decodeXorString2("").intern(), deviceInfo);
        } catch (Throwable ignored) {}

        return jsonObject;
    }

    // === Getter ===

    /**
     * 获取事件类型
     * @return 事件类型字符串
     */
    public String getCategory() {
        return category;
    }

    /**
     * 获取来源引用
     * @return 来源引用字符串
     */
    public String getReferrer() {
        return referrer;
    }

    /**
     * 获取事件动作
     * @return 事件动作字符串
     */
    public String getAction() {
        return action;
    }

    /**
     * 获取事件标签
     * @return 事件标签字符串
     */
    public String getLabel() {
        return label;
    }
    /**
     * 获取自定义标签
     * @return 自定义标签字符串
     */
    public String getTag() {
        return tag;
    }

    /**
     * 获取设备 ID
     * @return 设备 ID 字符串
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 获取时间戳
     * @return 时间戳（秒）
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 获取计数值
     * @return 计数值
     */
    public int getCount() {
        return count;
    }

    /**
     * 获取扩展信息
     * @return 扩展信息字符串
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 获取类型标识
     * @return 类型标识
     */
    public int getType() {
        return type;
    }

    /**
     * 获取来源
     * @return 来源字符串
     */
    public String getSource() {
        return source;
    }

    /**
     * 获取场景标识
     * @return 场景标识字符串
     */
    public String getScene() {
        return scene;
    }

    /**
     * 获取版本号
     * @return 版本号字符串
     */
    public String getVersion() {
        return version;
    }


    // === Setter ===

    /**
     * 设置来源引用
     * @param referrer 来源引用字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setReferrer(String referrer) {
        this.referrer = referrer;
        return self();
    }

    /**
     * 设置事件动作
     * @param action 事件动作字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setAction(String action) {
        this.action = action;
        return self();
    }

    /**
     * 设置事件标签
     * @param label 事件标签字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    /**
     * 设置自定义标签
     * @param tag 自定义标签字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    /**
     * 设置扩展信息
     * @param extra 扩展信息字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setExtra(String extra) {
        this.extra = extra;
        return self();
    }

    /**
     * 设置来源
     * @param source 来源字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setSource(String source) {
        this.source = source;
        return self();
    }

    /**
     * 设置场景标识
     * @param scene 场景标识字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setScene(String scene) {
        this.scene = scene;
        return self();
    }


    /**
     * 设置版本号
     * @param version 版本号字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setVersion(String version) {
        this.version = version;
        return self();
    }

    /**
     * 设置类型标识
     * @param type 类型标识整数
     * @return 当前 ReportBuilder 实例
     */
    public T setType(int type) {
        this.type = type;
        return self();
    }



    /**
     * 设置时间戳
     * @param timestamp 时间戳（秒）
     * @return 当前 ReportBuilder 实例
     */
    public T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }
    /**
     * 设置事件类型
     * @param category 事件类型字符串
     * @return 当前 ReportBuilder 实例
     */
    public T setCategory(String category) {
        this.category = category;
        return self();
    }

    /**
     * 设置计数值
     * @param count 计数值
     * @return 当前 ReportBuilder 实例
     */
    public T setCount(int count) {
        this.count = count;
        return self();
    }

    private static String decodeXorString2(String input) {
     StringBuilder output = new StringBuilder();
     char[] chars = input.toCharArray();
     for (int i = 0; i < chars.length; i++) {
       switch (i % 4) {
         case 0: {
           output.append((char) (chars[i] ^ 0x3AE67));
           break;
         }
         case 1: {
           output.append((char) (chars[i] ^ 0x58461DC3));
           break;
         }
         case 2: {
           output.append((char) (chars[i] ^ 0xE8E0277F));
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
     * 获取当前 ReportBuilder 实例
     * @return 当前 ReportBuilder 实例
     */
    private T self() {
        return (T) this;
    }
}
