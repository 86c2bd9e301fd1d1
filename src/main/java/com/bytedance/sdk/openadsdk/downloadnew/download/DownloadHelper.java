/*
 * Sets up an ad download manager once per process, picks a download directory, and drives ad
 * downloads through scheduled checks that end in a confirmation dialog. init builds the
 * downloader, registers an event listener and sets downloadDir, and getDownloadManager runs init
 * lazily. When a download finishes, the listener passes its url to downloadById, which rebuilds
 * the ad from stored JSON and runs downloadAd's gates. downloadAd then schedules either
 * checkAndSchedule or scheduleDownloadTask on the shared ThreadScheduler, and both paths end in
 * showPermissionDialog. A static map of keyed callbacks lets other code observe events through
 * notifyCallbacks.
 */
package com.bytedance.sdk.openadsdk.downloadnew.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.core.applist.SettingsManager;
import com.bytedance.sdk.openadsdk.core.config.AdMaterial;
import com.bytedance.sdk.openadsdk.core.config.PlacementInfo;
import com.bytedance.sdk.openadsdk.core.permission.PermissionManager;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.downloadnew.event.DownloadEventBuilder;
import com.bytedance.sdk.openadsdk.downloadnew.permission.DownloadDialogHelper;
import com.bytedance.sdk.openadsdk.downloadnew.permission.DownloadInstallListener;
import com.bytedance.sdk.openadsdk.downloadnew.permission.EventReporter;
import com.bytedance.sdk.openadsdk.downloadnew.permission.HttpDownloadConnector;
import com.bytedance.sdk.openadsdk.downloadnew.permission.PermissionHelper;
import com.bytedance.sdk.openadsdk.downloadnew.permission.RequestSender;
import com.bytedance.sdk.openadsdk.utils.AdSwitchUtils;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.DialogUtils;
import com.bytedance.sdk.openadsdk.utils.DownloadDirUtils;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.JsonFilter;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.StringUtils2;
import com.bytedance.sdk.openadsdk.utils.ThreadScheduler;
import com.ss.android.downloadlib.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.exception.DownloadError;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import ext.download.lib.api.config.model.DownloadDialogButton;
import vendor.download.sdk.api.common.DownloadManagerBuilder;
import vendor.download.sdk.api.common.config.JsonProvider;
import vendor.download.sdk.api.common.model.DownloadConfig;
import vendor.download.sdk.api.common.model.DownloadSettings;
import vendor.download.sdk.api.common.model.listener.DownloadEventListener;
import vendor.download.sdk.api.common.request.DownloadRequest;
import vendor.download.sdk.core.DownloadRegistry;
import vendor.download.sdk.core.DownloaderInit;
import vendor.download.sdk.data.store.model.DownloadInfo;
import vendor.download.sdk.downloader.base.depend.ActivityInterceptor;
import vendor.download.sdk.downloader.base.depend.JsonSupplier;
import vendor.download.sdk.downloader.service.DownloaderManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Every member is static and the private constructor prevents instances, so all state lives in
 * static fields shared by every caller.
 */
public final class DownloadHelper {

  /**
   * Set only inside init's synchronized block, to initDownloader's result; a failed setup leaves
   * it false, so the next init or getDownloadManager call tries again.
   */
  private static final AtomicBoolean initialized = new AtomicBoolean(false);
  /**
   * The static initializer fills this with the public Downloads path, and updateDownloadDir
   * replaces it only with a non-empty path. It is volatile so that a path written on one thread is
   * visible to readers such as clearDownloadCache.
   */
  public static volatile String downloadDir;
  /**
   * Application context stored by init; until init stores it, getContext falls back to
   * AppContextProvider.
   */
  private static Context appContext;

  /**
   * Mirrors the settings manager's cache-download switch. refreshSettings changes it and only then
   * recomputes downloadDir; when it is true and storage permission is missing, updateDownloadDir
   * uses a folder under the app cache directory.
   */
  private static boolean useCacheDir = true;

  /**
   * Created lazily by addDownloadCallback as a synchronized HashMap. It stays null until the first
   * add, and removeDownloadCallback and notifyCallbacks both accept that.
   */
  private static Map<Integer, DownloadController.DownloadCallback> downloadCallbacks;

