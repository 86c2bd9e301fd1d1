/*
 * Wraps a native express ad view so it can be shown as a popup dialog over an Activity. The
 * constructor builds the view through the overridable createExpressView, then setupExpressView
 * wires a backup-view callback, a download controller for slot type 4 only, and an EmptyView whose
 * visibility and attach callbacks drive that controller and send the show report.
 * showInteractionExpressAd must run on the main thread; it builds one ExpressDialog lazily, and
 * that dialog's view callback puts the express view into its content frame and installs click
 * handling. Dismissing the dialog releases the download controller and notifies the
 * AdInteractionListener.
 */
package com.bytedance.sdk.openadsdk.core.interaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity;
import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.core.EmptyView;
import com.bytedance.sdk.openadsdk.core.ExpressDialog;
import com.bytedance.sdk.openadsdk.core.click.BaseClickHandler;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BackupListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BaseExpressAd;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressClickListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressAdView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.dislike.ExpressDislikeDialog;
import com.bytedance.sdk.openadsdk.downloadnew.DownloadUtils;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressInteractionAd extends BaseExpressAd {

    /**
     * Used for the empty view, the download controller, both click handlers and the event reports;
     * it may not be an Activity, so Activity-only steps check the view's context instead.
     */
    public final Context context;
    /**
     * This field and the close button below stay null until the dialog reports its views created,
     * so click handlers are installed only after that point.
     */
    public FrameLayout frameLayout;
    public ImageView imageView;
    /**
     * Assigned in the constructor by createExpressView; many methods dereference it without a null
     * check, so it must be set by the time they run.
     */
    public NativeExpressView expressView;
    public ExpressDislikeDialog dislikeDialog;
    /**
     * Created on the first show and reused afterwards, so its dismiss listener and setup callback
     * are attached only once.
     */
    public Dialog dialog;
    /**
     * Non-null only after the express view asked for a backup and binding succeeded; it is handed
     * the dialog on each show.
     */
    public BackupExpressAd backupAd;
    /**
     * Non-null only when the material's slot type is 4; every use below checks for null first.
     */
    public DownloadController downloadController;
    /**
     * Receives onAdDismiss when the dialog closes; only the AdInteractionListener overload of
     * setExpressInteractionListener sets it.
     */
    public TTNativeExpressAd.AdInteractionListener adInteractionListener;
    public TTNativeExpressAd.ExpressAdInteractionListener expressInteractionListener;
    public TTAppDownloadListener downloadListener;
    public AdMaterial materialMeta;
    /**
     * Passed to the express view, download controller, click handlers and event reports; field
     * initialisers run before the constructor body, so it is ready when createExpressView is
     * called.
     */
    private String tag = decode("").intern();

    /**
     * Order matters: the express view must exist before setupExpressView registers callbacks on
     * it. Because createExpressView is overridable, a subclass version runs here before that
     * subclass's own fields are initialised.
     */
    public ExpressInteractionAd(Context context, AdMaterial adMaterial, AdSlot adSlot) {
        this.context = context;
        this.materialMeta = adMaterial;
        createExpressView(context, adMaterial, adSlot, tag);
        setupExpressView(expressView, this.materialMeta);
    }

    @Override
    public void destroy() {
        // Teardown is delegated to the express view; nothing happens if it was never created.
        if (expressView != null) {
            expressView.destroy();
        }
    }

    @Override
    public View getExpressAdView() {
        return expressView;
    }

    @Override
    public List<FilterWord> getFilterWords() {
        // These getters return a sentinel, null or -1, when no material is held instead of
        // throwing.
        return materialMeta == null ? null : materialMeta.getFilterWords();
    }

    @Override
    public int getImageMode() {
        return materialMeta == null ? -1 : materialMeta.getImageMode();
    }

    @Override
    public int getInteractionType() {
        // The material's slot type is reported as the interaction type; type 4 is also the one
        // that gets a download controller.
        return materialMeta == null ? -1 : materialMeta.getSlotType();
    }


    @Override
    public Map<java.lang.String, java.lang.Object> getMediaExtraInfo() {
        return materialMeta != null ? materialMeta.getExtraParams() : null;
    }

    /**
     * 渲染交互类广告
     */
    @Override
    public void render() {
        // Delegates to the express view built in the constructor, with no null check.
        expressView.render();
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback) {
        // A null callback or activity is ignored, leaving any earlier dislike setup in place.
        if (dislikeInteractionCallback == null || activity == null) {
            return;
        }
        setupDislike(activity, dislikeInteractionCallback);
    }

    @Override
    public void setDislikeDialog(TTDislikeDialogAbstract dislikeDialog) {
        // A null dialog is only logged; otherwise the custom dialog receives the material before
        // it is attached to the view as the outer dislike.
        if (dislikeDialog == null) {
            Logger.log(decode("").intern());
            return;
        }
        dislikeDialog.setMaterialMeta(materialMeta);
        if (expressView != null) {
            expressView.setOuterDislike(dislikeDialog);
        }
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setExpressInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener expressInteractionListener) {
        this.expressInteractionListener = expressInteractionListener;
        // The stored listener receives onAdShow from the empty view; this overload leaves
        // adInteractionListener unchanged, so it gets no onAdDismiss.
        expressView.setExpressInteractionListener(expressInteractionListener);
    }

    @Override
    public void showInteractionExpressAd(@NonNull Activity activity) {
        // Nothing is shown for a missing or finishing Activity, because the dialog would be
        // attached to it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Off the main thread this logs and returns without showing anything.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Logger.log(decode("").intern());
            return;
        }
        showDialog(activity);
    }

    private void hideDialog() {
        // Dismissing fires the listener set in showDialog, which releases the download controller
        // and sends onAdDismiss.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void createExpressView(@NonNull Context context, AdMaterial meta, AdSlot adSlot, String tag) {
        // The base version passes this.tag and ignores the tag parameter; the video subclass
        // overrides this to build a video view.
        expressView = new NativeExpressView(context, meta, adSlot, this.tag);
    }

    /**
     * 设置 dislike
     */
    private void setupDislike(Activity activity, TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback) {
        // The dislike dialog is built once with the first activity passed; later calls only
        // replace its callback and attach it to the view again.
        if (dislikeDialog == null) {
            dislikeDialog = new ExpressDislikeDialog(activity, materialMeta);
            dislikeDialog.setIsInteractionAd();
        }

        dislikeDialog.setDislikeInteractionCallback(dislikeInteractionCallback);
        if (expressView != null) {
            expressView.setDislike(dislikeDialog);
        }
    }

    @Override
    public void setExpressInteractionListener(TTNativeExpressAd.AdInteractionListener listener) {
        // The same object is stored in both listener fields, so it receives onAdShow from the
        // empty view and onAdDismiss from the dialog.
        this.adInteractionListener = listener;
        this.expressInteractionListener = listener;
        expressView.setExpressInteractionListener(listener);
    }

    private DownloadController createDownloadController(AdMaterial materialMeta) {
        // Only slot type 4 gets a controller; for any other type this returns null and all
        // download wiring below is skipped.
        if (materialMeta.getSlotType() == 4) {
            return DownloadUtils.createController(context, materialMeta, tag);
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupExpressView(@NonNull NativeExpressView nativeExpressView, @NonNull final AdMaterial materialMeta) {
        this.materialMeta = materialMeta;
        // 设置兜底视图的回调
        expressView.setBackupListener(new BackupListener() {
            @Override
            public boolean onBackup(NativeExpressView nativeExpressView, int i) {
                // Runs when the express view falls back to a backup: it prepares the view, builds
                // a BackupExpressAd on the view's context and binds the material, view and
                // controller. downloadController is read when the callback runs, after it has been
                // assigned below. Any exception yields false, meaning no backup is available.
                try {
                    ExpressInteractionAd.this.expressView.prepareBackup();
                    ExpressInteractionAd.this.backupAd = new BackupExpressAd(nativeExpressView.getContext());
                    ExpressInteractionAd.this.backupAd.bindData(ExpressInteractionAd.this.materialMeta, ExpressInteractionAd.this.expressView, ExpressInteractionAd.this.downloadController);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // The controller is resumed at once and receives an Activity only when the view's context
        // is an Activity instance.
        downloadController = createDownloadController(materialMeta);
        if (downloadController != null) {
            downloadController.resume();

            if (nativeExpressView.getContext() != null) {
                if (nativeExpressView.getContext() instanceof Activity) {
                    downloadController.setActivity((Activity) nativeExpressView.getContext());
                }
            }
        }
        // Reported once here during setup, whether or not the ad is ever shown.
        EventReporter.reportAd(materialMeta);
        // An EmptyView already among the express view's children is reused, otherwise a new one is
        // added; its callbacks below follow the view's visibility, attachment and showing.
        EmptyView emptyView = findEmptyView(nativeExpressView);
        if (emptyView == null) {
            emptyView = new EmptyView(context, nativeExpressView);
            nativeExpressView.addView(emptyView);
        }
        if (downloadController != null) {
            downloadController.bindView(emptyView);
        }
        final EmptyView emptyView2 = emptyView;
        emptyView2.setCallback(new EmptyView.Callback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Becoming visible resumes the download controller and becoming hidden pauses it;
                // with no controller only the log is written.
                Logger.log(decodeViewString("").intern(), decodeViewString("").intern() + visible);
                if (downloadController != null) {
                    if (visible) {
                        if (downloadController != null) {
                            downloadController.resume();
                        }
                        return;
                    }
                    if (downloadController != null) {
                        downloadController.pause();
                    }
                }
            }

            @Override
            public void onDetached() {
                // Detaching releases the controller and attaching calls attach on it; both do
                // nothing without a controller.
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
                // Sends a show event whose extra value is 1 or 0 from the view's show-report flag,
                // tells the express listener with the slot type, sets the inherited shown flag,
                // then runs the view's own shown hooks.
                Logger.log(decodeViewString("").intern(), decodeViewString("").intern());
                Map<String, Object> map = new HashMap<>();
                map.put(decodeViewString("").intern(), expressView.getShowReportFlag() ? 1 : 0);
                EventReporter.reportEventWithParams(context, materialMeta, tag, map);
                if (expressInteractionListener != null) {
                    expressInteractionListener.onAdShow(view, materialMeta.getSlotType());
                }
                shown.getAndSet(true);
                if (expressView != null) {
                    expressView.onAdShown();
                    expressView.afterAdShown();
                }
            }

            /** 解码混淆字符串 */
            private static String decodeViewString(String s) {
                // Builds a new string char by char: in each group of four, positions 0, 1 and 2
                // are XORed with their own constant and position 3 is bit-inverted, each result
                // cast back to a 16-bit char.
                StringBuilder builder = new StringBuilder();
                char[] cs = s.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (cs[i] ^ 0x3e00b));
                            break;
                        case 1:
                            builder.append((char) (cs[i] ^ 0x58553866));
                            break;
                        case 2:
                            builder.append((char) (cs[i] ^ 0x1db84701));
                            break;
                        default:
                            builder.append((char) ~cs[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        });
        // Show checking is switched on last, after the callback above is registered on the empty
        // view.
        bindDownloadListener(downloadController, expressView);
        emptyView2.setNeedCheckingShow(true);
    }

    private void bindDownloadListener(DownloadController downloadController, NativeExpressView expressView) {
        // Both a controller and a view are needed; without a controller no download progress is
        // reported.
        if (downloadController == null || expressView == null) {
            return;
        }
        String str = "";
        // The unique key falls back to an empty string when there is no material and is captured
        // once for all reports below.
        if (materialMeta != null) {
            str = materialMeta.getUniqueKey();
        }
        final String uniqueKey = str;
            downloadController.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // Each event goes first to the app's listener, then to DownloadReporter with a
                    // state code: 1 idle, 2 paused, 3 active, 4 failed, 5 finished, 6 installed.
                    if (downloadListener != null) {
                        downloadListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                    }
                    // Percent is skipped when the total is 0 or negative, avoiding division by
                    // zero; for 2,500 of 10,000 bytes, 2500*100/10000 gives 25. The product is
                    // computed in long, so large files do not overflow before dividing.
                    if (totalBytes > 0) {
                        final int percent = (int) (currBytes * 100 / totalBytes);
                        com.bytedance.sdk.openadsdk.stats.download.DownloadReporter.report(uniqueKey, 3, percent);
                    }
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                    }
                    if (totalBytes > 0) {
                        final int percent = (int) (currBytes * 100 / totalBytes);
                        com.bytedance.sdk.openadsdk.stats.download.DownloadReporter.report(uniqueKey, 4, percent);
                    }
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinished(totalBytes, fileName, appName);
                    }
                    // Finished and installed always report 100 and idle reports 0, whatever the
                    // byte counts.
                    com.bytedance.sdk.openadsdk.stats.download.DownloadReporter.report(uniqueKey, 5, 100);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                    }
                    if (totalBytes > 0) {
                        final int percent = (int) (currBytes * 100 / totalBytes);
                        com.bytedance.sdk.openadsdk.stats.download.DownloadReporter.report(uniqueKey, 2, percent);
                    }
                }

                @Override
                public void onIdle() {
                    if (downloadListener != null) {
                        downloadListener.onIdle();
                    }
                    com.bytedance.sdk.openadsdk.stats.download.DownloadReporter.report(uniqueKey, 1, 0);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    if (downloadListener != null) {
                        downloadListener.onInstalled(fileName, appName);
                    }
                    com.bytedance.sdk.openadsdk.stats.download.DownloadReporter.report(uniqueKey, 6, 100);
                }
            });
    }

    private EmptyView findEmptyView(ViewGroup viewGroup) {
        // Only direct children are checked, and the first EmptyView found is returned.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EmptyView) {
                return (EmptyView) child;
            }
        }
        return null;
    }

    /**
     * 展示交互式广告弹窗
     */
    private void showDialog(Activity activity) {
        // Setup runs only on the first call; later calls skip it, hand the backup the dialog and
        // show it again.
        if (dialog == null) {
            dialog = new ExpressDialog(activity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (downloadController != null) {
                        downloadController.release();
                    }
                    if (adInteractionListener != null) {
                        adInteractionListener.onAdDismiss();
                    }
                }
            });
            ExpressDialog dialog = (ExpressDialog) this.dialog;
            // The express view is added full size (-1 is MATCH_PARENT) into the content frame, and
            // click listeners are installed only afterwards because they need the close button
            // captured here.
            dialog.setup(true, new ExpressDialog.Callback() {
                @Override
                public void onViewsCreated(ImageView dislike, ImageView close, FrameLayout content) {
                    ExpressInteractionAd.this.imageView = close;
                    ExpressInteractionAd.this.frameLayout = content;
                    frameLayout.addView(expressView, new FrameLayout.LayoutParams(-1, -1));
                    setupClickListeners();
                }

                @Override
                public void onDislikeClick(View view) {
                    // Uses the dislike dialog from setDislikeCallback when one exists, otherwise
                    // opens the dislike screen through the delegate activity.
                    if (dislikeDialog != null) {
                        dislikeDialog.showDislikeDialog();
                    } else {
                        TTDelegateActivity.showDislike(materialMeta);
                    }
                }

                @Override
                public void onCloseClick(View view) {
                    // Closing hides the dialog, which fires the dismiss listener, then reports a
                    // label event and logs.
                    hideDialog();
                    EventReporter.reportDefaultLabel(context, materialMeta, decodeDialogString("").intern());
                    Logger.log(decodeDialogString("").intern(), decodeDialogString("").intern());
                }

                /** 解码混淆字符串 */
                private static String decodeDialogString(String s) {
                    // Uses the same four-position scheme as the other string helper, with its own
                    // XOR constants.
                    StringBuilder builder = new StringBuilder();
                    char[] cs = s.toCharArray();
                    for (int i = 0; i < cs.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (cs[i] ^ 0x477fe));
                                break;
                            case 1:
                                builder.append((char) (cs[i] ^ 0x588d1e49));
                                break;
                            case 2:
                                builder.append((char) (cs[i] ^ 0xebfbb4e2));
                                break;
                            default:
                                builder.append((char) ~cs[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
        }
        // The backup is given the dialog on every show, since it may be created after the dialog
        // was built.
        if (backupAd != null) {
            backupAd.setDialog(dialog);
        }
        // Prevents calling show again on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void setupClickListeners() {

        // Both handlers get the same view, close button, download controller and this ad, with the
        // same trailing argument 3; the first is the view's click listener, the second its
        // creative-click listener.
        ExpressClickListener expressClickListener = new ExpressClickListener(context, materialMeta, tag, 3);
        expressClickListener.setExpressView(expressView);
        expressClickListener.setCloseView(imageView);
        expressClickListener.setDownloadController(downloadController);
        expressClickListener.setExpressAd(this);

        expressView.setClickListener(expressClickListener);

        NativeExpressAdView nativeExpressAdView = new NativeExpressAdView(context, materialMeta, tag, 3);
        nativeExpressAdView.setExpressView(expressView);
        nativeExpressAdView.setCloseView(imageView);
        nativeExpressAdView.setExpressAd(this);
        nativeExpressAdView.setDownloadController(downloadController);
        nativeExpressAdView.setClickCallback(new BaseClickHandler.ClickListener() {
            @Override
            public void onClick(View view, int clickType) {
                // Click types 2, 3 and 5 dismiss the popup; any other type leaves it open.
                if (clickType == 2 || clickType == 3 || clickType == 5) {
                    hideDialog();
                }
            }
        });
        expressView.setClickCreativeListener(nativeExpressAdView);
    }

    /** 解码混淆字符串 */
    private static String decode(String s) {
        // Applies the same per-position transform as the other helpers with its own constants; it
        // supplies the tag and log messages.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x44b61));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x587e8326));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xb74f2d03));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
