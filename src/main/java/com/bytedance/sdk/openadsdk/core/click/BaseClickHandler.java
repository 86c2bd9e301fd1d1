/*
 * Handles an ad click and reports it. An express interaction listener, if set, takes the click
 * first and nothing else runs. Otherwise the handler resolves a context and builds a
 * VideoStatsConfig from the touch timing and touch points held by the superclass and from the
 * stored weak views. It then notifies the ClickListener and hands the ad to ClickDispatcher, then
 * reports an event with the dispatch result. The setters only store collaborators and flags, so
 * they must be called before handleClick for those objects to take part in a click.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.ClickDispatcher;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.NetConfig;
import com.bytedance.sdk.openadsdk.core.config.VideoStatsConfig;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressInteractionListener;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoController;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadHandler;
import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.JsonFilter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ad, its slot id and type, and the optional listeners that click handling uses;
 * subclasses reuse buildClickInfo and dispatchExpressEvent from their own handleClick.
 */
public class BaseClickHandler extends AdInteractionBase {

    // 广告模型
    public final AdMaterial adModel;

    // 广告位ID
    public final String adSlotId;

    // 广告类型
    public final int adType;

    // 上下文
    public Context context;

    // 点击View弱引用
    public WeakReference<View> clickView;

    public boolean videoMuted = false;

    /**
     * Set through setExpressRendered and passed as the last argument of every
     * ClickDispatcher.dispatchClick call.
     */
    public boolean fullScreen = false;
    public TTNativeAd nativeAd;
    public TTNativeExpressAd expressAd;
    public NativeVideoController videoController;
    public DownloadHandler downloadListener;
    public ExpressInteractionListener expressListener;
    /**
     * Base handleClick calls it with type -1, before the click is dispatched.
     */
    public ClickListener clickListener;
    // 点击信息
    public VideoStatsConfig clickInfo;
    /**
     * Held weakly so the handler does not keep the view alive; a cleared reference reads as null
     * in handleClick.
     */
    public WeakReference<View> touchView;

    // 扩展参数
    public Map<String, Object> extraParams;

    /**
     * extraParams starts as an empty map, so setExtraParams merges into it rather than replacing
     * it.
     */
    public BaseClickHandler(@NonNull Context context,
                            @NonNull AdMaterial featureMaterial,
                            @NonNull String biddingToken, int feedbackPage) {
        this.context = context;

        this.adModel = featureMaterial;
        this.adSlotId = biddingToken;
        this.adType = feedbackPage;

        this.extraParams = new HashMap<>();
    }

    public void setDownloadListener(DownloadHandler listener) {
        this.downloadListener = listener;
    }

    public void setTouchView(View vT) {
        touchView = new WeakReference<>(vT);
    }

    public void setExpressRendered(boolean rendered) {
        fullScreen = rendered;
    }

    public void setVideoMuted(boolean b) {
        videoMuted = b;
    }

    public void setExpressListener(ExpressInteractionListener nativeExpressListener) {
        this.expressListener = nativeExpressListener;
    }