  /**
   * Registered with the download manager in initDownloader. Most events are only logged;
   * completion feeds the reported url into downloadById, so that string becomes the key for the
   * DownloadRegistry lookup.
   */
  private static DownloadEventListener downloadListener = new DownloadEventListener() {
    @Override
    public void onDownloadRequested(@NonNull DownloadDialogButton dialogButton, @Nullable DownloadSettings settings,
        @Nullable DownloadConfig download) {
      Logger.debug(
          decode("").intern(),
          decode("").intern()
      );
    }

    @Override
    public void onDownloadCompleted(@Nullable DownloadTask task, String url) {
      Logger.debug(
          decode("").intern(),
          decode("").intern()
      );
      // Restarts the ad flow for the finished item; resumeDownload returns quietly if the registry
      // has no matching entry.
      DownloadHelper.downloadById(url);
    }

    @Override
    public void onDownloadPaused(@NonNull DownloadTask task, String url) {
      Logger.debug(
          decode("").intern(),
          decode("").intern()
      );
    }

    @Override
    public void onDownloadFailed(@NonNull DownloadTask task, DownloadError error, String url) {
      Logger.debug(
          decode("").intern(),
          decode("").intern()
      );
    }

    @Override
    public void onDownloadStarted(@NonNull DownloadTask task) {
      Logger.debug(
          decode("").intern(),
          decode("").intern()
      );
    }

    // Rebuilds a string constant char by char, XORing with a mask picked by index mod 4 and
    // bitwise-inverting every fourth char. The char cast keeps only the low 16 bits, so 0x49092
    // acts as 0x9092. decode calls inside this listener resolve to this copy, not to the outer
    // method.
    private static String decode(String s) {
      StringBuilder builder = new StringBuilder();
      char[] cs = s.toCharArray();
      for (int i = 0; i < cs.length; i++) {
        switch (i % 4) {
          case 0:
            builder.append((char) (cs[i] ^ 0x49092));
            break;
          case 1:
            builder.append((char) (cs[i] ^ 0x5890327e));
            break;
          case 2:
            builder.append((char) (cs[i] ^ 0xef66471f));
            break;
          default:
            builder.append((char) ~cs[i]);
            break;
        }
      }
      return builder.toString();
    }
  };

  private DownloadHelper() {
  }

  static {
    // Fills downloadDir before init runs; any exception is swallowed and leaves the field null
    // until updateDownloadDir sets it.
    try {
      downloadDir = Environment.getExternalStoragePublicDirectory(
          Environment.DIRECTORY_DOWNLOADS
      ).getPath();
    } catch (Throwable ignored) {
    }
  }


  /**
   * Public entry for the delayed path. startTime is the wall-clock time recorded when the task was
   * scheduled, and scheduleDelayedDownload compares it with the ad's delay.
   */
  public static void downloadAfterDelay(
      final AdMaterial info,
      final long startTime,
      final ThreadScheduler scheduler,
      final String adId) {
    scheduleDelayedDownload(info, startTime, scheduler, adId);
  }


  /**
   * Rebuilds an AdMaterial from what DownloadRegistry stored for adId and hands it to downloadAd.
   * Each step returns silently on a missing piece: JsonFilter refusing, an empty id, no registry
   * entry, no extra JSON, no nested event object, a null builder, or a builder without ad info.
   */
  private static void resumeDownload(String adId) {

    // Checked first, so nothing is looked up while the filter disallows it; only a debug line is
    // written.
    if (!JsonFilter.isAllowed()) {
      Logger.debug(
          decode("").intern(),
          decode("").intern()
      );
      return;
    }

    if (TextUtils.isEmpty(adId)) {
      return;
    }

    DownloadInfo downloadInfo = DownloadRegistry.getInstance().getDownloadInfo(adId);

    if (downloadInfo == null) {
      return;
    }

    JSONObject extra = downloadInfo.getExtra();

    if (extra == null) {
      return;
    }

    // The ad data sits in a nested object under a fixed key inside the stored extra; optJSONObject
    // gives null when that key is absent or holds no object.
    JSONObject eventData = extra.optJSONObject(decode("").intern());

    if (eventData == null) {
      return;
    }

    DownloadEventBuilder builder = DownloadEventBuilder.fromJson(eventData);
    if (builder == null) {
      return;
    }

    AdMaterial info = builder.adInfo;

    if (info == null) {
      return;
    }

    downloadAd(adId, info);
  }

