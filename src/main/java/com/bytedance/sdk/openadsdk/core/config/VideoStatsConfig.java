/*
 * Holds a set of video and exposure statistics built through the nested Builder and written out by
 * toJson. The Builder collects range pairs, size bounds, start and end times, a point, an
 * interval, a count and a sparse array of exposure items. build passes the Builder to the private
 * constructor, which copies each value through the Builder's static accessors. toJson flattens the
 * ranges and scalars into one object and nests the count and an array of exposure items in a child
 * event object. Arrays and the SparseArray are shared by reference, not copied.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.click.AdInteractionBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频统计配置
 */
public class VideoStatsConfig {
    /**
     * The fields are final, but each range array is the caller's own, so its contents can still
     * change after construction. toJson uses a range only if its length is 2.
     */
    private final int[] screenRange;
    private final int[] bitrateRange;
    private final int[] resRange;
    private final int[] fpsRange;
    private final int minWidth;
    private final int minHeight;
    private final int maxWidth;
    private final int maxHeight;
    private final long startTime;
    private final long endTime;
    private final int pointX;
    private final int pointY;
    private final int interval;
    private final int count;
    /**
     * Not final, and it may be null when the Builder never set it. toJson handles null by writing
     * an empty item array.
     */
    private SparseArray<AdInteractionBase.ExposureItem> events;

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        // Any exception inside this block is swallowed, and the partly filled object is returned;
        // the result is never null.
        try {
            // A range is written only when it is non-null and exactly 2 long: {720, 1280} adds two
            // keys, while null or a length-3 array adds none.
            if(screenRange != null && screenRange.length == 2){
                // putOpt returns the same object, so the two entries of one range chain; the ints
                // are autoboxed and are never null.
                json.putOpt(decodeXor("").intern(),screenRange[0]).putOpt(decodeXor("").intern(),screenRange[1]);
            }
            if(bitrateRange != null && bitrateRange.length == 2){
                json.putOpt(decodeXor("").intern(),bitrateRange[0]).putOpt(decodeXor("").intern(),bitrateRange[1]);
            }
            if(fpsRange != null && fpsRange.length == 2){
                json.putOpt(decodeXor("").intern(),fpsRange[0]).putOpt(decodeXor("").intern(),fpsRange[1]);
            }
            if(resRange != null && resRange.length == 2){
                json.putOpt(decodeXor("").intern(),resRange[0]).putOpt(decodeXor("").intern(),resRange[1]);
            }

            // The event object and its array are always built, so the output holds an event entry
            // even with no events, showing the count and an empty array.
            JSONObject event = new JSONObject();
            JSONArray ary = new JSONArray();
            if(events != null){
                // SparseArray keeps its keys sorted, so walking by index with valueAt emits items
                // in ascending key order; the keys themselves are not written.
                for(int i = 0; i < events.size(); i++){
                    AdInteractionBase.ExposureItem item = events.valueAt(i);
                    // Null entries are skipped, so the array can be shorter than events.size():
                    // three slots with one null give two objects.
                    if(item != null){
                        JSONObject obj = new JSONObject();
                        // Reads the item's y, x, type and time values into one object per
                        // exposure.
                        obj.putOpt(decodeXor("").intern(),item.y).putOpt(decodeXor("").intern(),item.x).putOpt(decodeXor("").intern(),item.type).putOpt(decodeXor("").intern(),item.time);
                        ary.put(obj);
                    }
                }
            }
            // The count is written as set on the Builder, not derived from the array length, so
            // the two can differ.
            event.putOpt(decodeXor("").intern(),count).putOpt(decodeXor("").intern(),ary);
            // These scalars are always written, using 0 for any int or long the Builder never set.
            json.putOpt(decodeXor("").intern(),minWidth).putOpt(decodeXor("").intern(),minHeight).putOpt(decodeXor("").intern(),maxWidth).putOpt(decodeXor("").intern(),maxHeight).putOpt(decodeXor("").intern(),startTime).putOpt(decodeXor("").intern(),endTime).putOpt(decodeXor("").intern(),pointX).putOpt(decodeXor("").intern(),pointY).putOpt(decodeXor("").intern(),interval).putOpt(decodeXor("").intern(),event);
        }catch (Exception e){}
        return json;
    }

    /**
     * Reached only through Builder.build. Values are read through the static accessors, and the
     * arrays and SparseArray are taken by reference. A null builder throws a NullPointerException
     * on the first accessor.
     */
    private VideoStatsConfig(@NonNull Builder builder) {
        screenRange=Builder.getScreenRange(builder);
        bitrateRange=Builder.getBitrateRange(builder);
        resRange=Builder.getResRange(builder);
        fpsRange=Builder.getFpsRange(builder);
        minWidth=Builder.getMinWidth(builder);
        minHeight=Builder.getMinHeight(builder);
        maxWidth=Builder.getMaxWidth(builder);
        maxHeight=Builder.getMaxHeight(builder);
        startTime=Builder.getStartTime(builder);
        endTime=Builder.getEndTime(builder);
        pointX=Builder.getPointX(builder);
        pointY=Builder.getPointY(builder);
        interval=Builder.getInterval(builder);
        count=Builder.getCount(builder);
        events=Builder.getEvents(builder);
    }

    // 异或解码混淆字符串（按位置轮换密钥）
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        // Each char is transformed by its position mod 4: XOR with one of three fixed ints, or a
        // complement at position 3. Only the low 16 bits are kept.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x2b111));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x56bdd865));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xadbcb229));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }

    /**
     * Builder类，用于构建 VideoStatsConfig 实例
     */
    public static class Builder {
        /**
         * Every field stays null or 0 until its setter is called, so build works even when nothing
         * has been set.
         */
        private int[] screenRange;
        private int[] bitrateRange;
        private int[] resRange;
        private int[] fpsRange;
        private int minWidth;
        private int minHeight;
        private int maxWidth;
        private int maxHeight;
        private long startTime;
        private long endTime;
        private int pointX;
        private int pointY;
        private int interval;
        private int count;
        private SparseArray<AdInteractionBase.ExposureItem> events;

        /**
         * Static accessors that take the builder as an argument; the outer constructor reads every
         * value through them.
         */
        public static int[] getScreenRange(Builder builder){
            return builder.screenRange;
        }

        public static int[] getBitrateRange(Builder builder){
            return builder.bitrateRange;
        }

        public static int[] getResRange(Builder builder){
            return builder.resRange;
        }

        public static int[] getFpsRange(Builder builder){
            return builder.fpsRange;
        }

        public static int getMinWidth(Builder builder){
            return builder.minWidth;
        }

        public static int getMinHeight(Builder builder){
            return builder.minHeight;
        }

        public static int getMaxWidth(Builder builder){
            return builder.maxWidth;
        }

        public static int getMaxHeight(Builder builder){
            return builder.maxHeight;
        }

        public static long getStartTime(Builder builder){
            return builder.startTime;
        }

        public static long getEndTime(Builder builder){
            return builder.endTime;
        }

        public static int getPointX(Builder builder){
            return builder.pointX;
        }

        public static int getPointY(Builder builder){
            return builder.pointY;
        }

        public static int getInterval(Builder builder) {
            return builder.interval;
        }

        public static int getCount(Builder builder) {
            return builder.count;
        }

        /**
         * Returns a raw SparseArray. The constructor assigns it to a typed field through an
         * unchecked conversion, so element types are not checked at that point.
         */
        public static SparseArray getEvents(Builder builder) {
            return builder.events;
        }

        /**
         * Each setter returns this for chaining, as in new
         * Builder().setCount(3).setInterval(500).build().
         */
        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMinHeight(int minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        public Builder setMinWidth(int minWidth) {
            this.minWidth = minWidth;
            return this;
        }

        public Builder setPointX(int pointX) {
            this.pointX = pointX;
            return this;
        }

        public Builder setPointY(int pointY) {
            this.pointY = pointY;
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        /**
         * Only the caller's reference is stored. The constructor copies that same reference, so
         * changes made to the array before toJson appear in the output.
         */
        public Builder setEvents(SparseArray<AdInteractionBase.ExposureItem> events) {
            this.events = events;
            return this;
        }

        /**
         * 设置视频最大高度
         * @param maxHeight 视频最大高度
         * @return Builder 实例
         */
        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        /**
         * 设置范围码率
         * @param bitrateRange 范围码率
         * @return Builder 实例
         */
        public Builder setBitrateRange(int[] bitrateRange) {
            // Arrays of any length, or null, are accepted here; toJson uses them only when they
            // are 2 long.
            this.bitrateRange = bitrateRange;
            return this;
        }

        /**
         * 设置分辨率范围
         * @param resRange 分辨率范围
         * @return Builder 实例
         */
        public Builder setResRange(int[] resRange) {
            this.resRange = resRange;
            return this;
        }

        /**
         * 设置结束时间
         * @param endTime 结束时间
         * @return Builder 实例
         */
        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * 设置屏幕大小范围
         * @param screenRange 屏幕大小范围
         * @return Builder 实例
         */
        public Builder setScreenRange(int[] screenRange) {
            this.screenRange = screenRange;
            return this;
        }

        /**
         * 设置帧率范围
         * @param fpsRange 帧率范围
         * @return Builder 实例
         */
        public Builder setFpsRange(int[] fpsRange) {
            this.fpsRange = fpsRange;
            return this;
        }

        /**
         * 构建 VideoStatsConfig 实例
         * @return VideoStatsConfig 实例
         */
        public VideoStatsConfig build() {
            // Each call makes a new instance sharing this builder's current arrays and
            // SparseArray. The builder can be changed and built again.
            return new VideoStatsConfig(this);
        }

        // 异或解码混淆字符串（按位置轮换密钥）
        private static String decodeXor(String obfuscated) {
            StringBuilder decoded = new StringBuilder();
            char[] chars = obfuscated.toCharArray();
            // A four-step cycle over the chars: XOR with three fixed ints for positions 0 to 2,
            // then a bitwise complement at position 3, each result cut to 16 bits.
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        decoded.append((char) (chars[i] ^ 0x49c34));
                        break;
                    case 1:
                        decoded.append((char) (chars[i] ^ 0x59c308bb));
                        break;
                    case 2:
                        decoded.append((char) (chars[i] ^ 0x4663754d));
                        break;
                    default:
                        decoded.append((char) ~chars[i]);
                        break;
                }
            }
            return decoded.toString();
        }
    }

}
