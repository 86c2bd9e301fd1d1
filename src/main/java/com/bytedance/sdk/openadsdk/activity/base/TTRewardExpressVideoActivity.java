/*
 * Shows a reward-video ad whose layout comes from an express template view, adding template
 * rendering, playback wiring and download tracking on top of the parent reward-video activity. On
 * the first onResume the decor view size is measured and used to build an AdSlot and a
 * FullRewardExpressView. That view gets click and download handling and is rendered into adFrame.
 * The render callbacks decide whether the top-bar controls appear and start playback through
 * playVideo. playVideo builds a RewardVideoController, arms a 5-second timeout message (what 300)
 * and turns progress updates into the countdown, skip and close-button behaviour. The template
 * drives and queries playback through the ExpressVideoListener methods, which read the shared
 * fields videoPosition, videoError and videoCompleted.
 */
package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.component.reward.RewardVideoController;
import com.bytedance.sdk.openadsdk.component.reward.view.FullRewardExpressView;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.EmptyView;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressClickListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressAdView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoListener;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoController;
import com.bytedance.sdk.openadsdk.downloadnew.DownloadUtils;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.bytedance.sdk.openadsdk.stats.download.DownloadReporter;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.JsonFilter;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TTRewardExpressVideoActivity extends TTRewardVideoActivity implements TTNativeExpressAd.ExpressAdInteractionListener, ExpressVideoListener {
   /**
    * Built in addExpressView during the first onResume; onResume and onDestroy null-check it,
    * while playVideo and onRenderSuccess dereference it directly, so they must run after it
    * exists.
    */
   public FullRewardExpressView expressView ;
   /**
    * Tag handed to the express view, both click listeners, the download controller and several
    * event reports.
    */
   public String expressTag = decodeText("").intern();
   /**
    * Main-looper handler created lazily by initViews or onRenderFail; all its pending posts are
    * removed in onDestroy.
    */
   public Handler mainHandler;

   /**
    * Non-null only when createDownloadController matched slot type 4; every use below null-checks
    * it.
    */
   public DownloadController downloadController;

   /**
    * Last progress position from onProgressUpdate, in milliseconds since it is divided by 1000 to
    * get seconds; stays 0 until the first update.
    */
   public long videoPosition;

   /**
    * Set in onError when the player was not playing; getVideoState checks it before every other
    * state.
    */
   public boolean videoError = false;

   /**
    * Set by the onPlayStart playback callback, which this class treats as the end of playback.
    */
   public boolean videoCompleted = false;

   /**
    * Container inside the express view where the video controller draws; playVideo re-reads it
    * before each play.
    */
   public FrameLayout videoFrameLayout;
   /**
    * Guard that lets initExpressSize build the express view once, although onResume calls it on
    * every resume.
    */
   private boolean sizeInitialized = false;

   /**
    * Measures the decor view in dp and builds the express view from that size. If either side is
    * under 10 dp, for example a window not yet laid out that reports 0 x 0 px, the default ad size
    * for the material and orientation is used instead.
    */
   private void initExpressSize (){
      if(sizeInitialized){
         return;
      }
      sizeInitialized = true;
      View rootView = getWindow().getDecorView();
      float[] size = new float[2];
      size[0] = JsonFilter.pxToDp(getApplicationContext(), rootView.getWidth());
      size[1] = JsonFilter.pxToDp(getApplicationContext(), rootView.getHeight());
      if (size[0] < 10 || size[1] < 10) {
         Logger.debug(decodeText("").intern(),decodeText("").intern());
         size = TTBaseVideoActivity.getDefaultAdSize(adMaterial, TTRewardExpressVideoActivity.this, orientation);
      }
      addExpressView(size);

   }

   /**
    * The AdSlot code id is the slot type derived from the app package, which is the same value
    * initViews stores in codeId, and its accepted size is the dp pair from initExpressSize.
    * Listeners are set before bindExpressView and render() so that click and render callbacks
    * reach this activity. The view is added to adFrame before render().
    */
   private void addExpressView (float[] size){
      int id = AppUtils.getAdSlotType(adMaterial.getAppPackage());
      AdSlot adSlot = new AdSlot.Builder().setCodeId(String.valueOf(id))
              .setExpressViewAcceptedSize(size[0], size[1]).build();

      expressView = new FullRewardExpressView(this, adMaterial, adSlot, expressTag);
      expressView.setExpressVideoListenerProxy(this);
      expressView.setExpressInteractionListener(this);
      bindExpressView(expressView, adMaterial);

      videoFrameLayout = expressView.getVideoFrameLayout();
      adFrame.addView(expressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      expressView.render();
      // Controls stay hidden while the show-report flag is false; onRenderSuccess shows them again
      // when the flag is true.
      if (!this.expressView.getShowReportFlag()) {
         setControlsVisible(false);
      }

      // Also called on every later onResume, so the first resume calls it twice.
      expressView.onAdShown();
   }

   /**
    * Once the close button is shown (closeShown true), the top bar is left untouched. Otherwise
    * sound and dislike follow visible, and dislike stays hidden when the material disables it.
    * Skip follows visible only when highlight is not forced.
    */
   private void setControlsVisible(boolean visible) {
      if (topBar != null) {
         if (adMaterial.isHighlightForced()) {
            if (!closeShown.get()) {
               topBar.setShowSound(visible);
               if (adMaterial.isDislikeEnabled()) {
                  topBar.setShowDislike(visible);
               } else {
                  topBar.setShowDislike(false);
               }
            }
         } else {
            if (!closeShown.get()) {
               topBar.setShowSkip(visible);
               topBar.setShowSound(visible);
               if (adMaterial.isDislikeEnabled()) {
                  topBar.setShowDislike(visible);
               } else {
                  topBar.setShowDislike(false);
               }
            }
         }
      }
      // 0 is VISIBLE; when hiding, the ad bar uses 4 (INVISIBLE, keeps its layout space) while the
      // shade uses 8 (GONE).
      if (visible) {
         JsonFilter.setVisibility(adBar, 0);
         JsonFilter.setVisibility(topBarShade, 0);
      } else {
         JsonFilter.setVisibility(adBar, 4);
         JsonFilter.setVisibility(topBarShade, 8);
      }
   }

   @Override
   public void startVideo() {
      // Without material the activity finishes instead of starting, and adViewReady is not
      // touched.
      if (this.adMaterial == null) {
         this.finish();
         return;
      }

      // Cleared before the parent starts playback; the render callbacks and the show-one path in
      // initViews set it back to true before calling showTopBarIfReady.
      this.adViewReady = false;
      super.startVideo();
   }

   @Override
   public void pressSkip() {
      if (this.topBar != null) {
         this.topBar.pressSkip();
      }
   }

   @Override
   public long getVideoPosition() {
      // Logs and returns the last reported progress position, which is 0 before any progress
      // update.
      String tmpTag = decodeText("").intern() + this.videoPosition;
      Logger.error(decodeText("").intern(), tmpTag);
      return this.videoPosition;
   }
   @Override
   public int getVideoState() {
      int videoState = 3;
      if(this.videoError){
         videoState = 4;
      }else if(this.videoCompleted){
         videoState = 5;
      }else if(this.isVideoNotStarted()){
         videoState = 1;
      }else if(this.isVideoPlaying()){
         videoState = 2;
      }else if(this.isVideoPaused()){
         videoState = 3;
      }
      return videoState;
   }
   @Override
   public void skip() {
      this.skipOrClose();
   }
   @Override
   public void onVideoStarted() {
      super.onVideoStarted();
      if (this.expressView != null) {
         this.expressView.afterAdShown();
      }

   }

   @Override
   public void controlVideo(int action) {
      switch(action) {
         case 1:
            // For example, action 1 sent while the video is paused does nothing; action 3 is
            // needed to continue.
            if (!this.isVideoPlaying() && !this.isVideoPaused()) {
               this.playVideo(0L, false);
            }
            break;
         case 2:
            // Any Throwable from pausing is logged and swallowed, so the template never sees a
            // failure.
            try {
               if (this.isVideoPlaying()) {
                  this.videoController.pauseVideo();
               }
            } catch (Throwable e) {
               String tmpTag = decodeText("").intern();
               Logger.error(tmpTag, decodeText("").intern() + e.getMessage());
            }
            break;
         case 3:
            try {
               if (this.isVideoPaused()) {
                  this.videoController.onAdClickResume();
               }
            } catch (Throwable e) {
               String tmpTag = decodeText("").intern();
               Logger.error(tmpTag, decodeText("").intern() + e.getMessage());
            }
            break;
         case 4:
            if (this.videoController != null) {
               // Dropping the reference makes the next playVideo call build a fresh
               // RewardVideoController.
               this.videoController.release();
               this.videoController = null;
            }
            break;
         case 5:
            if (!this.isVideoPlaying() && !this.isVideoPaused()) {
               this.playVideo(0L, false);
            }
      }

   }
   @Override
   public void initViews() {
      super.initViews();
      if (this.mainHandler == null) {
         this.mainHandler = new Handler(Looper.getMainLooper());
      }
      this.initTopBar();
      this.setMuted(this.muted);
      this.bindTopBarListener();
      this.startCountdown();
      this.initAdBar();
      this.reportEvent(decodeText("").intern());
      this.keepScreenOn();
      if (AdMaterial.isEnabledShowOne(this.adMaterial)){
         adViewReady = true;
         // Same derivation as the AdSlot code id in addExpressView; onProgressUpdate uses codeId
         // to look up the skip delay.
         codeId = AppUtils.getAdSlotType(adMaterial.getAppPackage());
         showTopBarIfReady();
         showCloseButton();
      } else {
         showLoading(true);
      }

   }
   @Override
   public void onDestroy() {
      if(expressView != null){
         expressView.destroy();
      }
      super.onDestroy();
      if(mainHandler != null){
         mainHandler.removeCallbacksAndMessages(null);
      }
   }

   @Override
   public void onAdClicked(View view, int type) {
   }

   @Override
   public void onAdShow(View view, int type) {
   }

   @Override
   public void onRenderFail(View view, String msg, int code) {
      adViewReady = true;
      showTopBarIfReady();
      // May still be null if this callback arrives before initViews.
      if (mainHandler == null) {
         mainHandler = new Handler(Looper.getMainLooper());
      }
      // The close button is shown through a post to the main looper, so it runs on the main thread
      // after the current message finishes.
      mainHandler.post(new Runnable() {
         @Override
         public void run() {
            showCloseButton();
         }
      });
   }

   @Override
   public void onRenderSuccess(View view, float width, float height) {
      // When show type is 1 and the ad is enabled, this returns before anything runs: the loading
      // indicator is not hidden and playback is not started here.
      if (adMaterial.getShowType() == 1 && adMaterial.isAdEnabled()) {
         return;
      }
      if (this.expressView.getShowReportFlag()) {
         this.setControlsVisible(true);
      }
      this.showLoading(false);
      this.adViewReady = true;
      this.showTopBarIfReady();
      // Playback resumes at resumePosition. If it cannot start, the close button is shown at once
      // and an event is reported with extra value 1.
      if(!this.playVideo(resumePosition, false)){
         this.showCloseButton();
         Map<String,Object> extra = new HashMap<String,Object>();
         extra.put(decodeText("").intern(),1);
         this.reportEvent(this.expressTag, extra);
      }
   }
   @Override
   public void onResume() {
      super.onResume();
      // Builds the express view on the first resume only; setImmersive and onAdShown run on every
      // resume.
      this.initExpressSize();
      JsonFilter.setImmersive(this);
      if(expressView != null){
         expressView.onAdShown();
      }
   }

   @Override
   public boolean playVideo(long startPosition, boolean isResume) {
      this.videoFrameLayout = expressView.getVideoFrameLayout();
      if (this.videoController == null) {
         this.videoController = new RewardVideoController(this.context, this.videoFrameLayout, this.adMaterial);
      }
      Map<String,Object> extra = new HashMap<String,Object>();
      Integer v = this.expressView.getShowReportFlag()?1:0;
      extra.put(decodeText("").intern(),v);
      if (!TextUtils.isEmpty(mediaExtra)) {
         String str = mediaExtra;
         extra.put(decodeText("").intern(),str);
      }
      this.videoController.setExtraInfo(extra);
      // Every callback below removes the pending timeout message 300 first, so any sign of life
      // from the player cancels the 5-second timeout.
      this.videoController.setPlaybackCallback(new NativeVideoController.PlaybackCallback() {
         @Override
         public void onPlayStart(long totalPlayTime, int percent) {
            if (TTRewardExpressVideoActivity.this.timeoutHandler != null) {
               TTRewardExpressVideoActivity.this.timeoutHandler.removeMessages(300);
               TTRewardExpressVideoActivity.this.onVideoAnswered();
            }
            videoCompleted = true;
            onVideoComplete();
            showCloseButton();
            videoEndSecond = (int) (System.currentTimeMillis() / 1000);
            reportPlayDuration();
         }

         @Override
         public void onError(long totalPlayTime, int percent) {
            if (TTRewardExpressVideoActivity.this.timeoutHandler != null) {
               TTRewardExpressVideoActivity.this.timeoutHandler.removeMessages(300);
            }

            if (MultiProcessUtils.isMultiProcess()) {
               TTRewardExpressVideoActivity.this.relayEvent(decodeCallbackText("").intern());
            } else if (TTRewardExpressVideoActivity.this.interactionListener != null) {
               TTRewardExpressVideoActivity.this.interactionListener.onVideoError();
            }

            if (TTRewardExpressVideoActivity.this.isVideoPlaying()) {
               TTRewardExpressVideoActivity.this.onVideoStopped(true);
            } else {
               TTRewardExpressVideoActivity.this.onVideoAnswered();
               if (TTRewardExpressVideoActivity.this.videoController != null) {
                  TTRewardExpressVideoActivity.this.videoController.stopPlayback();
               }

               TTRewardExpressVideoActivity.this.reportPlayDuration();
               showCloseButton();
               videoError = true;
               Map<String,Object> values = new HashMap<String,Object>();
               values.put(decodeCallbackText("").intern(),1);
               TTRewardExpressVideoActivity.this.reportEvent(decodeCallbackText("").intern(),values);
            }

         }

         @Override
         public void onTimeout() {
            if (TTRewardExpressVideoActivity.this.timeoutHandler != null) {
               TTRewardExpressVideoActivity.this.timeoutHandler.removeMessages(300);
               TTRewardExpressVideoActivity.this.onVideoAnswered();
            }
            showCloseButton();
            Map<String,Object> values = new HashMap<String,Object>();
            values.put(decodeCallbackText("").intern(),0);
            TTRewardExpressVideoActivity.this.reportEvent(decodeCallbackText("").intern(),values);
            if (TTRewardExpressVideoActivity.this.videoController != null) {
               TTRewardExpressVideoActivity.this.videoController.stopPlayback();
            }
         }

         @Override
         public void onProgressUpdate(long position, long duration) {
            if (TTRewardExpressVideoActivity.this.timeoutHandler != null) {
               TTRewardExpressVideoActivity.this.timeoutHandler.removeMessages(300);
               TTRewardExpressVideoActivity.this.onVideoAnswered();
            }
            videoPosition = position;
            TTRewardExpressVideoActivity.this.onVideoProgress(position, duration);
            TTRewardExpressVideoActivity.this.secondsLeft = (int) ((double) TTRewardExpressVideoActivity.this.getVideoSeconds() - position / 1000L);
            int second = (int) (position / 1000L);
            // The countdown text stops updating once secondsLeft goes negative, which happens when
            // the video runs past getVideoSeconds().
            if (TTRewardExpressVideoActivity.this.secondsLeft >= 0 && topBar != null) {
               topBar.setCountdownAndSkipText(String.valueOf(TTRewardExpressVideoActivity.this.secondsLeft), null);
            }

            // The ad bar appears when the whole second equals adBarSecond exactly, and -1 disables
            // it. The atomic flag makes this happen once even if several updates land in that
            // second.
            if (TTRewardExpressVideoActivity.this.adBarSecond != -1 && second == TTRewardExpressVideoActivity.this.adBarSecond && !TTRewardExpressVideoActivity.this.adBarShown.get()) {
               TTRewardExpressVideoActivity.this.adBar.setVisibility(0);
               TTRewardExpressVideoActivity.this.adBarShown.set(true);
               TTRewardExpressVideoActivity.this.onAdBarShown();
            }
            int skipDelay = AppContextProvider.getSettingsManager().getSlotDelay(String.valueOf(TTRewardExpressVideoActivity.this.codeId));
            // The skip button is possible only when the show-report flag is set and the configured
            // delay is 0 or more. Example: a delay of 5 enables skip from second 5 onward.
            boolean hasSkipButton = TTRewardExpressVideoActivity.this.expressView.getShowReportFlag() && skipDelay != -1 && skipDelay >= 0;
            if (hasSkipButton && second >= skipDelay) {
               // getAndSet makes setShowSkip run once, while the skip text and enable state are
               // re-applied on every later update.
               if (!skipShown.getAndSet(true) && topBar != null) {
                  topBar.setShowSkip(true);
               }

               if (topBar != null) {
                  topBar.setCountdownAndSkipText(null, decodeCallbackText("").intern());
                  topBar.setSkipEnable(true);
               }
            }

            // The close button is shown on every update once the countdown reaches zero, not only
            // the first time.
            if (TTRewardExpressVideoActivity.this.secondsLeft <= 0) {
               showCloseButton();
            }

            // While the activity is marked paused, a player that is still playing is paused again
            // on each progress tick.
            if (TTRewardExpressVideoActivity.this.paused.get()) {
               if (TTRewardExpressVideoActivity.this.videoController != null && TTRewardExpressVideoActivity.this.videoController.getMediaPlayerController() != null && TTRewardExpressVideoActivity.this.videoController.getMediaPlayerController().isPlaying()) {
                  TTRewardExpressVideoActivity.this.videoController.pauseVideo();
               }
            }
         }
      });
      // The highlight's media URL is the default source. A cached file is used instead only if it
      // exists and is non-empty, and playedFromCache records that choice.
      String videoUrl = this.adMaterial.getHighlight() != null ? this.adMaterial.getHighlight().getMediaUrl() : null;

      if (this.cachedVideoPath != null) {
         File cachedFile = new File(this.cachedVideoPath);
         if (cachedFile.exists() && cachedFile.length() > 0) {
            videoUrl = this.cachedVideoPath;
            playedFromCache = true;
         }
      }

      String tmpTag = decodeText("").intern() + videoUrl;
      Logger.error(decodeText("").intern(), tmpTag);
      if (this.videoController == null) {
         return false;
      } else {
         // Arms the timeout: message 300 with arg1 1 fires on timeoutHandler after 5000 ms unless
         // a playback callback removes it first.
         Message msg = new Message();
         msg.what = 300;
         msg.arg1 = 1;
         this.timeoutHandler.sendMessageDelayed(msg, 5000L);
         // The frame's current pixel size, the start position and the mute state are passed to the
         // player, so the frame should already be laid out when this runs.
         boolean started = this.videoController.playVideo(videoUrl, this.adMaterial.getUniqueKey(), this.videoFrameLayout.getWidth(), this.videoFrameLayout.getHeight(), null, this.adMaterial.getAppPackage(), startPosition, this.muted);
         if (started && !isResume) {
            EventReporter.reportEventWithParams(this.context, this.adMaterial, decodeText("").intern(), extra);
            this.onVideoStarted();
            this.videoStartSecond = (int) (System.currentTimeMillis() / 1000);
         }
         return started;
      }
   }
   @Override
   public void onMuteChanged(boolean isMute) {
      if (this.muted != isMute) {
         if (this.topBar != null) {
            this.topBar.toggleSound();
         }
      }
   }
   @Override
   public void onMessage(String msg) {
   }

   /**
    * 为定制模板View绑定对应的下载、跳转事件
    *
    * @param expressView         定制模板view
    * @param nativeExpressAdInfo material
    */
   public void bindExpressView(@NonNull NativeExpressView expressView, @NonNull AdMaterial nativeExpressAdInfo) {
      if (expressView == null || this.adMaterial == null) {
         return;
      }
      this.downloadController = this.createDownloadController(nativeExpressAdInfo);
      if(downloadController != null){
         // Resumed once here; afterwards the EmptyView callback resumes and pauses it as the
         // view's visibility changes.
         downloadController.resume();
         if(expressView.getContext() != null && expressView.getContext() instanceof Activity){
            downloadController.setActivity((Activity) expressView.getContext());
         }
      }
      EventReporter.reportAd(nativeExpressAdInfo);
      // Reusing an existing tracker avoids stacking a second EmptyView when the same view is bound
      // again.
      EmptyView childView = findEmptyView(expressView);
      if (childView == null) {
         childView = new EmptyView(this.context, expressView);
         expressView.addView(childView);
      }
      if(downloadController != null){
         downloadController.bindView(childView);
      }
      // Ties the download controller's lifecycle to the tracker: visible resumes and hidden pauses
      // it, detach releases it, attach re-attaches it.
      childView.setCallback(new EmptyView.Callback() {
         @Override
         public void onVisibilityChanged(boolean visible) {
            if (downloadController != null) {
               if (visible) {
                  if(downloadController != null){
                     downloadController.resume();
                  }
               } else {
                  if(downloadController != null){
                     downloadController.pause();
                  }
               }
            }
         }

         @Override
         public void onDetached() {
            if (downloadController != null) {
               downloadController.release();
            }
         }

         @Override
         public void onAttached() {
            if (downloadController != null) {
               downloadController.attach();
            }
         }

         @Override
         public void onShow(View view) {
         }
      });

      // Base click handling runs before the activity's onExpressViewClick, for both this listener
      // and the creative listener below.
      ExpressClickListener bytedExpressClickListener = new ExpressClickListener(this.context, nativeExpressAdInfo, this.expressTag,
              AppUtils.getAdTypeByTag(this.expressTag)) {
         @Override
         public void handleClick(View view, int x1, int y1, int x2, int y2) {
            super.handleClick(view, x1, y1, x2, y2);
            TTRewardExpressVideoActivity.this.onExpressViewClick(view, x1, y1, x2, y2);
         }
      };
      bytedExpressClickListener.setExpressView(expressView);
      bytedExpressClickListener.setDownloadController(downloadController);
      // Both listeners receive mediaExtra under this same key, and only when it is non-empty.
      String mapKey = decodeText("").intern();
      if (!TextUtils.isEmpty(this.mediaExtra)) {
         Map<String, Object> extraMap = new HashMap<String, Object>();
         extraMap.put(mapKey, this.mediaExtra);
         bytedExpressClickListener.setExtraParams(extraMap);
      }
      this.expressView.setClickListener(bytedExpressClickListener);

      NativeExpressAdView bytedExpressCreativeListener = new NativeExpressAdView(this.context, nativeExpressAdInfo, this.expressTag,
              AppUtils.getAdTypeByTag(this.expressTag)) {
         @Override
         public void handleClick(View view, int x1, int y1, int x2, int y2) {
            super.handleClick(view, x1, y1, x2, y2);
            TTRewardExpressVideoActivity.this.onExpressViewClick(view, x1, y1, x2, y2);
         }
      };
      bytedExpressCreativeListener.setExpressView(expressView);
      if (!TextUtils.isEmpty(this.mediaExtra)) {
         Map<String, Object> extraMap = new HashMap<String, Object>();
         extraMap.put(mapKey, this.mediaExtra);
         bytedExpressCreativeListener.setExtraParams(extraMap);
      }
      bytedExpressCreativeListener.setDownloadController(this.downloadController);
      this.expressView.setClickCreativeListener(bytedExpressCreativeListener);
      // Turns off the tracker's show checking once the listeners are bound.
      childView.setNeedCheckingShow(false);
      bindDownloadListener(downloadController, this.expressView);
   }

   /**
    * Scans direct children only and returns the first EmptyView found, or null; nested descendants
    * are not searched.
    */
   private EmptyView findEmptyView(ViewGroup expressView) {
      for (int i = 0; i < expressView.getChildCount(); ++i) {
         View childView = expressView.getChildAt(i);
         if (childView instanceof EmptyView) {
            return (EmptyView) childView;
         }
      }

      return null;
   }

   // 创建下载控制器，仅当 getSlotType() 返回 4 时创建
   private DownloadController createDownloadController(AdMaterial materialMeta) {
      if (materialMeta.getSlotType() == 4) {
         return DownloadUtils.createController(this.context, materialMeta, this.expressTag);
      }
      return null;
   }

   /**
    * Maps download states to report codes: 1 idle, 2 paused, 3 active, 4 failed, 5 finished, 6
    * installed, and updates the ad bar text for each. Progress callbacks report only when total is
    * positive, which avoids dividing by zero.
    */
   private void bindDownloadListener(DownloadController downloadController, NativeExpressView expressAdView) {
      if (downloadController == null || expressAdView == null) {
         return;
      }
      AdMaterial meta = this.adMaterial;
      final String uniqueKey = meta != null ? meta.getUniqueKey() : "";
      downloadController.setDownloadListener(new TTAppDownloadListener() {

         @Override
         public void onIdle() {
            DownloadReporter.report(uniqueKey, 1, 0);
            setAdBarText(decodeDownloadText("").intern());
         }

         @Override
         public void onDownloadActive(long total, long current, String fileName, String appName) {
            if (total > 0) {
               // The multiply and divide happen in long arithmetic before the int cast, so large
               // byte counts do not overflow. Example: 3,000,000 of 12,000,000 gives 25.
               int percent = (int) (current * 100 / total);
               DownloadReporter.report(uniqueKey, 3, percent);
               setAdBarText(decodeDownloadText("").intern() + percent + decodeDownloadText("").intern());
            }
         }

         @Override
         public void onDownloadPaused(long total, long current, String fileName, String appName) {
            setAdBarText(decodeDownloadText("").intern());
            if (total > 0) {
               int percent = (int) (current * 100 / total);
               DownloadReporter.report(uniqueKey, 2, percent);
            }
         }

         @Override
         public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            setAdBarText(decodeDownloadText("").intern());
            DownloadReporter.report(uniqueKey, 5, 100);
         }

         @Override
         public void onDownloadFailed(long total, long current, String fileName, String appName) {
            setAdBarText(decodeDownloadText("").intern());
            if (total > 0) {
               int percent = (int) (current * 100 / total);
               DownloadReporter.report(uniqueKey, 4, percent);
            }
         }

         @Override
         public void onInstalled(String fileName, String appName) {
            setAdBarText(decodeDownloadText("").intern());
            DownloadReporter.report(uniqueKey, 6, 100);
         }
      });
   }

   /**
    * Transforms each char by its index mod 4: positions 0 to 2 are XORed with fixed constants, and
    * the cast keeps only the low 16 bits. Position 3 is bitwise complemented. Both XOR and
    * complement undo themselves, so applying the function twice returns the input.
    */
   private static String decodeText(String data) {
      StringBuilder sb = new StringBuilder();
      char[] tmp = data.toCharArray();
      for (int i = 0; i < tmp.length; i++) {
         switch (i % 4) {
            case 0:
               sb.append((char) (tmp[i] ^ 0x3259e));
               break;
            case 1:
               sb.append((char) (tmp[i] ^ 0x5810055f));
               break;
            case 2:
               sb.append((char) (tmp[i] ^ 0xea7dd86c));
               break;
            default:
               sb.append((char) (~tmp[i]));
               break;
         }
      }
      return sb.toString();
   }

   // 视频回调中使用的字符串解码
   private static String decodeCallbackText(String data) {
      StringBuilder sb = new StringBuilder();
      char[] tmp = data.toCharArray();
      for (int i = 0; i < tmp.length; i++) {
         switch (i % 4) {
            case 0:
               sb.append((char) (tmp[i] ^ 0x36f7d));
               break;
            case 1:
               sb.append((char) (tmp[i] ^ 0x582bbc61));
               break;
            case 2:
               sb.append((char) (tmp[i] ^ 0x50fb55a3));
               break;
            default:
               sb.append((char) (~tmp[i]));
               break;
         }
      }
      return sb.toString();
   }

   // 下载回调中使用的字符串解码
   private static String decodeDownloadText(String data) {
      StringBuilder sb = new StringBuilder();
      char[] tmp = data.toCharArray();
      for (int i = 0; i < tmp.length; i++) {
         switch (i % 4) {
            case 0:
               sb.append((char) (tmp[i] ^ 0x39cae));
               break;
            case 1:
               sb.append((char) (tmp[i] ^ 0x583a5e69));
               break;
            case 2:
               sb.append((char) (tmp[i] ^ 0xdc8b9a9c));
               break;
            default:
               sb.append((char) (~tmp[i]));
               break;
         }
      }
      return sb.toString();
   }
}