  /**
   * Only logs: when AppUtils reports a pending download for adId, it writes a debug line with the
   * id appended. It neither requests a permission nor shows UI.
   */
  private static void checkPermissionAndToast(AdMaterial info, String adId) {
    if (info == null) {
      return;
    }

    Context context = getContext();
    if (AppUtils.isDownloadPending(context, adId)) {
      String msg = decode("").intern() + adId;
      Logger.debug(
          decode("").intern(),
          msg
      );
    }
  }

  /**
   * Initialises lazily with the provider's context, so callers need not call init first. The
   * manager is returned even if initDownloader failed, because getInstance runs either way.
   */
  public static DownloadManager getDownloadManager() {

    if (!initialized.get()) {
      init(AppContextProvider.getContext());
    }

    Context context = getContext();
    return DownloadManager.getInstance(context);
  }

  /**
   * Clears the manager's downloads, then deletes downloadDir recursively. getDownloadManager may
   * run init first, and init recomputes downloadDir before the deletion; an empty path skips the
   * deletion.
   */
  public static void clearDownloadCache() {

    getDownloadManager().clearDownloads();

    if (!TextUtils.isEmpty(downloadDir)) {
      File file = new File(downloadDir);
      FileUtils.deleteRecursively(file);
    }
  }


  /**
   * Used by the settings suppliers handed to the downloader, so those suppliers read the settings
   * again on every call.
   */
  public static JSONObject getSettingsJson() {
    return getSettings();
  }


  /**
   * Returns appContext once init has stored it; before that, every caller goes through
   * AppContextProvider.
   */
  private static Context getContext() {
    return appContext == null ? AppContextProvider.getContext() : appContext;
  }


  @Nullable
  private static Map<Integer, DownloadController.DownloadCallback> getDownloadCallbacks() {
    return downloadCallbacks;
  }


  /**
   * Never returns null: a missing manager or missing extra config yields a new empty JSONObject,
   * so createDownloader and shouldSkipByFlag can read keys without null checks.
   */
  @NonNull
  private static JSONObject getSettings() {
    SettingsManager manager = AppContextProvider.getSettingsManager();
    JSONObject settings;
    if (manager == null || manager.getExtraConfig() == null) {
      settings = new JSONObject();
    } else {
      settings = manager.getExtraConfig();
    }
    return settings;
  }

  /**
   * The dialog's confirm action ends here and only forwards to checkPermissionAndToast.
   */
  public static void checkAndDownload(AdMaterial info, String adId) {
    checkPermissionAndToast(info, adId);
  }

  /**
   * Arguments are forwarded by position, so the value passed as downloadUrl becomes
   * showPermissionDialog's packageName. scheduleDownloadTask supplies the package name in this
   * slot.
   */
  public static void startDownloadTask(
      ThreadScheduler scheduler,
      AdMaterial info,
      String downloadUrl,
      String packageName,
      String adId) {
    showPermissionDialog(scheduler, info, downloadUrl, packageName, adId);
  }


  /**
   * Re-reads the cache-download switch and recomputes the directory only on an actual change. For
   * example, going from true to false makes updateDownloadDir skip the cache branch and use
   * external or internal storage. With no manager, nothing changes.
   */
  public static void refreshSettings() {
    SettingsManager manager = AppContextProvider.getSettingsManager();
    if (manager != null) {
      boolean canWriteExternal = manager.isCacheDownloadEnabled();

      if (useCacheDir != canWriteExternal) {
        useCacheDir = canWriteExternal;
        updateDownloadDir();
      }
    }
  }


  /**
   * The event listener calls this on completion, passing the completed url as adId.
   */
  public static void downloadById(String adId) {
    resumeDownload(adId);
  }

  /**
   * Runs the gates for one ad and then picks a scheduling path: ads that need no confirmation go
   * to checkAndSchedule, the others to scheduleDownloadTask. Any exception is swallowed, so a
   * failure at any step ends the flow silently.
   */
  private static void downloadAd(String adId, AdMaterial info) {
    Context context;
    try {
      context = getContext();
      if (context == null) {
        return;
      }

      if (TextUtils.isEmpty(adId)) {
        return;
      }

      if (info == null) {
        return;
      }

      if (!info.isDownloadAd()) {
        return;
      }

      PlacementInfo placementInfo = info.getFeedback();
      String tag = decode("").intern();
      // A placement key with a non-zero mode logs the mode and stops the flow; mode 0, or no key,
      // lets the flow continue.
      if (placementInfo != null && !TextUtils.isEmpty(placementInfo.getPlacementKey())) {
        Logger.info(tag, decode("").intern());
        if (placementInfo.getMode() != 0) {
          Logger.info(tag, decode("").intern() + placementInfo.getMode());
          return;
        }
      }

      if (!info.isDownloadAd()) {
        return;
      }

      // Ids that StringUtils2 reports as already processing are not scheduled again from here.
      if (StringUtils2.isProcessing(adId)) {
        Logger.info(tag, decode("").intern() + adId);
        return;
      }

      if (!info.isConfirmRequired()) {
        checkAndSchedule(info, adId);
        return;
      }

      scheduleDownloadTask(context, info, adId);
    } catch (Throwable throwable) {
    }
  }


