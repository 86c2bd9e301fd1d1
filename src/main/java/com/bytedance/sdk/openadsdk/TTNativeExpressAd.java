/*
 * Contract of a loaded express interstitial: render comes first, then showInteractionExpressAd
 * shows it over the given activity and reports through the listener set. Only the first three
 * methods must be implemented. The rest default to no-ops, null or -1, so callers must handle
 * those values.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Map;

/** A loaded express ad (the interstitial): render it, then show it over an activity. */
public interface TTNativeExpressAd {

    void render();

    void showInteractionExpressAd(Activity activity);

    void setExpressInteractionListener(AdInteractionListener listener);

    /**
     * Does nothing unless an implementation overrides it; the overload taking
     * AdInteractionListener is the one every implementation must provide.
     */
    default void setExpressInteractionListener(ExpressAdInteractionListener listener) {
    }

    default void destroy() {
    }

    default View getExpressAdView() {
        return null;
    }

    default List<FilterWord> getFilterWords() {
        return null;
    }

    /**
     * -1 here and in getInteractionType means the implementation gives no value.
     */
    default int getImageMode() {
        return -1;
    }

    default int getInteractionType() {
        return -1;
    }

    default Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    default void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    default void setDownloadListener(TTAppDownloadListener listener) {
    }

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /**
     * Adds the dismiss event to the click, show and render events.
     */
    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    /** Playback of an express ad's video. */
    interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();
    }
}
