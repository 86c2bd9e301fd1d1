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
import com.bytedance.sdk.openadsdk.cache.d_2;
import com.bytedance.sdk.openadsdk.component.reward.f_2;
import com.bytedance.sdk.openadsdk.component.reward.view.FullRewardExpressView;
import com.bytedance.sdk.openadsdk.core.EmptyView;
import com.bytedance.sdk.openadsdk.core.config.l_2;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.e_2;
import com.bytedance.sdk.openadsdk.core.nativeexpress.g_2;
import com.bytedance.sdk.openadsdk.core.p_2;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.c_2;
import com.bytedance.sdk.openadsdk.downloadnew.a_2;
import com.bytedance.sdk.openadsdk.multipro.b_2;
import com.bytedance.sdk.openadsdk.utils.aj;
import com.bytedance.sdk.openadsdk.utils.ak;
import com.bytedance.sdk.openadsdk.utils.u;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TTRewardExpressVideoActivity extends TTRewardVideoActivity implements TTNativeExpressAd.ExpressAdInteractionListener, g_2 {
   public FullRewardExpressView expressView ;
   public String expressTag = decodeText("").intern();
   public Handler mainHandler;

   public com.bytedance.sdk.openadsdk.downloadnew.core.a downloadController;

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
      size[0] = ak.b(getApplicationContext(), rootView.getWidth());
      size[1] = ak.b(getApplicationContext(), rootView.getHeight());
      if (size[0] < 10 || size[1] < 10) {
         u.b(decodeText("").intern(),decodeText("").intern());
         size = TTBaseVideoActivity.a(s, TTRewardExpressVideoActivity.this, aK);
      }
      addExpressView(size);

   }

   private void addExpressView (float[] size){
      int id = aj.d(s.ai());
      AdSlot adSlot = new AdSlot.Builder().setCodeId(String.valueOf(id))
              .setExpressViewAcceptedSize(size[0], size[1]).build();

      expressView = new FullRewardExpressView(this, s, adSlot, expressTag);
      expressView.setExpressVideoListenerProxy(this);
      expressView.setExpressInteractionListener(this);
      bindExpressView(expressView, s);

      videoFrameLayout = expressView.getVideoFrameLayout();
      o.addView(expressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      expressView.h();
      if (!this.expressView.m()) {
         setControlsVisible(false);
      }

      expressView.i();
   }

   private void setControlsVisible(boolean visible) {
      if (c != null) {
         if (s.D()) {
            if (!U.get()) {
               c.setShowSound(visible);
               if (s.aA()) {
                  c.setShowDislike(visible);
               } else {
                  c.setShowDislike(false);
               }
            }
         } else {
            if (!U.get()) {
               c.setShowSkip(visible);
               c.setShowSound(visible);
               if (s.aA()) {
                  c.setShowDislike(visible);
               } else {
                  c.setShowDislike(false);
               }
            }
         }
      }
      if (visible) {
         ak.a(d, 0);
         ak.a(aw, 0);
      } else {
         ak.a(d, 4);
         ak.a(aw, 8);
      }
   }

   @Override
   public void N() {
      if (this.s == null) {
         this.finish();
         return;
      }

      this.aG = false;
      super.N();
   }

   @Override
   public void O() {
      if (this.c != null) {
         this.c.a();
      }
   }

   @Override
   public long P() {
      String tmpTag = decodeText("").intern() + this.videoPosition;
      u.f(decodeText("").intern(), tmpTag);
      return this.videoPosition;
   }
   @Override
   public int Q() {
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
   public void R() {
      this.L();
   }
   @Override
   public void S() {
      super.S();
      if (this.expressView != null) {
         this.expressView.g();
      }

   }

   @Override
   public void d(int state) {
      switch(state) {
         case 1:
            if (!this.u() && !this.v()) {
               this.a(0L, false);
            }
            break;
         case 2:
            try {
               if (this.u()) {
                  this.D.h();
               }
            } catch (Throwable e) {
               String tmpTag = decodeText("").intern();
               u.f(tmpTag, decodeText("").intern() + e.getMessage());
            }
            break;
         case 3:
            try {
               if (this.v()) {
                  this.D.k();
               }
            } catch (Throwable e) {
               String tmpTag = decodeText("").intern();
               u.f(tmpTag, decodeText("").intern() + e.getMessage());
            }
            break;
         case 4:
            if (this.D != null) {
               this.D.l();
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
      if (l_2.d(this.s)){
         aG = true;
         T = aj.d(s.ai());
         h();
         t();
      } else {
         d(true);
      }

   }
   @Override
   public void onDestroy() {
      if(expressView != null){
         expressView.k();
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
      if (s.i() == 1 && s.C()) {
         return;
      }
      if (this.expressView.m()) {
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
      ak.a(this);
      if(expressView != null){
         expressView.i();
      }
   }

   @Override
   public boolean a(long startPosition, boolean isResume) {
      this.videoFrameLayout = expressView.getVideoFrameLayout();
      if (this.D == null) {
         this.D = new f_2(this.e, this.videoFrameLayout, this.s);
      }
      Map<String,Object> m = new HashMap<String,Object>();
      Integer v = this.expressView.m()?1:0;
      m.put(decodeText("").intern(),v);
      if (!TextUtils.isEmpty(af)) {
         String str = af;
         m.put(decodeText("").intern(),str);
      }
      this.D.a(m);
      this.D.a(new c_2.a() {
         @Override
         public void a(long totalPlayTime, int percent) {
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
         public void b(long totalPlayTime, int percent) {
            if (TTRewardExpressVideoActivity.this.I != null) {
               TTRewardExpressVideoActivity.this.I.removeMessages(300);
            }

            if (b_2.b()) {
               TTRewardExpressVideoActivity.this.e(decodeCallbackText("").intern());
            } else if (TTRewardExpressVideoActivity.this.bb != null) {
               TTRewardExpressVideoActivity.this.bb.onVideoError();
            }

            if (TTRewardExpressVideoActivity.this.u()) {
               TTRewardExpressVideoActivity.this.e(true);
            } else {
               TTRewardExpressVideoActivity.this.M();
               if (TTRewardExpressVideoActivity.this.D != null) {
                  TTRewardExpressVideoActivity.this.D.m();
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
         public void a() {
            if (TTRewardExpressVideoActivity.this.I != null) {
               TTRewardExpressVideoActivity.this.I.removeMessages(300);
               TTRewardExpressVideoActivity.this.M();
            }
            t();
            Map<String,Object> lm = new HashMap<String,Object>();
            lm.put(decodeCallbackText("").intern(),0);
            TTRewardExpressVideoActivity.this.a(decodeCallbackText("").intern(),lm);
            if (TTRewardExpressVideoActivity.this.D != null) {
               TTRewardExpressVideoActivity.this.D.m();
            }
         }

         @Override
         public void a(long position, long duration) {
            if (TTRewardExpressVideoActivity.this.I != null) {
               TTRewardExpressVideoActivity.this.I.removeMessages(300);
               TTRewardExpressVideoActivity.this.M();
            }
            videoPosition = position;
            TTRewardExpressVideoActivity.this.a(position, duration);
            TTRewardExpressVideoActivity.this.Q = (int) ((double) TTRewardExpressVideoActivity.this.K() - position / 1000L);
            int i = (int) (position / 1000L);
            if (TTRewardExpressVideoActivity.this.Q >= 0 && c != null) {
               c.a(String.valueOf(TTRewardExpressVideoActivity.this.Q), null);
            }

            if (TTRewardExpressVideoActivity.this.S != -1 && i == TTRewardExpressVideoActivity.this.S && !TTRewardExpressVideoActivity.this.bc.get()) {
               TTRewardExpressVideoActivity.this.d.setVisibility(0);
               TTRewardExpressVideoActivity.this.bc.set(true);
               TTRewardExpressVideoActivity.this.q();
            }
            int g = p_2.h().g(String.valueOf(TTRewardExpressVideoActivity.this.T));
            boolean hasSkipButton = TTRewardExpressVideoActivity.this.expressView.m() && g != -1 && g >= 0;
            if (hasSkipButton && i >= g) {
               if (!W.getAndSet(true) && c != null) {
                  c.setShowSkip(true);
               }

               if (c != null) {
                  c.a(null, decodeCallbackText("").intern());
                  c.setSkipEnable(true);
               }
            }

            if (TTRewardExpressVideoActivity.this.Q <= 0) {
               t();
            }

            if (TTRewardExpressVideoActivity.this.aa_2.get()) {
               if (TTRewardExpressVideoActivity.this.D != null && TTRewardExpressVideoActivity.this.D.u() != null && TTRewardExpressVideoActivity.this.D.u().g()) {
                  TTRewardExpressVideoActivity.this.D.h();
               }
            }
         }
      });
      String str1 = this.s.Q() != null ? this.s.Q().i() : null;

      if (this.x_2 != null) {
         File file1 = new File(this.x_2);
         if (file1.exists() && file1.length() > 0) {
            str1 = this.x_2;
            z = true;
         }
      }

      String tmpTag = decodeText("").intern() + str1;
      u.f(decodeText("").intern(), tmpTag);
      if (this.D == null) {
         return false;
      } else {
         Message msg = new Message();
         msg.what = 300;
         msg.arg1 = 1;
         this.I.sendMessageDelayed(msg, 5000L);
         boolean flag = this.D.a(str1, this.s.af(), this.videoFrameLayout.getWidth(), this.videoFrameLayout.getHeight(), null, this.s.ai(), startPosition, this.P);
         if (flag && !isResume) {
            d_2.a(this.e, this.s, decodeText("").intern(), m);
            this.S();
            this.aZ = (int) (System.currentTimeMillis() / 1000);
         }
         return flag;
      }
   }
   @Override
   public void f(boolean isMute) {
      if (this.P != isMute) {
         if (this.c != null) {
            this.c.b();
         }
      }
   }
   @Override
   public void b(String msg) {
   }

   /**
    * 为定制模板View绑定对应的下载、跳转事件
    *
    * @param expressView         定制模板view
    * @param nativeExpressAdInfo material
    */
   public void bindExpressView(@NonNull NativeExpressView expressView, @NonNull l_2 nativeExpressAdInfo) {
      if (expressView == null || this.s == null) {
         return;
      }
      this.downloadController = this.createDownloadController(nativeExpressAdInfo);
      if(downloadController != null){
         downloadController.b();
         if(expressView.getContext() != null && expressView.getContext() instanceof Activity){
            downloadController.a((Activity) expressView.getContext());
         }
      }
      d_2.a(nativeExpressAdInfo);
      EmptyView childView = findEmptyView(expressView);
      if (childView == null) {
         childView = new EmptyView(this.e, expressView);
         expressView.addView(childView);
      }
      if(downloadController != null){
         downloadController.a(childView);
      }
      childView.setCallback(new EmptyView.a() {
         @Override
         public void a(boolean visible) {
            if (downloadController != null) {
               if (visible) {
                  if(downloadController != null){
                     downloadController.b();
                  }
               } else {
                  if(downloadController != null){
                     downloadController.c();
                  }
               }
            }
         }

         @Override
         public void b() {
            if (downloadController != null) {
               downloadController.d();
            }
         }

         @Override
         public void a() {
            if (downloadController != null) {
               downloadController.a();
            }
         }

         @Override
         public void a(View view) {
         }
      });

      e_2 bytedExpressClickListener = new e_2(this.e, nativeExpressAdInfo, this.expressTag,
              aj.a(this.expressTag)) {
         @Override
         public void a(View view, int x1, int y1, int x2, int y2) {
            super.a(view, x1, y1, x2, y2);
            TTRewardExpressVideoActivity.this.a(view, x1, y1, x2, y2);
         }
      };
      bytedExpressClickListener.a(expressView);
      bytedExpressClickListener.a(downloadController);
      String mapKey = decodeText("").intern();
      if (!TextUtils.isEmpty(this.af)) {
         Map<String, Object> extraMap = new HashMap<String, Object>();
         extraMap.put(mapKey, this.af);
         bytedExpressClickListener.a(extraMap);
      }
      this.expressView.setClickListener(bytedExpressClickListener);

      com.bytedance.sdk.openadsdk.core.nativeexpress.d_2 bytedExpressCreativeListener = new com.bytedance.sdk.openadsdk.core.nativeexpress.d_2(this.e, nativeExpressAdInfo, this.expressTag,
              aj.a(this.expressTag)) {
         @Override
         public void a(View view, int x1, int y1, int x2, int y2) {
            super.a(view, x1, y1, x2, y2);
            TTRewardExpressVideoActivity.this.a(view, x1, y1, x2, y2);
         }
      };
      bytedExpressCreativeListener.a(expressView);
      if (!TextUtils.isEmpty(this.af)) {
         Map<String, Object> extraMap = new HashMap<String, Object>();
         extraMap.put(mapKey, this.af);
         bytedExpressCreativeListener.a(extraMap);
      }
      bytedExpressCreativeListener.a(this.downloadController);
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

   // 创建下载控制器，仅当 S() 返回 4 时创建
   private com.bytedance.sdk.openadsdk.downloadnew.core.a createDownloadController(l_2 materialMeta) {
      if (materialMeta.S() == 4) {
         return a_2.a(this.e, materialMeta, this.expressTag);
      }
      return null;
   }

   private void bindDownloadListener(com.bytedance.sdk.openadsdk.downloadnew.core.a downloadController, NativeExpressView expressAdView) {
      if (downloadController == null || expressAdView == null) {
         return;
      }
      l_2 meta = this.s;
      final String uniqueKey = meta != null ? meta.af() : "";
      downloadController.a(new TTAppDownloadListener() {

         @Override
         public void onIdle() {
            com.bytedance.sdk.openadsdk.d.a.a_2.a(uniqueKey, 1, 0);
            c(decodeDownloadText("").intern());
         }

         @Override
         public void onDownloadActive(long total, long current, String fileName, String appName) {
            if (total > 0) {
               int v = (int) (current * 100 / total);
               com.bytedance.sdk.openadsdk.d.a.a_2.a(uniqueKey, 3, v);
               c(decodeDownloadText("").intern() + v + decodeDownloadText("").intern());
            }
         }

         @Override
         public void onDownloadPaused(long total, long current, String fileName, String appName) {
            c(decodeDownloadText("").intern());
            if (total > 0) {
               int v = (int) (current * 100 / total);
               com.bytedance.sdk.openadsdk.d.a.a_2.a(uniqueKey, 2, v);
            }
         }

         @Override
         public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            c(decodeDownloadText("").intern());
            com.bytedance.sdk.openadsdk.d.a.a_2.a(uniqueKey, 5, 100);
         }

         @Override
         public void onDownloadFailed(long total, long current, String fileName, String appName) {
            c(decodeDownloadText("").intern());
            if (total > 0) {
               int v = (int) (current * 100 / total);
               com.bytedance.sdk.openadsdk.d.a.a_2.a(uniqueKey, 4, v);
            }
         }

         @Override
         public void onInstalled(String fileName, String appName) {
            c(decodeDownloadText("").intern());
            com.bytedance.sdk.openadsdk.d.a.a_2.a(uniqueKey, 6, 100);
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