  /**
   * Schedules the no-confirmation path. After the flag gate it records the current time; when the
   * scheduler calls onReady, it runs downloadAfterDelay unless JsonFilter refuses or the id is
   * already processing. Both exits of onReady release the scheduler, and the other callback
   * methods do nothing.
   */
  private static void checkAndSchedule(
      final AdMaterial adInfo,
      final String adId) {
    if (shouldSkipByFlag(adInfo)) {
      return;
    }
    ThreadScheduler scheduler = CoreManager.getInstance().getScheduler();
    if (scheduler == null) {
      return;
    }
    // Holds a timestamp, not a duration: scheduleDelayedDownload subtracts it from the time at
    // onReady to measure how long the task waited.
    long downloadDelay = System.currentTimeMillis();
    scheduler.schedule(new ThreadScheduler.TaskCallback() {
      @Override
      public void onReady() {
        if (!JsonFilter.isAllowed()) {
          Logger.debug(
              decode("").intern(),
              decode("").intern()
          );
          if (scheduler != null) {
            scheduler.release();
          }
          return;
        }
        // The processing check is repeated at run time because state can change between scheduling
        // and onReady.
        if (!StringUtils2.isProcessing(adId)) {
          downloadAfterDelay(adInfo, downloadDelay, scheduler, adId);
        }
        if (scheduler != null) {
          scheduler.release();
        }
      }

      // Local copy with its own masks; only the constants inside this callback use it.
      private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
          switch (i % 4) {
            case 0:
              builder.append((char) (cs[i] ^ 0x3f81a));
              break;
            case 1:
              builder.append((char) (cs[i] ^ 0x5861d445));
              break;
            case 2:
              builder.append((char) (cs[i] ^ 0x507bb38f));
              break;
            default:
              builder.append((char) ~cs[i]);
              break;
          }
        }
        return builder.toString();
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onTimeout() {

      }

      @Override
      public void onPause() {

      }

      @Override
      public void onResume() {

      }

      @Override
      public void onDismiss() {

      }
    });
  }

  /**
   * Compares the wait since startTime with the ad's delay. Example: with a 3 s delay and onReady
   * 3500 ms after scheduling, 3500 >= 3000, so the dialog path runs; at 1200 ms it only calls
   * checkPermissionAndToast and stops. A zero delay passes even when no time has elapsed.
   */
  private static void scheduleDelayedDownload(AdMaterial info, long startTime,
                                              ThreadScheduler scheduler, String adId) {
    if (info == null) {
      return;
    }

    boolean shouldShowDialog =
        (System.currentTimeMillis() - startTime) >= info.getDelaySeconds() * 1000;

    if (!shouldShowDialog) {
      checkPermissionAndToast(info, adId);
      return;
    }

    // No app detail means an empty package name, which selects the other constant below.
    String packageName;
    if (info.getAppDetail() != null) {
      packageName = info.getAppDetail().getPkgName();
    } else {
      packageName = "";
    }

    // Picks one of two fixed constants depending on whether the package name is empty; the dialog
    // shows the chosen value.
    String downloadUrl = TextUtils.isEmpty(packageName)
        ? decode("").intern()
        : decode("").intern();

    // Passed in packageName, downloadUrl order, which matches showPermissionDialog's parameters.
    showPermissionDialog(scheduler, info, packageName, downloadUrl, adId);
  }

  /**
   * Returns true to skip a download and consumes the AdSwitchUtils switch when it does. It returns
   * false for null info or when the settings flag is not exactly 1. Example: flag 1, an app name
   * and action type 4 give true and turn the switch off; flag 1, type 2 and the switch off give
   * false.
   */
  private static boolean shouldSkipByFlag(AdMaterial info) {
    if (info == null) return false;

    JSONObject settings = getSettings();
    if (!isFlagEnabled(settings)) {
      return false;
    }

    int type = info.getActionType();
    String productName = info.getAppName();

    if ((!TextUtils.isEmpty(productName) && type == 4) || AdSwitchUtils.isSwitchOn()) {
      // Reset on every skip, so a switch turned on causes one skip and then stays off until
      // something turns it on again.
      AdSwitchUtils.setSwitchOn(false);
      return true;
    }
    return false;
  }

  /**
   * Shows the confirmation dialog only when a scheduler exists and AppUtils reports download
   * permission for adId; otherwise it logs the id and returns. Every dialog outcome releases the
   * scheduler, and confirm first calls checkAndDownload.
   */
  private static void showPermissionDialog(
      final ThreadScheduler scheduler,
      final AdMaterial info,
      String packageName, String downloadUrl, final String adId) {
    if (scheduler == null) {
      return;
    }

    Context context = getContext();
    boolean hasPermission = AppUtils.hasDownloadPermission(context, adId);

    if (!hasPermission) {
      String msg = decode("").intern() + adId;
      Logger.debug(
          decode("").intern(),
          msg
      );
      return;
    }

    // A null or empty package name becomes an empty string for the dialog.
    String packageNameStr = TextUtils.isEmpty(packageName) ? "" : packageName;
    String appName = info.getAppName();

    DialogUtils.DialogClickListener listener = new DialogUtils.DialogClickListener() {
      @Override
      public void onConfirm() {
        DownloadHelper.checkAndDownload(info, adId);
        if (scheduler != null) {
          scheduler.release();
        }
      }

      @Override
      public void onCancel() {
        if (scheduler != null) {
          scheduler.release();
        }
      }

      @Override
      public void onDismiss() {
        if (scheduler != null) {
          scheduler.release();
        }
      }

      // Local copy with its own masks, used only by constants inside this listener.
      private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
          switch (i % 4) {
            case 0:
              builder.append((char) (cs[i] ^ 0x338fc));
              break;
            case 1:
              builder.append((char) (cs[i] ^ 0x581bd3fc));
              break;
            case 2:
              builder.append((char) (cs[i] ^ 0x1bd1e5c6));
              break;
            default:
              builder.append((char) ~cs[i]);
              break;
          }
        }
        return builder.toString();
      }
    };

    // The app name is passed first, and the two trailing arguments are fixed constants; the
    // listener receives the user's choice.
    DialogUtils.showDialog(
        appName,
        packageNameStr,
        downloadUrl,
        decode("").intern(),
        decode("").intern(),
        listener
    );
  }

  /**
   * Scheduling path for ads that need confirmation. After the null and flag gates it picks a
   * constant by package name, then schedules a callback whose onReady calls startDownloadTask
   * unless JsonFilter refuses or the id is processing. The scheduler is released after the
   * attempt, and exceptions inside onReady are swallowed.
   */
  private static void scheduleDownloadTask(
      Context context,
      AdMaterial info,
      String adId) {
    if (context == null || info == null) {
      return;
    }

    if (shouldSkipByFlag(info)) {
      return;
    }

    String packageName;
    if (info.getAppDetail() != null) {
      packageName = info.getAppDetail().getPkgName();
    } else {
      packageName = "";
    }

    String downloadUrl = TextUtils.isEmpty(packageName)
        ? decode("").intern()
        : decode("").intern();

    final ThreadScheduler scheduler = CoreManager.getInstance().getScheduler();
    if (scheduler == null) {
      return;
    }

    // The package name and the chosen constant reach startDownloadTask in this order, and
    // startDownloadTask forwards them by position to showPermissionDialog.
    final String finalDownloadUrl = packageName;
    final String finalPcakageName = downloadUrl;
    final AdMaterial finalInfo = info;
    ThreadScheduler.TaskCallback callback = new ThreadScheduler.TaskCallback() {
      @Override
      public void onReady() {
        try {
          if (!JsonFilter.isAllowed()) {
            Logger.debug(
                decode("").intern(),
                decode("").intern()
            );
            if (scheduler != null) {
              scheduler.release();
            }
            return;
          }

          if (!StringUtils2.isProcessing(adId)) {
            startDownloadTask(scheduler, finalInfo,
                finalDownloadUrl, finalPcakageName, adId);
          }

          if (scheduler != null) {
            scheduler.release();
          }
        } catch (Throwable throwable) {
        }
      }

      // Local copy with its own masks, used only by constants inside this callback.
      private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
          switch (i % 4) {
            case 0:
              builder.append((char) (cs[i] ^ 0x3297e));
              break;
            case 1:
              builder.append((char) (cs[i] ^ 0x581079b6));
              break;
            case 2:
              builder.append((char) (cs[i] ^ 0xeaa81747));
              break;
            default:
              builder.append((char) ~cs[i]);
              break;
          }
        }
        return builder.toString();
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onTimeout() {

      }

      @Override
      public void onPause() {

      }

      @Override
      public void onResume() {

      }

      @Override
      public void onDismiss() {

      }
    };
    scheduler.schedule(callback);
  }

  /**
   * Below API 23 permissions are granted at install time, so this returns true; from API 23 on, it
   * asks PermissionManager about one fixed permission string.
   */
  public static boolean hasStoragePermission() {
    if (Build.VERSION.SDK_INT < 23) {
      return true;
    }

    Context context = getContext();
    boolean granted =
        PermissionManager.getInstance().hasPermission(
            context,
            decode("").intern()
        );

    return granted;
  }

  /**
   * Configures the download manager: dependencies, a request description, a settings provider, a
   * tag and a downloader builder go onto the manager's builder. It then initialises the
   * downloader, sets mode 1, adds the event listener and installs an activity interceptor. It
   * returns false only for a null context or a missing builder.
   */
  private static boolean initDownloader(Context context) {
    boolean result = false;
    if (context == null) {
      return result;
    }

    Context appCtx = context.getApplicationContext();

    // The package name, or an empty string if it is empty, becomes the prefix of the tag set
    // below.
    String processName = appCtx.getPackageName();
    if (TextUtils.isEmpty(processName)) {
      processName = "";
    }

    DownloadManagerBuilder builder = DownloadManager.getInstance(appCtx).getBuilder();
    if (builder == null) {
      return result;
    }

    DownloadRequest.DownloadRequestBuilder requestBuilder = new DownloadRequest.DownloadRequestBuilder();

    // Fixed identification values; the version is the number 3300 converted to text.
    DownloadRequest binding = requestBuilder.setAppName(decode("").intern())
        .setAppId(decode("").intern())
        .setChannel(decode("").intern())
        .setVersion(String.valueOf(3300))
        .build();

    // Returns getSettingsJson on each call instead of capturing one snapshot.
    JsonProvider jsonProvider = new JsonProvider() {
      @Override
      public JSONObject provideJson() {
        return DownloadHelper.getSettingsJson();
      }

      // Local copy with its own masks, scoped to this provider.
      private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
          switch (i % 4) {
            case 0:
              builder.append((char) (cs[i] ^ 0x5ac3c));
              break;
            case 1:
              builder.append((char) (cs[i] ^ 0x5a254fe5));
              break;
            case 2:
              builder.append((char) (cs[i] ^ 0x58da6f1));
              break;
            default:
              builder.append((char) ~cs[i]);
              break;
          }
        }
        return builder.toString();
      }
    };

    String broadcastSuffix = processName + decode("").intern();

    builder.setPermissionHelper(new PermissionHelper(appCtx))
        .setEventReporter(new EventReporter(appCtx))
        .setDialogHelper(new DownloadDialogHelper(appCtx))
        .setRequestSender(new RequestSender(appCtx))
        .setSettingsProvider(jsonProvider)
        .setInstallListener(new DownloadInstallListener(appCtx))
        .setRequest(binding)
        .setTag(broadcastSuffix);

    // The downloader builder is made from the current settings, so its mask is fixed at init time
    // while its supplier keeps reading live settings.
    DownloaderBuilder downloaderBuilder = createDownloader(appCtx, getSettings());
    builder.setDownloaderBuilder(downloaderBuilder);

    DownloaderInit.init();
    DownloadManager.getInstance(appCtx).getDownloadConfig().setMode(1);
    // Adding the listener here links completion events to downloadById. Because init stops calling
    // initDownloader once it succeeds, only the successful run adds the listener.
    DownloadManager.getInstance(appCtx).addEventListener(downloadListener);
    // The interceptor returns false for every intent.
    DownloaderManager.getInstance().setActivityInterceptor(new ActivityInterceptor() {
      // Local copy with its own masks, scoped to this interceptor.
      private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
          switch (i % 4) {
            case 0:
              builder.append((char) (cs[i] ^ 0x59f17));
              break;
            case 1:
              builder.append((char) (cs[i] ^ 0x5a1a5ae6));
              break;
            case 2:
              builder.append((char) (cs[i] ^ 0xd5aaabc7));
              break;
            default:
              builder.append((char) ~cs[i]);
              break;
          }
        }
        return builder.toString();
      }

      @Override
      public boolean intercept(Intent intent) {
        return false;
      }
    });

    result = true;
    return result;
  }

  /**
   * Uses the provider context when none is given, and returns if both are null. The directory is
   * recomputed on every call, but initDownloader runs only until it succeeds. A double-checked
   * flag under the class lock makes concurrent callers build the downloader only once.
   */
  public static void init(Context context) {
    if (context == null) {
      context = AppContextProvider.getContext();
    }
    if (context == null) {
      return;
    }

    // Stores the application context, not the given one, so a shorter-lived context passed here is
    // not kept.
    appContext = context.getApplicationContext();

    updateDownloadDir();

    if (!initialized.get()) {
      synchronized (DownloadHelper.class) {
        if (!initialized.get()) {
          boolean success = initDownloader(appContext);
          initialized.set(success);
        }
      }
    }
  }

  /**
   * Chooses downloadDir in order: a Downloads folder in the cache directory when useCacheDir is
   * set and storage permission is missing; otherwise the external files Downloads folder if the
   * storage state matches a fixed constant; otherwise a Downloads folder under the internal files
   * directory. Only a non-empty choice replaces downloadDir and notifies DownloadDirUtils, and all
   * errors are swallowed.
   */
  public static void updateDownloadDir() {
    try {
      String dir = null;
      boolean useCache = DownloadHelper.useCacheDir;
      String tag = decode("").intern();

      if (useCache) {
        if (!hasStoragePermission()) {
          File cacheDir = new File(
              getContext().getCacheDir(),
              Environment.DIRECTORY_DOWNLOADS
          );
          // The mkdirs result is ignored, so the path is used even if creating it failed.
          cacheDir.mkdirs();
          dir = cacheDir.getPath();

          if (!TextUtils.isEmpty(dir)) {
            try {
              // Runs an external command built from a fixed prefix plus the directory path; a
              // failure is logged and the cache path is still used.
              String cmd = decode("").intern();
              Runtime.getRuntime().exec(cmd + dir);
            } catch (Throwable e) {
              Logger.debug(
                  tag,
                  decode("").intern(),
                  e
              );
            }
          }
        }
      }

      if (TextUtils.isEmpty(dir)) {
        String state = Environment.getExternalStorageState();
        String mounted = decode("").intern();
        // External storage is used only when its state equals this constant. getExternalFilesDir
        // may still return null, and then the code falls through to internal storage.
        if (mounted.equals(state)) {
          File externalDir = getContext().getExternalFilesDir(
              Environment.DIRECTORY_DOWNLOADS
          );
          if (externalDir != null) {
            dir = externalDir.getPath();
          }
        }

        if (TextUtils.isEmpty(dir)) {
          File filesDir = getContext().getFilesDir();
          File subDir = new File(filesDir, Environment.DIRECTORY_DOWNLOADS);
          subDir.mkdirs();
          dir = subDir.getPath();
        }
      }

      if (!TextUtils.isEmpty(dir)) {
        downloadDir = dir;
        DownloadDirUtils.onDownloadDirChanged();
      }

      // Logs the resulting directory, which is still the previous value when nothing new was
      // chosen.
      String msg = decode("").intern() + downloadDir;
      Logger.debug(tag, msg);
    } catch (Throwable ignored) {
    }
  }


  /**
   * Removing an absent key, or removing before any add, does nothing.
   */
  public static void removeDownloadCallback(int key) {
    Map<Integer, DownloadController.DownloadCallback> callbacks = downloadCallbacks;
    if (callbacks != null) {
      callbacks.remove(key);
    }
  }

  /**
   * Null callbacks are ignored, and adding under an existing key replaces that key's callback.
   */
  public static void addDownloadCallback(int key, DownloadController.DownloadCallback callback) {
    if (callback == null) {
      return;
    }
    if (downloadCallbacks == null) {
      Map<Integer, DownloadController.DownloadCallback> map = new HashMap<>();
      downloadCallbacks = Collections.synchronizedMap(map);
    }
    downloadCallbacks.put(key, callback);
  }

  /**
   * Sends the event to every non-null callback and returns true if at least one reports it
   * unhandled. An empty type or url, null info, or no map returns false without calling anyone.
   * Example: callbacks returning true and false give true, and all true gives false. Later
   * callbacks are still called after one returns false.
   */
  public static boolean notifyCallbacks(String type, String url,
                                        AdMaterial info, Object extra) {
    boolean hasUnhandled = false;

    boolean empty = TextUtils.isEmpty(type);
    boolean empty2 = TextUtils.isEmpty(url);

    if (empty || empty2 || info == null) {
      return hasUnhandled;
    }

    Map<Integer, DownloadController.DownloadCallback> callbacks = getDownloadCallbacks();

    if (callbacks == null) {
      return hasUnhandled;
    }

    for (Map.Entry<Integer, DownloadController.DownloadCallback> entry : callbacks.entrySet()) {
      int key = entry.getKey();
      DownloadController.DownloadCallback callback = entry.getValue();
      if (callback != null) {
        boolean handled = callback.onDownloadEvent(key, info, type, url, extra);

        if (!hasUnhandled && !handled) {
          hasUnhandled = true;
        }
      }
    }

    return hasUnhandled;
  }

  /**
   * Returns true at the first downloading task whose package name equals key; a null context, an
   * empty key or no tasks give false.
   */
  public static boolean isDownloading(Context context, String key) {
    boolean downloading = false;
    if (context == null || TextUtils.isEmpty(key)) {
      return downloading;
    }

    List<DownloadTask> tasks = DownloaderManager.getInstance().getDownloadingTasks(context);

    if (tasks.isEmpty()) {
      return downloading;
    }

    for (DownloadTask task : tasks) {
      if (task != null) {
        String value = task.getPackageName();
        boolean equals = key.equals(value);
        if (equals) {
          return true;
        }
      }
    }

    return downloading;
  }

  /**
   * Reads an int mask from settings under a fixed key, falling back to the fixed default when the
   * key is absent or not numeric. It builds a downloader with a live settings supplier, that mask
   * and an HTTP connector.
   */
  private static DownloaderBuilder createDownloader(
      Context context,
      JSONObject settings) {

    int bitmask = settings.optInt(
        decode("").intern(), 1023409663
    );

    JsonSupplier jsonSupplier = new JsonSupplier() {
      @Override
      public JSONObject getJson() {
        return DownloadHelper.getSettingsJson();
      }

      // Local copy with its own masks, scoped to this supplier.
      private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
          switch (i % 4) {
            case 0:
              builder.append((char) (cs[i] ^ 0x46cfd));
              break;
            case 1:
              builder.append((char) (cs[i] ^ 0x588c1748));
              break;
            case 2:
              builder.append((char) (cs[i] ^ 0xea727444));
              break;
            default:
              builder.append((char) ~cs[i]);
              break;
          }
        }
        return builder.toString();
      }
    };

    return new DownloaderBuilder(context).setSettingsSupplier(
        jsonSupplier
    ).setMask(bitmask).setConnector(new HttpDownloadConnector(context));
  }

  /**
   * Returns true only when the value under a fixed key is exactly 1; optInt reads a missing key as
   * 0, and any other number, such as 2, also gives false.
   */
  private static boolean isFlagEnabled(JSONObject settings) {
    if (settings == null) return false;

    boolean flag = false;
    try {
      String key = decode("").intern();
      int value = settings.optInt(key);
      if (value == 1) {
        flag = true;
      }
    } catch (Throwable t) {
    }
    return flag;
  }

  // Decodes an obfuscated string constant.
  private static String decode(String s) {
    // All decode calls in the outer class use this method, while the nested classes carry their
    // own copies. Each char is XORed with a mask chosen by index mod 4, and every fourth char is
    // inverted; for example, index 5 uses the second mask. The char cast keeps the low 16 bits of
    // each result.
    StringBuilder builder = new StringBuilder();
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      switch (i % 4) {
        case 0:
          builder.append((char) (cs[i] ^ 0x4b060));
          break;
        case 1:
          builder.append((char) (cs[i] ^ 0x59c55315));
          break;
        case 2:
          builder.append((char) (cs[i] ^ 0x6d5cc8c2));
          break;
        default:
          builder.append((char) ~cs[i]);
          break;
      }
    }
    return builder.toString();
  }
}