    public void setNativeAd(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setExpressAd(TTNativeExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    public void setVideoController(NativeVideoController videoController) {
        this.videoController = videoController;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickView(View view) {
        clickView = new WeakReference<>(view);
    }

    /**
     * Merges with putAll, so a key supplied again overwrites its earlier value; a null argument
     * makes HashMap.putAll throw NullPointerException.
     */
    public void setExtraParams(Map<String, Object> extraParams) {
        if (this.extraParams == null) {
            this.extraParams = extraParams;
        } else {
            this.extraParams.putAll(extraParams);
        }
    }


    @Override
    public void handleClick(View view, int isDeeplink, int gestureType, int downTime, int idx) {
        // When an express listener exists it consumes the click as type 1 and returns: no click
        // info is built, nothing is dispatched and no event is sent.
        if (dispatchExpressEvent(1)) {
            return;
        }
        // Falls back to the application context; if that is also null, the click is dropped.
        if (context == null) {
            this.context = AppContextProvider.getContext();
        }
        if (context == null) {
            return;
        }
        // These are the superclass's recorded touch times, not the int downTime parameter, which
        // becomes maxWidth in buildClickInfo (isDeeplink, gestureType, downTime, idx map to
        // minWidth, minHeight, maxWidth, maxHeight).
        long downTime2 = this.downTime;
        long upTime = this.upTime;
        View clickView = this.clickView == null ? null : this.clickView.get();
        View touchView = this.touchView == null ? null : this.touchView.get();
        this.clickInfo = buildClickInfo(
                isDeeplink, gestureType, downTime, idx, downTime2, upTime, clickView, touchView);

        if (clickListener != null) {
            clickListener.onClick(view, -1);
        }
        // 分发点击
        boolean hasEnabled = adModel.isAdEnabled();
        // An enabled ad is dispatched under its own slot id; a disabled one uses a tag derived
        // from adType.
        String adSlotId = hasEnabled ? this.adSlotId : AppUtils.getTagByType(this.adType);
        boolean needJumpWebView = ClickDispatcher.dispatchClick(context, this.adModel, this.adType,
                nativeAd, expressAd, adSlotId, downloadListener, hasEnabled, extraParams, fullScreen);
        // The report is skipped only when dispatch returned false and the feedback mode is 2; the
        // report below always uses the field adSlotId, not the local chosen above.
        if ((!needJumpWebView && this.adModel != null && this.adModel.getFeedback() != null
                && this.adModel.getFeedback().getMode() == 2)) {
            return;
        }
        // 上报事件
        EventReporter.reportVideoEvent(
                context, decodeString("").intern(), adModel, clickInfo,
                this.adSlotId, needJumpWebView, extraParams);
    }

    /**
     * Combines the four int gesture values, the two timestamps, the on-screen location and size of
     * both views, and the superclass's touch point, interval and events; count is 1 when
     * CoreManager is enabled, otherwise 2.
     */
    public VideoStatsConfig buildClickInfo(int minWidth, int minHeight, int maxWidth, int maxHeight,
                                           long startTime, long endTime, View clickView, View touchView) {
        return new VideoStatsConfig.Builder()
                .setMinWidth(minWidth).setMinHeight(minHeight)
                .setMaxWidth(maxWidth).setMaxHeight(maxHeight)
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setScreenRange(JsonFilter.getLocation(clickView))
                .setFpsRange(JsonFilter.getLocation(touchView))
                .setBitrateRange(JsonFilter.getSize(clickView))
                .setResRange(JsonFilter.getSize(touchView))
                .setPointX(this.pointX)
                .setPointY(pointY)
                .setInterval(interval)
                .setEvents(touchEvents)
                .setCount(CoreManager.getInstance().isEnabled() ? 1 : 2)
                .build();
    }

    /**
     * Returns true when an express listener consumed the interaction. The touch view's location
     * and size travel in the timeout and retry slots of the NetConfig, and downTime and upTime
     * travel in the max-age and max-bytes slots. With no touch view reference set, those four
     * values stay 0.
     */
    public boolean dispatchExpressEvent(int type) {
        if (this.expressListener != null) {
            int[] screenParam = new int[2];
            int[] resParam = new int[2];
            if (this.touchView != null) {
                screenParam = JsonFilter.getLocation(this.touchView.get());
                resParam = JsonFilter.getSize(this.touchView.get());
            }
            final NetConfig config = new NetConfig.CacheConfigBuilder()
                    .setPageSize(this.pageSize).setPageCount(this.pageCount)
                    .setPrefetchCount(this.prefetchCount).setThreadPoolSize(this.threadPoolSize)
                    .setMaxAgeMillis(this.downTime).setMaxBytes(this.upTime)
                    .setConnectTimeout(screenParam[0]).setReadTimeout(screenParam[1])
                    .setWriteTimeout(resParam[0]).setRetryLimit(resParam[1])
                    .build();
            this.expressListener.onInteraction(type, config);
            return true;
        }
        return false;
    }

    /**
     * Transforms each char by its index mod 4: positions 0 to 2 are XORed with a fixed constant,
     * and position 3 is bitwise complemented. The char cast keeps the low 16 bits, so the output
     * has the same length as the input.
     */
    private static String decodeString(String s) {
        StringBuilder sBuilder = new StringBuilder();
        char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sBuilder.append((char) (charArray[i] ^ 0x2d82a));
                    break;
                case 1:
                    sBuilder.append((char) (charArray[i] ^ 0x56cbf004));
                    break;
                case 2:
                    sBuilder.append((char) (charArray[i] ^ 0xe233a46b));
                    break;
                default:
                    sBuilder.append((char) (~charArray[i]));
                    break;
            }
        }
        return sBuilder.toString();
    }

    /**
     * Callback for clicks; type is -1 from the base handler, or the slot type (-1 when unmatched)
     * from subclasses.
     */
    public interface ClickListener {
        /**
         * 广告点击事件
         * @param type    点击时的交互类型，未区分时为 -1
         */
        void onClick(View clickView, int type);
    }
}
