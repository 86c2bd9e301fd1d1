/*
 * Checks a resource-package server for newer versions of local channels and installs them through
 * a pipeline of steps. checkPackages builds a client from system properties and queues checkUpdate
 * on a shared background thread. checkUpdate turns the step list from steps into an Invocation and
 * runs it on the calling thread. That list scans the local directory, checks with the server, then
 * sends each package down either a full route or a patch route, each ending in a final step. The
 * client itself is passed as an argument to several steps.
 */
package com.bytedance.sdk.openadsdk.preload.geckox;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.CheckRequestBodyModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.net.HttpDownloader;
import com.bytedance.sdk.openadsdk.preload.geckox.net.HttpFetcher;
import com.bytedance.sdk.openadsdk.preload.geckox.patch.BsPatchTask;
import com.bytedance.sdk.openadsdk.preload.geckox.patch.FullPackageUpdateTask;
import com.bytedance.sdk.openadsdk.preload.geckox.patch.PatchDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.patch.PatchVerifyTask;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticCallback;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticListeners;
import com.bytedance.sdk.openadsdk.preload.geckox.task.DirSizeTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.FullPackageLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.task.PackageRouteTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.PackageUpdateTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.PatchPackageLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.task.UpdatePackageTask;
import com.bytedance.sdk.openadsdk.preload.geckox.update.tasks.PackageDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.update.tasks.PackageVerifyTask;
import com.bytedance.sdk.openadsdk.preload.geckox.update.tasks.VersionRenameTask;
import com.bytedance.sdk.openadsdk.preload.pipeline.FinalStep;
import com.bytedance.sdk.openadsdk.preload.pipeline.Invocation;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;
import com.bytedance.sdk.openadsdk.preload.pipeline.RoutingStep;
import com.bytedance.sdk.openadsdk.preload.pipeline.StepDefinition;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The resource-package updater: asks the server for new versions of the local channels and
 * installs them under resRoot/accessKey/channel/version.
 */
public class GeckoClient {
    // settings of the ad SDK's own check: the package server and the access key
    public static final String HOST_PROPERTY = "preload.gecko.host";
    public static final String ACCESS_KEY_PROPERTY = "preload.gecko.accessKey";

    /**
     * One daemon thread is shared by every client, so checks queued by checkPackages run one at a
     * time in submission order, and a pending check does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "gecko");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final File resRootDir;
    private final String host;
    private final List<String> accessKeys;
    private final long appId;
    private final String appVersion;
    private final String deviceId;
    private final String region;
    private final String uid;
    private final StatisticCallback statisticCallback;
    private final boolean reportEnabled;
    /**
     * Made lazily by getNetwork under this object's lock.
     */
    private HttpFetcher network;

    private GeckoClient(Builder builder) {
        // Prefers the application context so a long-lived client does not keep an Activity, and
        // falls back to the given context when getApplicationContext returns null.
        this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.resRootDir = builder.resRootDir;
        this.host = builder.host;
        this.accessKeys = builder.accessKeys;
        this.appId = builder.appId;
        this.appVersion = builder.appVersion;
        this.deviceId = builder.deviceId;
        this.region = builder.region;
        this.uid = builder.uid;
        this.statisticCallback = builder.statisticCallback;
        this.reportEnabled = builder.reportEnabled;
    }

    /**
     * The ad SDK's start: checks its packages against the server named by the setting
     * {@link #HOST_PROPERTY}, in the background. Does nothing when the setting is not there.
     */
    public static GeckoClient checkPackages(Context context) {
        // With the host property absent or empty, nothing is built or queued and the caller gets
        // null.
        String host = System.getProperty(HOST_PROPERTY);
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String appVersion = null;
        // The version name is optional: any lookup failure leaves it null and the check still
        // runs.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // The access key defaults to the package name when its property is unset, and packages go
        // under the app's files directory in a folder named preload. appId, region, uid and the
        // statistic callback stay at their builder defaults.
        final GeckoClient client = new Builder(context)
                .host(host)
                .accessKeys(Collections.singletonList(System.getProperty(ACCESS_KEY_PROPERTY, context.getPackageName())))
                .resRootDir(new File(context.getFilesDir(), "preload"))
                .appVersion(appVersion)
                .deviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                .build();
        // The check runs with no group, target channels, custom values or listener, so its
        // failures only reach the log. The client is returned before the check finishes.
        EXECUTOR.execute(() -> client.checkUpdate(null, null, null, null));
        return client;
    }

    /**
     * Runs a check for updates and installs what the server offers, on the calling thread.
     */
    public void checkUpdate(String groupName, Map<String, List<CheckRequestBodyModel.TargetChannel>> targetChannels,
                            Map<String, Map<String, Object>> custom, UpdateListener listener) {
        try {
            // The group name is given as the pipeline's input when it is invoked.
            new Invocation<String>(steps(groupName, targetChannels, custom, listener)).invoke(groupName);
        } catch (Throwable e) {
            // An InvocationException is unwrapped so the log and the listener get its cause. Any
            // other throwable, errors included, is reported as it is.
            Throwable cause = e instanceof Invocation.InvocationException ? e.getCause() : e;
            GeckoLogger.error("gecko", "check failed", cause);
            if (listener != null) {
                listener.onCheckFailed(cause);
            }
        }
    }

