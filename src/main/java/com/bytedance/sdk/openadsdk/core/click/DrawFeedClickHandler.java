/*
 * Handles clicks on draw and feed ads. An express listener still takes the click first, here as
 * type 2. The base handler is used only when the clicked view tree contains a video control and
 * the ad's interaction type allows it. Otherwise the handler builds the click info itself and
 * branches on the ad's slot type: deeplink for 5, dispatch or download for 4, dispatch for 2 and
 * 3. It then notifies the click and draw-video listeners. The skipNative, sendLog and
 * pendingDownload flags change which events are reported and which path is taken.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.ClickDispatcher;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.ExtraData;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressAdView;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;

/**
 * Adds interaction-type checks, a video-view search and per-slot-type handling on top of the base
 * click path.
 */
public class DrawFeedClickHandler extends BaseClickHandler {
    // 交互类型
    private int interactionType;

    // 为 true 时，2/3 类型的点击总会先上报一次事件
    private boolean skipNative = false;

    // 发送Ad事件
    private boolean sendLog = true;

    // 为 true 时不交给视频点击处理，并通知下载控制器
    private boolean pendingDownload = false;

    /**
     * Called after every non-express click that is not handed to the base path, but only when the
     * ad is a draw ad.
     */
    private TTDrawFeedAd.DrawVideoListener drawVideoListener;

    public DrawFeedClickHandler(@NonNull Context context,
                                @NonNull AdMaterial featureMaterial,
                                @NonNull String biddingToken,
                                int feedbackPage) {
        super(context, featureMaterial, biddingToken, feedbackPage);
    }

