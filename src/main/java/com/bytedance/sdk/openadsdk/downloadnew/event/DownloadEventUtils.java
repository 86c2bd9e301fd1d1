/*
 * Turns an ad material into the builders passed to the h.n.a classes: an event builder, event
 * options and an event tag. buildDownloadEvent and buildAdEvent share the same steps: wrap a
 * DownloadEventBuilder's JSON in an extra object, fill a c_2.b from the ad and CoreManager state,
 * and attach feedback options when the ad has feedback. They differ only in the label check and in
 * where the x, z and r values come from. Every call creates fresh builders.
 */
package com.bytedance.sdk.openadsdk.downloadnew.event;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.ReportInfo;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;

import h.n.a.b.a.a.c_2;

import org.json.JSONObject;

public class DownloadEventUtils {

    /**
     * Needs both a non-null ad and a non-empty label; if either is missing, a blank builder with
     * nothing set comes back, so callers always get a non-null result.
     */
    public static c_2.b buildDownloadEvent(String label, String tag, AdMaterial adInfo, JSONObject extraJson) {
        if (adInfo == null) {
            return new c_2.b();
        }
        if (TextUtils.isEmpty(label)) {
            return new c_2.b();
        }

        // The whole event JSON sits under one key of extra. The label is not set on the
        // DownloadEventBuilder, so only tag, extra JSON and ad material appear inside it. If put
        // fails, extra stays empty and the builder is still produced.
        JSONObject extra = new JSONObject();
        try {
            DownloadEventBuilder downloadEventBuilder = DownloadEventBuilder.create()
                    .setTag(tag)
                    .setExtraJson(extraJson)
                    .setAdInfo(adInfo);
            extra.put(decodeString("").intern(), downloadEventBuilder.toJson());
        } catch (Exception e) {
            //ignored
        }


        // s and y get opposite values of the CoreManager enabled flag, and the package name falls
        // back to null when the ad has no app detail.
        c_2.b builder = new c_2.b()
                .i(Long.valueOf(adInfo.getUniqueKey()))
                .t(adInfo.getAppDetail() == null ? null : adInfo.getAppDetail().getPkgName())
                .s(CoreManager.getInstance().isEnabled())
                .y(!CoreManager.getInstance().isEnabled())
                .k(adInfo.getAppPackage())
                .l(extra)
                .x(label)
                .m(true);
        // u(true) is added only in multi-process mode; otherwise u is left unset.
        if (MultiProcessUtils.isMultiProcess()) {
            builder.u(true);
        }
        if (adInfo.getFeedback() != null) {
            h.n.a.a.a.e.b optionsBuilder = new h.n.a.a.a.e.b();
            optionsBuilder.b(Long.valueOf(adInfo.getUniqueKey()));
            optionsBuilder.d(adInfo.getFeedback().getPlacementKey());
            optionsBuilder.e(adInfo.getBrand());
            // Title selection for c: priority 1 uses the placement name; priority 2 skips c unless
            // the ad is a special type, in which case the ad title is used; any other priority,
            // such as 0 or 3, uses the ad title.
            if (adInfo.getFeedback().getPriority() != 2 || AdMaterial.isSpecialType(adInfo)) {
                if (adInfo.getFeedback().getPriority() == 1) {
                    optionsBuilder.c(adInfo.getFeedback().getPlacementName());
                } else {
                    optionsBuilder.c(adInfo.getAdTitle());
                }
            }
            builder.j(optionsBuilder);
        }
        return builder;
    }

    /**
     * Unlike buildDownloadEvent, there is no label check, so only a null ad yields a blank
     * builder.
     */
    public static c_2.b buildAdEvent(String tag, AdMaterial adInfo, JSONObject extraJson) {
        if (adInfo == null) {
            return new c_2.b();
        }
        JSONObject extra = new JSONObject();
        try {
            DownloadEventBuilder downloadEventBuilder = DownloadEventBuilder.create()
                    .setTag(tag)
                    .setExtraJson(extraJson)
                    .setAdInfo(adInfo);
            extra.put(decodeString("").intern(), downloadEventBuilder.toJson());
        } catch (Exception e) {
            //ignored
        }

        c_2.b builder = new c_2.b()
                .i(Long.valueOf(adInfo.getUniqueKey()))
                .t(adInfo.getAppDetail() == null ? null : adInfo.getAppDetail().getPkgName())
                .s(CoreManager.getInstance().isEnabled())
                .y(!CoreManager.getInstance().isEnabled())
                .k(adInfo.getAppPackage())
                .l(extra)
                .m(true);

        // Title, URL and deep link come from the deep-link report. Without it, x, z and r stay
        // unset, so nothing fills the x slot that buildDownloadEvent fills with its label.
        ReportInfo reportInfo = adInfo.getDpLinkReport();
        if (reportInfo != null) {
            builder.x(reportInfo.getTitle())
                    .z(reportInfo.getUrl())
                    .r(reportInfo.getDeepLink());
        }
        if (MultiProcessUtils.isMultiProcess()) {
            builder.u(true);
        }
        // Same feedback handling as buildDownloadEvent, including the priority rules for c.
        if (adInfo.getFeedback() != null) {
            h.n.a.a.a.e.b optionsBuilder = new h.n.a.a.a.e.b();
            optionsBuilder.b(Long.valueOf(adInfo.getUniqueKey()));
            optionsBuilder.d(adInfo.getFeedback().getPlacementKey());
            optionsBuilder.e(adInfo.getBrand());
            if (adInfo.getFeedback().getPriority() != 2 || AdMaterial.isSpecialType(adInfo)) {
                if (adInfo.getFeedback().getPriority() == 1) {
                    optionsBuilder.c(adInfo.getFeedback().getPlacementName());
                } else {
                    optionsBuilder.c(adInfo.getAdTitle());
                }
            }
            builder.j(optionsBuilder);
        }
        return builder;
    }

    /**
     * 构建事件上报选项参数
     */
    public static h.n.a.b.a.a.a.b buildEventOptions(AdMaterial adInfo) {
        // A null ad gives the defaults 1 and 0; otherwise the countdown and duration settings are
        // used.
        int duration = adInfo == null ? 1 : adInfo.getSettingsCountdown();
        int cacheSize = adInfo == null ? 0 : adInfo.getSettingsDuration();
        // Any non-empty JSON extra overrides the second value: a settings duration of 5 with an
        // extra present still yields 2.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getJsonExtra())) {
            cacheSize = 2;
        }
        // adInfo is passed to c even when it is null.
        return new h.n.a.b.a.a.a.b()
                .b(duration)
                .g(cacheSize)
                .d(true)
                .h(false)
                .c(adInfo);
    }

    public static h.n.a.b.a.a.b.b_2 buildEventTag(AdMaterial adInfo, String tag) {
        // The same tag goes to both b and f, while the remaining text fields take fixed strings,
        // so the result depends only on tag.
        return new h.n.a.b.a.a.b.b_2()
                .b(tag)
                .f(tag)
                .i(decodeString("").intern())
                .n(decodeString("").intern())
                .l(decodeString("").intern())
                .t(decodeString("").intern())
                .p(decodeString("").intern())
                .c(true)
                .j(false);
    }
    private static String decodeString(String str){StringBuilder sb = new StringBuilder();char[] chars = str.toCharArray();for(int i = 0;i < chars.length;i++){switch(i%4){case 0:sb.append((char)(chars[i]^0x45294));break;case 1:sb.append((char)(chars[i]^0x587f64e1));break;case 2:sb.append((char)(chars[i]^0xb8ca6867));break;default:sb.append((char)(~chars[i]));break;}}return sb.toString();}
}
