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
   public FullRewardExpressView expressView ;
   public String expressTag = decodeText("").intern();
   public Handler mainHandler;

   public DownloadController downloadController;

   public long videoPosition;

   public boolean videoError = false;

   public boolean videoCompleted = false;

   public FrameLayout videoFrameLayout;
   private boolean sizeInitialized = false;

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
         size = TTBaseVideoActivity.a(s, TTRewardExpressVideoActivity.this, aK);
      }
      addExpressView(size);

   }

   private void addExpressView (float[] size){
      int id = AppUtils.getAdSlotType(s.getAppPackage());
      AdSlot adSlot = new AdSlot.Builder().setCodeId(String.valueOf(id))
              .setExpressViewAcceptedSize(size[0], size[1]).build();

      expressView = new FullRewardExpressView(this, s, adSlot, expressTag);
      expressView.setExpressVideoListenerProxy(this);
      expressView.setExpressInteractionListener(this);
      bindExpressView(expressView, s);

      videoFrameLayout = expressView.getVideoFrameLayout();
      o.addView(expressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      expressView.render();
      if (!this.expressView.getShowReportFlag()) {
         setControlsVisible(false);
      }

      expressView.onAdShown();
   }

   private void setControlsVisible(boolean visible) {
      if (c != null) {
         if (s.isHighlightForced()) {
            if (!U.get()) {
               c.setShowSound(visible);
               if (s.isDislikeEnabled()) {
                  c.setShowDislike(visible);
               } else {
                  c.setShowDislike(false);
               }
            }
         } else {
            if (!U.get()) {
               c.setShowSkip(visible);
               c.setShowSound(visible);
               if (s.isDislikeEnabled()) {
                  c.setShowDislike(visible);
               } else {
                  c.setShowDislike(false);
               }
            }
         }
      }
      if (visible) {
         JsonFilter.setVisibility(d, 0);
         JsonFilter.setVisibility(aw, 0);
      } else {
         JsonFilter.setVisibility(d, 4);
         JsonFilter.setVisibility(aw, 8);
      }
   }

   @Override
   public void startVideo() {
      if (this.s == null) {
         this.finish();
         return;
      }

      this.aG = false;
      super.startVideo();
   }

   @Override
   public void pressSkip() {
      if (this.c != null) {
         this.c.pressSkip();
      }
   }

   @Override
   public long getVideoPosition() {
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
      }else if(this.w()){
         videoState = 1;
      }else if(this.u()){
         videoState = 2;
      }else if(this.v()){
         videoState = 3;
      }
      return videoState;
   }
   @Override
   public void skip() {
      this.L();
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
            if (!this.u() && !this.v()) {
               this.a(0L, false);
            }
            break;
         case 2:
            try {
               if (this.u()) {
                  this.D.pauseVideo();
               }
            } catch (Throwable e) {
               String tmpTag = decodeText("").intern();
               Logger.error(tmpTag, decodeText("").intern() + e.getMessage());
            }
            break;
         case 3:
            try {
               if (this.v()) {
                  this.D.onAdClickResume();
               }
            } catch (Throwable e) {
               String tmpTag = decodeText("").intern();
               Logger.error(tmpTag, decodeText("").intern() + e.getMessage());
            }
            break;
         case 4:
            if (this.D != null) {
               this.D.release();
               this.D = null;
            }
            break;
         case 5:
            if (!this.u() && !this.v()) {
               this.a(0L, false);
            }
      }

   }
   @Override
   public void f() {
      super.f();
      if (this.mainHandler == null) {
         this.mainHandler = new Handler(Looper.getMainLooper());
      }
      this.m();
      this.a(this.P);
      this.l();
      this.s();
      this.k();
      this.a(decodeText("").intern());
      this.p();
      if (AdMaterial.isEnabledShowOne(this.s)){
         aG = true;
         T = AppUtils.getAdSlotType(s.getAppPackage());
         h();
         t();
      } else {
         d(true);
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
      aG = true;
      h();
      if (mainHandler == null) {
         mainHandler = new Handler(Looper.getMainLooper());
      }
      mainHandler.post(new Runnable() {
         @Override
         public void run() {
            t();
         }
      });
   }

   @Override
   public void onRenderSuccess(View view, float width, float height) {
      if (s.getShowType() == 1 && s.isAdEnabled()) {
         return;
      }
      if (this.expressView.getShowReportFlag()) {
         this.setControlsVisible(true);
      }
      this.d(false);
      this.aG = true;
      this.h();
      if(!this.a(w, false)){
         this.t();
         Map<String,Object> m = new HashMap<String,Object>();
         m.put(decodeText("").intern(),1);
         this.a(this.expressTag, m);
      }
   }
   @Override
   public void onResume() {
      super.onResume();
      this.initExpressSize();
      JsonFilter.setImmersive(this);
      if(expressView != null){
         expressView.onAdShown();
      }
   }

   @Override
   public boolean a(long startPosition, boolean isResume) {
      this.videoFrameLayout = expressView.getVideoFrameLayout();
      if (this.D == null) {
         this.D = new RewardVideoController(this.e, this.videoFrameLayout, this.s);
      }
      Map<String,Object> m = new HashMap<String,Object>();
      Integer v = this.expressView.getShowReportFlag()?1:0;
      m.put(decodeText("").intern(),v);
      if (!TextUtils.isEmpty(af)) {
         String str = af;
         m.put(decodeText("").intern(),str);
      }
      this.D.setExtraInfo(m);
      this.D.setPlaybackCallback(new NativeVideoController.PlaybackCallback() {
         @Override
         public void onPlayStart(long totalPlayTime, int percent) {
            if (TTRewardExpressVideoActivity.this.I != null) {
               TTRewardExpressVideoActivity.this.I.removeMessages(300);
               TTRewardExpressVideoActivity.this.M();
            }
            videoCompleted = true;
            W();
            t();
            ba = (int) (System.currentTimeMillis() / 1000);
            T();
         }

         @Override
         public void onError(long totalPlayTime, int percent) {
            if (TTRewardExpressVideoActivity.this.I != null) {
               TTRewardExpressVideoActivity.this.I.removeMessages(300);
            }

            if (MultiProcessUtils.isMultiProcess()) {
               TTRewardExpressVideoActivity.this.e(decodeCallbackText("").intern());
            } else if (TTRewardExpressVideoActivity.this.bb != null) {
               TTRewardExpressVideoActivity.this.bb.onVideoError();
            }

            if (TTRewardExpressVideoActivity.this.u()) {
               TTRewardExpressVideoActivity.this.e(true);
            } else {
               TTRewardExpressVideoActivity.this.M();
               if (TTRewardExpressVideoActivity.this.D != null) {
                  TTRewardExpressVideoActivity.this.D.stopPlayback();
               }

               TTRewardExpressVideoActivity.this.T();
               t();
               videoError = true;
               Map<String,Object> lm = new HashMap<String,Object>();
               lm.put(decodeCallbackText("").intern(),1);
               TTRewardExpressVideoActivity.this.a(decodeCallbackText("").intern(),lm);
            }

         }

         @Override
         public void onTimeout() {
            if (TTRewardExpressVideoActivity.this.I != null) {
               TTRewardExpressVideoActivity.this.I.removeMessages(300);
               TTRewardExpressVideoActivity.this.M();
            }
            t();
            Map<String,Object> lm = new HashMap<String,Object>();
            lm.put(decodeCallbackText("").intern(),0);
            TTRewardExpressVideoActivity.this.a(decodeCallbackText("").intern(),lm);
            if (TTRewardExpressVideoActivity.this.D != null) {
               TTRewardExpressVideoActivity.this.D.stopPlayback();
            }
         }

         @Override
         public void onProgressUpdate(long position, long duration) {
            if (TTRewardExpressVideoActivity.this.I != null) {
               TTRewardExpressVideoActivity.this.I.removeMessages(300);
               TTRewardExpressVideoActivity.this.M();
            }
            videoPosition = position;
            TTRewardExpressVideoActivity.this.a(position, duration);
            TTRewardExpressVideoActivity.this.Q = (int) ((double) TTRewardExpressVideoActivity.this.K() - position / 1000L);
            int i = (int) (position / 1000L);
            if (TTRewardExpressVideoActivity.this.Q >= 0 && c != null) {
               c.setCountdownAndSkipText(String.valueOf(TTRewardExpressVideoActivity.this.Q), null);
            }

            if (TTRewardExpressVideoActivity.this.S != -1 && i == TTRewardExpressVideoActivity.this.S && !TTRewardExpressVideoActivity.this.bc.get()) {
               TTRewardExpressVideoActivity.this.d.setVisibility(0);
               TTRewardExpressVideoActivity.this.bc.set(true);
               TTRewardExpressVideoActivity.this.q();
            }
            int g = AppContextProvider.getSettingsManager().getSlotDelay(String.valueOf(TTRewardExpressVideoActivity.this.T));
            boolean hasSkipButton = TTRewardExpressVideoActivity.this.expressView.getShowReportFlag() && g != -1 && g >= 0;
            if (hasSkipButton && i >= g) {
               if (!W.getAndSet(true) && c != null) {
                  c.setShowSkip(true);
               }

               if (c != null) {
                  c.setCountdownAndSkipText(null, decodeCallbackText("").intern());
                  c.setSkipEnable(true);
               }
            }

            if (TTRewardExpressVideoActivity.this.Q <= 0) {
               t();
            }

            if (TTRewardExpressVideoActivity.this.aa_2.get()) {
               if (TTRewardExpressVideoActivity.this.D != null && TTRewardExpressVideoActivity.this.D.getMediaPlayerController() != null && TTRewardExpressVideoActivity.this.D.getMediaPlayerController().isPlaying()) {
                  TTRewardExpressVideoActivity.this.D.pauseVideo();
               }
            }
         }
      });
      String str1 = this.s.getHighlight() != null ? this.s.getHighlight().getMediaUrl() : null;

      if (this.x_2 != null) {
         File file1 = new File(this.x_2);
         if (file1.exists() && file1.length() > 0) {
            str1 = this.x_2;
            z = true;
         }
      }

      String tmpTag = decodeText("").intern() + str1;
      Logger.error(decodeText("").intern(), tmpTag);
      if (this.D == null) {
         return false;
      } else {
         Message msg = new Message();
         msg.what = 300;
         msg.arg1 = 1;
         this.I.sendMessageDelayed(msg, 5000L);
         boolean flag = this.D.playVideo(str1, this.s.getUniqueKey(), this.videoFrameLayout.getWidth(), this.videoFrameLayout.getHeight(), null, this.s.getAppPackage(), startPosition, this.P);
         if (flag && !isResume) {
            EventReporter.reportEventWithParams(this.e, this.s, decodeText("").intern(), m);
            this.onVideoStarted();
            this.aZ = (int) (System.currentTimeMillis() / 1000);
         }
         return flag;
      }
   }
   @Override
   public void onMuteChanged(boolean isMute) {
      if (this.P != isMute) {
         if (this.c != null) {
            this.c.toggleSound();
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
      if (expressView == null || this.s == null) {
         return;
      }
      this.downloadController = this.createDownloadController(nativeExpressAdInfo);
      if(downloadController != null){
         downloadController.resume();
         if(expressView.getContext() != null && expressView.getContext() instanceof Activity){
            downloadController.setActivity((Activity) expressView.getContext());
         }
      }
      EventReporter.reportAd(nativeExpressAdInfo);
      EmptyView childView = findEmptyView(expressView);
      if (childView == null) {
         childView = new EmptyView(this.e, expressView);
         expressView.addView(childView);
      }
      if(downloadController != null){
         downloadController.bindView(childView);
      }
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

      ExpressClickListener bytedExpressClickListener = new ExpressClickListener(this.e, nativeExpressAdInfo, this.expressTag,
              AppUtils.getAdTypeByTag(this.expressTag)) {
         @Override
         public void handleClick(View view, int x1, int y1, int x2, int y2) {
            super.handleClick(view, x1, y1, x2, y2);
            TTRewardExpressVideoActivity.this.a(view, x1, y1, x2, y2);
         }
      };
      bytedExpressClickListener.setExpressView(expressView);
      bytedExpressClickListener.setDownloadController(downloadController);
      String mapKey = decodeText("").intern();
      if (!TextUtils.isEmpty(this.af)) {
         Map<String, Object> extraMap = new HashMap<String, Object>();
         extraMap.put(mapKey, this.af);
         bytedExpressClickListener.setExtraParams(extraMap);
      }
      this.expressView.setClickListener(bytedExpressClickListener);

      NativeExpressAdView bytedExpressCreativeListener = new NativeExpressAdView(this.e, nativeExpressAdInfo, this.expressTag,
              AppUtils.getAdTypeByTag(this.expressTag)) {
         @Override
         public void handleClick(View view, int x1, int y1, int x2, int y2) {
            super.handleClick(view, x1, y1, x2, y2);
            TTRewardExpressVideoActivity.this.a(view, x1, y1, x2, y2);
         }
      };
      bytedExpressCreativeListener.setExpressView(expressView);
      if (!TextUtils.isEmpty(this.af)) {
         Map<String, Object> extraMap = new HashMap<String, Object>();
         extraMap.put(mapKey, this.af);
         bytedExpressCreativeListener.setExtraParams(extraMap);
      }
      bytedExpressCreativeListener.setDownloadController(this.downloadController);
      this.expressView.setClickCreativeListener(bytedExpressCreativeListener);
      childView.setNeedCheckingShow(false);
      bindDownloadListener(downloadController, this.expressView);
   }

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
         return DownloadUtils.createController(this.e, materialMeta, this.expressTag);
      }
      return null;
   }

   private void bindDownloadListener(DownloadController downloadController, NativeExpressView expressAdView) {
      if (downloadController == null || expressAdView == null) {
         return;
      }
      AdMaterial meta = this.s;
      final String uniqueKey = meta != null ? meta.getUniqueKey() : "";
      downloadController.setDownloadListener(new TTAppDownloadListener() {

         @Override
         public void onIdle() {
            DownloadReporter.report(uniqueKey, 1, 0);
            c(decodeDownloadText("").intern());
         }

         @Override
         public void onDownloadActive(long total, long current, String fileName, String appName) {
            if (total > 0) {
               int v = (int) (current * 100 / total);
               DownloadReporter.report(uniqueKey, 3, v);
               c(decodeDownloadText("").intern() + v + decodeDownloadText("").intern());
            }
         }

         @Override
         public void onDownloadPaused(long total, long current, String fileName, String appName) {
            c(decodeDownloadText("").intern());
            if (total > 0) {
               int v = (int) (current * 100 / total);
               DownloadReporter.report(uniqueKey, 2, v);
            }
         }

         @Override
         public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            c(decodeDownloadText("").intern());
            DownloadReporter.report(uniqueKey, 5, 100);
         }

         @Override
         public void onDownloadFailed(long total, long current, String fileName, String appName) {
            c(decodeDownloadText("").intern());
            if (total > 0) {
               int v = (int) (current * 100 / total);
               DownloadReporter.report(uniqueKey, 4, v);
            }
         }

         @Override
         public void onInstalled(String fileName, String appName) {
            c(decodeDownloadText("").intern());
            DownloadReporter.report(uniqueKey, 6, 100);
         }
      });
   }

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