    // 判断View或其子View是否为视频相关控件
    private boolean hasVideoView(View mView) {
        // Searches depth-first and stops at the first match; a null view, or a leaf with no match,
        // yields false.
        if (mView == null) {
            return false;
        }

        if (mView instanceof NativeVideoTsView) {
            Logger.verbose(decodeString9("").intern(), decodeString9("").intern());
            return true;
        }

        // Resource ids are resolved by name on every visit, so each view in the tree repeats these
        // lookups.
        if (mView.getId() == ResourceUtils.getId(context, decodeString9("").intern())
                || mView.getId() == ResourceUtils.getId(context, decodeString9("").intern())
                || mView.getId() == ResourceUtils.getId(context, decodeString9("").intern())
                || mView.getId() == ResourceUtils.getId(context, decodeString9("").intern())
                || mView.getId() == ResourceUtils.getId(context, decodeString9("").intern())) {

            Logger.verbose(decodeString9("").intern(), decodeString9("").intern());
            return true;
        }

        if (mView.getId() == ResourceUtils.getId(context, decodeString9("").intern())
                || mView.getId() == ResourceUtils.getId(context, decodeString9("").intern())) {
            Logger.verbose(decodeString9("").intern(), decodeString9("").intern());
            return true;
        }

        if (mView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) mView).getChildCount(); i++) {
                // Recurses into each child, so any nested matching control causes the whole tree
                // to count as a video view.
                if (hasVideoView(((ViewGroup) mView).getChildAt(i))) return true;
            }
        }
        return false;
    }

    // 广告类型标记为1且满足特殊类型
    private boolean isDrawVideoAd() {
        // True only for media type 1 ads that also pass AdMaterial.isSpecialType.
        return adModel != null && adModel.getMediaType() == 1
                && AdMaterial.isSpecialType(adModel);
    }

    // 当前对象是否为模板广告的点击处理
    private boolean isNativeExpress() {
        // Checks the runtime type of this handler object, not the clicked view.
        return this instanceof NativeExpressAdView;
    }

    // 判断点击事件是否应该交给父类处理
    private boolean shouldHandleClick() {
        // True means the click may go to the base handleClick.
        if (adModel == null) {
            return false;
        }

        // 模板广告不处理
        if (isNativeExpress()) {
            return false;
        }

        if (!AdMaterial.isSpecialType(adModel)) {
            return false;
        }

        // 获取广告的InteractionType
        if (interactionType == 0) {
            interactionType = AppUtils.getInteractionType(adModel.getJsonExtra());
        }

        // All three checks run just to build this log line, which includes the network lookups in
        // isWebDownloadAllowed.
        String logMsg = decodeString9("").intern()
                + !isDirectDownload()
                + decodeString9("").intern()
                + this.isWebDownloadAllowed()
                + decodeString9("").intern()
                + !this.isVideoMuted();
        Logger.debug(decodeString9("").intern(), logMsg);
        // 只处理交互类型 1、2、5
        if (interactionType != 5
                && interactionType != 1
                && interactionType != 2) {
            return false;
        }
        // 类型5且满足以下全部条件时不处理
        return interactionType != 5
                || !isDrawVideoAd()
                || !this.isWebDownloadAllowed()
                || isDirectDownload()
                || this.isVideoMuted();
    }

    // 更新下载控制器的状态
    private void updateDownloadState() {
        // Only a DownloadController listener is marked pending; any other listener type is left
        // unchanged.
        if (pendingDownload) {
            if (downloadListener instanceof DownloadController) {
                ((DownloadController) downloadListener).setPending(true);
            }
        }
    }

    public void setDrawVideoListener(TTDrawFeedAd.DrawVideoListener drawVideoListener) {
        this.drawVideoListener = drawVideoListener;
    }

    public void setSkipNative(boolean shouldSkipNative) {
        this.skipNative = shouldSkipNative;
    }

    public void setSendLog(boolean shouldSendLog) {
        this.sendLog = shouldSendLog;
    }

    /**
     * 处理广告点击
     * @param view    点击事件触发的View
     */
    @Override
    public void handleClick(View view, int actionCode, int minHeight, int maxWidth, int clickNum) {
        if (dispatchExpressEvent(2)) {
            return;
        }

        boolean shouldHandleClick =  shouldHandleClick();
        // pendingDownload forces the handler's own path even when a video control was clicked.
        if (shouldHandleClick
                && hasVideoView(view)
                && !pendingDownload) {
            Logger.debug(decodeString9("").intern(), decodeString9("").intern());

            super.handleClick(view, actionCode, minHeight, maxWidth, clickNum);
            return;
        }

        // 通知下载控制器
        updateDownloadState();

        Logger.debug(decodeString9("").intern(), decodeString9("").intern());
        if (context == null) {
            this.context = AppContextProvider.getContext();
        }

        if (context == null) {
            return;
        }
        long nowDownTime = this.downTime;
        long currentUpTime = this.upTime;
        View clickedView = this.clickView == null ? null : this.clickView.get();
        View touchedView = this.touchView == null ? null : this.touchView.get();
        this.clickInfo = buildClickInfo(
                actionCode, minHeight, maxWidth, clickNum, nowDownTime, currentUpTime, clickedView, touchedView);

        // 点击行为处理
        int adSlotType = adModel.getSlotType();
        boolean shouldUseSSWebView = false;
        switch (adSlotType) {
            case 5:
                // Sends a first report under the resolved tag only when it is non-empty, then a
                // second report carrying the deeplink result.
                String reportTag = resolveEventTag(adSlotId);
                if (!TextUtils.isEmpty(reportTag)) {
                    EventReporter.reportVideoEvent(context,
                            decodeString9("").intern(),
                            adModel, clickInfo,
                            reportTag, true, extraParams);
                }

                // Uses the clicked view's context, so view must be non-null on this path.
                shouldUseSSWebView =
                        AppUtils.tryOpenDeeplink(view.getContext(), adModel.getDpLink());

                EventReporter.reportVideoEvent(context,
                        decodeString9("").intern(),
                        adModel, clickInfo,
                        adSlotId, shouldUseSSWebView, extraParams);
                break;
            case 4:
                // Dispatches only when a native or express ad is set, the ad is enabled and the
                // extracted value is non-empty; otherwise it falls back to the download listener.
                if ((nativeAd != null || expressAd != null) && adModel.isAdEnabled()
                        && !TextUtils.isEmpty(ExtraData.extractValue(adModel))) {
                    shouldUseSSWebView =
                            ClickDispatcher.dispatchClick(context, adModel, adType,
                                    nativeAd, expressAd, adSlotId, downloadListener,
                                    true, extraParams, fullScreen);
                    if (sendLog) {
                        EventReporter.reportVideoEvent(context,
                                decodeString9("").intern(),
                                adModel, clickInfo,
                                adSlotId, shouldUseSSWebView, extraParams);
                    }
                    break;
                }

                // Without a download listener, a slot type 4 click only reaches the listeners
                // below.
                if (downloadListener != null) {
                    downloadListener.performClick();
                    if (sendLog) {
                        EventReporter.reportVideoEvent(context,
                                decodeString9("").intern(),
                                adModel, clickInfo,
                                adSlotId, true, extraParams);
                    }
                    break;
                }
                break;
            case 2:
            case 3:
                // With a native ad or skipNative, an extra event is reported before dispatch;
                // sendLog does not gate it.
                if (nativeAd != null || skipNative) {
                    EventReporter.reportVideoEvent(context,
                            decodeString9("").intern(),
                            adModel, clickInfo,
                            adSlotId, true, extraParams);
                }

                // The flag is set before dispatch, and the dispatch uses a tag derived from adType
                // rather than adSlotId.
                ClickDispatcher.setClickFlag(true);
                shouldUseSSWebView = ClickDispatcher.dispatchClick(context, adModel,
                        adType, nativeAd, expressAd, AppUtils.getTagByType(adType),
                        downloadListener, true, extraParams, fullScreen);
                if (sendLog) {
                    EventReporter.reportVideoEvent(context,
                            decodeString9("").intern(),
                            adModel, clickInfo, adSlotId,
                            shouldUseSSWebView, extraParams);
                }
                break;
            default:
                adSlotType = -1;
                break;
        }

        if (clickListener != null) {
            // Receives the slot type, for example 4 for the download branch or -1 for an unmatched
            // type.
            clickListener.onClick(view, adSlotType);
        }

        if (AppUtils.isDrawAd(adModel)) {
            if (drawVideoListener != null) {
                drawVideoListener.onClick();
            }
        }
    }

    /**
     * 设置是否跳过视频点击处理
     */
    public void setPendingDownload(boolean pendingDownload) {
        this.pendingDownload = pendingDownload;
    }

    /**
     * 是否是直接下载
     */
    public boolean isDirectDownload() {
        // Returning false here makes the type-5 check in shouldHandleClick depend only on the
        // other three conditions.
        return false;
    }

    /**
     * 是否允许网页下载
     */
    public boolean isWebDownloadAllowed() {
        // 没有广告数据时默认允许
        if (this.adModel == null) {
            return true;
        }
        // Network mode 1 allows only Wi-Fi, 2 allows 4G or Wi-Fi, 3 never allows, and any other
        // mode allows.
        int slotType = AppUtils.getAdSlotType(adModel.getJsonExtra());
        int type = AppContextProvider.getSettings().getNetworkMode(slotType);
        boolean isWebDownloadAllowed;
        switch (type) {
            case 1:
                isWebDownloadAllowed = NetworkUtils.isWifi(context);
                break;

            case 2:
                isWebDownloadAllowed = NetworkUtils.is4G(context)
                        || NetworkUtils.isWifi(context);
                break;
            case 3:
                isWebDownloadAllowed = false;
                break;
            default:
                isWebDownloadAllowed = true;
                break;
        }
        return isWebDownloadAllowed;
    }

    /**
     * 是否是视频静音状态
     */
    public boolean isVideoMuted() {
        // Returning false means muting never blocks a type-5 click in this class.
        return false;
    }


    /**
     * Maps a slot id to a report tag. The switch on hashCode picks a candidate and equals confirms
     * it, which guards against hash collisions. Indices 0 and 5 keep the default tag, 1 and 4 use
     * a second tag, 2 returns the matched id itself and 3 returns a fixed tag. An unmatched id
     * yields the empty string, so slot type 5 then skips its first report. A null slotId would
     * throw on hashCode.
     */
    private String resolveEventTag(String slotId) {
        String matchedTag = decodeString9("").intern();
        int index = -1;
        switch (slotId.hashCode()) {
            case -1695837674:
                if (slotId.equals(decodeString9("").intern())) {
                    index = 0;
                }
                break;
            case -712491894:
                if (slotId.equals(decodeString9("").intern())) {
                    index = 1;
                }
                break;
            case 174971131:
                if (slotId.equals(matchedTag)) {
                    index = 2;
                }
                break;
            case 1844104722:
                if (slotId.equals(decodeString9("").intern())) {
                    index = 3;
                }
                break;
            case 1912999166:
                if (slotId.equals(decodeString9("").intern())) {
                    index = 4;
                }
                break;
            case 2091589896:
                if (slotId.equals(decodeString9("").intern())) {
                    index = 5;
                }
                break;
            default:
                break;
        }
        String tag = decodeString9("").intern();
        switch (index) {
            case 0:
            case 5:
                break;
            case 1:
            case 4:
                tag = decodeString9("").intern();
                break;
            case 2:
                return matchedTag;
            case 3:
                return decodeString9("").intern();
            default:
                tag = "";
                break;
        }
        return tag;
    }

    /**
     * Uses the same per-index scheme as the base class decoder, with different XOR constants; the
     * output length equals the input length.
     */
    private static String decodeString9(String s) {
        StringBuilder sBuilder = new StringBuilder();
        char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sBuilder.append((char) (charArray[i] ^ 0x4b3a5));
                    break;
                case 1:
                    sBuilder.append((char) (charArray[i] ^ 0x59c5c2f6));
                    break;
                case 2:
                    sBuilder.append((char) (charArray[i] ^ 0x6d864015));
                    break;
                default:
                    sBuilder.append((char) (~charArray[i]));
                    break;
            }
        }
        return sBuilder.toString();
    }
}