    // local scan, check, then each package down its route
    List<StepDefinition> steps(String groupName, Map<String, List<CheckRequestBodyModel.TargetChannel>> targetChannels,
                               Map<String, Map<String, Object>> custom, final UpdateListener listener) {
        // Order matters: the local scan comes before the server check, and the routing step is
        // added last, after the steps whose output it follows.
        List<StepDefinition> steps = new ArrayList<>();
        // Arguments after the listener are handed to the step class in the order written here.
        steps.add(step(DirSizeTask.class, null, resRootDir, accessKeys));
        // This step gets the client and every checkUpdate argument, with the group name last.
        steps.add(step(PackageUpdateTask.class, null, this, custom, targetChannels, listener, groupName));
        steps.add(step(UpdatePackageTask.class, null));

        // One reporting listener instance is shared by the first and last step of both routes.
        PipelineListener reporting = StatisticListeners.createReportingListener(this);
        RoutingStep.Builder router = new RoutingStep.Builder();
        // Full route: load, download with the client and resRootDir, verify, rename, finish; each
        // step between first and last has its own statistics listener.
        router.addNode(PackageRouteTask.FULL)
                .addStep(step(FullPackageLoader.class, reporting))
                .addStep(step(PackageDownloadTask.class, StatisticListeners.createPackageStatisticListener(context), this, resRootDir))
                .addStep(step(PackageVerifyTask.class, StatisticListeners.createFullPackageStatisticListener()))
                .addStep(step(VersionRenameTask.class, StatisticListeners.createFullPackageFailureListener()))
                .addStep(step(FinalStep.class, reporting));
        // Patch route has the same shape, but BsPatchTask (which also gets the client) and
        // FullPackageUpdateTask run between verification and renaming.
        router.addNode(PackageRouteTask.PATCH)
                .addStep(step(PatchPackageLoader.class, reporting))
                .addStep(step(PatchDownloadTask.class, StatisticListeners.createDownloadStatisticListener(context), this, resRootDir))
                .addStep(step(PatchVerifyTask.class, StatisticListeners.createPatchSuccessListener()))
                .addStep(step(BsPatchTask.class, StatisticListeners.createPatchStatisticListener(), this))
                .addStep(step(FullPackageUpdateTask.class, StatisticListeners.createPatchDownloadListener()))
                .addStep(step(VersionRenameTask.class, StatisticListeners.createPatchResultListener()))
                .addStep(step(FinalStep.class, reporting));
        // The route is built around PackageRouteTask, whose FULL and PATCH names the two nodes
        // were added under.
        StepDefinition route = router.build(PackageRouteTask.class);
        // This listener belongs to the whole route step and turns its success or error into
        // per-channel calls on the caller's listener.
        route.listener = new PipelineListener() {
            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                // The package is the input PackageRouteTask received; it is resolved even when no
                // listener was given.
                UpdatePackage pkg = pipeline.resolveInput(PackageRouteTask.class);
                if (listener != null) {
                    listener.onUpdateSuccess(pkg.getChannel(), pkg.getVersion());
                }
            }

            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
                // Same lookup as onSuccess, so the failure is reported under the channel of the
                // package that failed.
                UpdatePackage pkg = pipeline.resolveInput(PackageRouteTask.class);
                if (listener != null) {
                    listener.onUpdateFailed(pkg.getChannel(), th);
                }
            }
        };
        steps.add(route);
        return steps;
    }

    private static StepDefinition step(Class<?> stepClass, PipelineListener listener, Object... args) {
        // listener may be null, as it is for the first three steps.
        return StepDefinition.StepDefinitionBuilder.builder().stepClass(stepClass).args(args).listener(listener).build();
    }

    public Context getContext() {
        return context;
    }

    public File getResRootDir() {
        return resRootDir;
    }

    public String getHost() {
        return host;
    }

    public List<String> getAccessKeys() {
        return accessKeys;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRegion() {
        return region;
    }

    public String getUid() {
        return uid;
    }

    // the updater's HTTP client, made on first use
    public synchronized HttpFetcher getNetwork() {
        // Synchronized, so two threads calling at once still share a single HttpDownloader.
        if (network == null) {
            network = new HttpDownloader();
        }
        return network;
    }

    public Executor getExecutor() {
        // Every client returns the same static executor.
        return EXECUTOR;
    }

    public StatisticCallback getStatisticCallback() {
        return statisticCallback;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public static class Builder {
        private final Context context;
        private File resRootDir;
        private String host;
        /**
         * Starts as an empty list, so a client built without accessKeys has no keys rather than
         * null; appId, reportEnabled and the other fields default to zero, false or null.
         */
        private List<String> accessKeys = new ArrayList<>();
        private long appId;
        private String appVersion;
        private String deviceId;
        private String region;
        private String uid;
        private StatisticCallback statisticCallback;
        private boolean reportEnabled;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder resRootDir(File resRootDir) {
            this.resRootDir = resRootDir;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder accessKeys(List<String> accessKeys) {
            this.accessKeys = accessKeys;
            return this;
        }

        public Builder appId(long appId) {
            this.appId = appId;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder statisticCallback(StatisticCallback statisticCallback) {
            this.statisticCallback = statisticCallback;
            return this;
        }

        public Builder reportEnabled(boolean reportEnabled) {
            this.reportEnabled = reportEnabled;
            return this;
        }

        public GeckoClient build() {
            // No field is checked here; the constructor only swaps the context for its application
            // context.
            return new GeckoClient(this);
        }
    }
}
