/*
 * Listens for two kinds of executor events and forwards each one as a generic stats report. The
 * event's JSON is turned into a string and stored in the report's referrer field, and the report
 * gets a fixed category. The builder then goes to the app-wide stats reporter, and its JSON is
 * logged. Both handlers follow the same steps and differ only in the event type they accept.
 */
package com.bytedance.sdk.openadsdk.stats.report;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.executor.EventListener;
import com.bytedance.sdk.openadsdk.executor.stats.ActionStats;
import com.bytedance.sdk.openadsdk.executor.stats.ReportInfo;
import com.bytedance.sdk.openadsdk.stats.payload.ReportBuilder;
import com.bytedance.sdk.openadsdk.utils.Logger;

/**
 * 该类用于事件上报，监听 EventListener 的操作事件。
 */
public class EventReporter implements EventListener {

    /**
     * 处理 ActionStats 事件，将其转换为 ReportBuilder 并上报。
     *
     * @param stats 操作事件的统计信息
     */
    @Override
    public void onActionStats(ActionStats stats) {
        // The guard checks only this first toJson call; the event is serialized again below for
        // the referrer.
        if (stats == null || stats.toJson() == null) return;

        // 构建 ReportBuilder 对象并设置参数
        ReportBuilder<ReportBuilder> builder = ReportBuilder.create()
            .setCategory(decodeXorString("").intern())
            .setReferrer(stats.toJson()
            .toString());

        // 处理上报逻辑
        AppContextProvider.getStatsReporter().report(builder, false);
        // Calling toJson here rebuilds the whole payload, including the device and network lookups
        // in ReportBuilder.
        Logger.log(decodeXorString("").intern(), decodeXorString("").intern() + builder.toJson());
    }

    /**
     * 处理 ReportInfo 事件，将其转换为 ReportBuilder 并上报。
     *
     * @param info 上报信息
     */
    @Override
    public void onReportInfo(ReportInfo info) {
        // Same guard as onActionStats: a null event or a null JSON skips both the report and the
        // log.
        if (info == null || info.toJson() == null) return;

        // 构建 ReportBuilder 对象并设置参数
        ReportBuilder<ReportBuilder> builder = ReportBuilder.create()
            .setCategory(decodeXorString("").intern())
            .setReferrer(info.toJson()
                .toString());

        // 处理上报逻辑
        AppContextProvider.getStatsReporter().report(builder, false);
        Logger.log(decodeXorString("").intern(), decodeXorString("").intern() + builder.toJson());
    }

    /**
     * Index modulo 4 picks the step: XOR with a per-slot constant for slots 0 to 2, and bitwise
     * inversion for slot 3.
     */
    private static String decodeXorString(String input) {
      StringBuilder output = new StringBuilder();
      char[] chars = input.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        switch (i % 4) {
          case 0: {
            output.append((char) (chars[i] ^ 0x4D951));
            break;
          }
          case 1: {
            output.append((char) (chars[i] ^ 0x59D37D1E));
            break;
          }
          case 2: {
            output.append((char) (chars[i] ^ 0xA0B7940A));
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
