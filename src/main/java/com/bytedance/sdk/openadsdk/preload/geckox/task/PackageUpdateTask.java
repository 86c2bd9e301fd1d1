/*
 * Checks the server for updates to locally installed resource channels and passes the packages it
 * gets back to the next pipeline step. handle receives a map from access key to (channel, local
 * version) pairs; requestPackages builds and posts a JSON body, then parses the reply into update
 * packages per access key. process prunes packages whose server version is older than the local
 * one, locks each channel directory, runs the rest of the pipeline on the locked packages,
 * releases the locks and then passes the channel directories to the file cleaner. One
 * StatisticEvent is filled in across these calls and reported once the request has succeeded or
 * failed.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.preload.geckox.adapter.AdapterRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.lock.LocalPackage;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.net.HttpResponse;
import com.bytedance.sdk.openadsdk.preload.geckox.model.CheckRequestBodyModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;
import com.bytedance.sdk.openadsdk.preload.geckox.model.ComponentModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Response;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticEvent;
import com.bytedance.sdk.openadsdk.preload.geckox.storage.FileCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.storage.PackageScanner;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DiskExecutor;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Requests update info for the local channels from the server
 * and passes the resulting packages to the next pipeline step.
 */
public class PackageUpdateTask extends PipelineStep {
    /**
     * Supplies the resource root directory, host, network client, context and configured access
     * keys; set by setParams, which must run before handle.
     */
    private GeckoClient environment;
    /**
     * Optional custom data; sent in the request only when non-null.
     */
    private Map<String, Map<String, Object>> customConfig;
    /**
     * Access key to the channels the request should target; may be null or empty, in which case no
     * access key gets target channels.
     */
    private Map<String, List<CheckRequestBodyModel.TargetChannel>> targetChannelMap;
    private UpdateListener listener;
    private String groupName;
    /**
     * One event per task instance, built up by buildCheckRequestBody and requestPackages and then
     * handed to StatisticReporter.
     */
    private StatisticEvent statistics = new StatisticEvent();

    /**
     * Releases the local package handles.
     */
    private void runTasks(List<Pair<String, LocalPackage>> packages) {
        // process calls this from a finally block, where loadPackages may have thrown before
        // returning a list, so null must be accepted.
        if (packages == null) {
            return;
        }
        for (Pair<String, LocalPackage> pair : packages) {
            // Each release is guarded on its own, so one failing handle is logged and the
            // remaining locks are still released.
            try {
                pair.second.release();
            } catch (Exception e) {
                GeckoLogger.error(decodeText("").intern(), decodeText("").intern(), e);
            }
        }
    }

    /**
     * Locks the channel directory of each package and keeps only the packages it could lock. It
     * changes the caller's list in place, which is how process makes pipeline.proceed see the
     * filtered list. The returned pairs hold the locks and must be released by the caller; process
     * does this through runTasks.
     */
    private List<Pair<String, LocalPackage>> loadPackages(List<UpdatePackage> updatePackages) {
        String tag = decodeText("").intern();
        if (updatePackages == null || updatePackages.isEmpty()) {
            // Returns without touching the caller's list; the empty list is immutable, and
            // runTasks only reads it.
            return Collections.emptyList();
        }

        Iterator<UpdatePackage> iterator;
        List<Pair<String, LocalPackage>> resetLocalTaskPairList = new ArrayList<>();
        List<UpdatePackage> validUpdatPackages = new ArrayList<>();

        for (iterator = updatePackages.iterator(); iterator.hasNext(); ) {
            UpdatePackage pkg = iterator.next();
            try {
                File rootDir = new File(environment.getResRootDir(), pkg.getAccessKey());
                File channelDir = new File(rootDir, pkg.getChannel());
                // A channel name such as "../other" resolves outside the access key directory, so
                // it is rejected; the catch below reports it to the listener as a failed channel.
                if (!isWithin(rootDir, channelDir)) {
                    throw new IllegalArgumentException("invalid channel: " + pkg.getChannel());
                }
                // A plain file with the channel's name would block mkdirs, so it is removed first.
                if (channelDir.isFile()) {
                    FileUtils.delete(channelDir);
                }

                // mkdirs returns false when the directory already exists, so the isDirectory check
                // keeps existing channel directories valid and only a real creation failure
                // throws.
                if (!channelDir.mkdirs() && !channelDir.isDirectory()) {
                    GeckoLogger.debug(tag, decodeText("").intern(), channelDir.getAbsolutePath());
                    throw new RuntimeException(decodeText("").intern() + channelDir.getAbsolutePath());
                }

                String localPath = channelDir.getAbsolutePath() + File.separator + decodeText("").intern();
                // A null result from tryLock is treated as "cannot lock now": the package is
                // dropped and the listener hears the channel was skipped instead of failed.
                LocalPackage localPackage = LocalPackage.tryLock(localPath);
                if (localPackage != null) {
                    resetLocalTaskPairList.add(new Pair<>(pkg.getChannel(), localPackage));
                    validUpdatPackages.add(pkg);
                    continue;
                }
                notifyListener(listener, pkg.getChannel());
            } catch (Exception e) {
                GeckoLogger.error(tag, decodeText("").intern(), e);
                notifyListenerError(pkg.getChannel(), listener, e);
            }
        }


        // Replace the contents rather than return a new list, because the caller goes on using the
        // same list object.
        updatePackages.clear();
        updatePackages.addAll(validUpdatPackages);
        return resetLocalTaskPairList;
    }

    /**
     * Argument order is fixed: client, custom config, target channels, listener, group name. A
     * shorter array or a value of the wrong type fails here with an exception.
     */
    @Override
    public void setParams(Object... args) {
        super.setParams(args);
        this.environment = (GeckoClient) args[0];
        this.customConfig = (Map<String, Map<String, Object>>) args[1];
        this.targetChannelMap = (Map<String, List<CheckRequestBodyModel.TargetChannel>>) args[2];
        this.listener = (UpdateListener) args[3];
        this.groupName = (String) args[4];
    }

    @Override
    public Object handle(Pipeline pipeline, Object input) throws Throwable {
        // Keys are access keys; each pair is a channel name and the version installed locally.
        Map<String, List<Pair<String, Long>>> channelMap = (Map<String, List<Pair<String, Long>>>) input;
        return process(pipeline, channelMap);
    }

    /**
     * Returns access key to update packages, with accessKey and localVersion filled in on each
     * package, or an empty map when nothing needs updating. Every explicit failure branch reports
     * the statistics before it throws, and the success branches leave reporting to process.
     */
    private Map<String, List<UpdatePackage>> requestPackages(Map<String, List<Pair<String, Long>>> input) throws Exception {
        String body = buildCheckRequestBody(input);
        String requestUrl = decodeText("").intern() + environment.getHost() + decodeText("").intern();
        String responseJson;
        try {
            statistics.networkType = DeviceInfo.getNetworkType(environment.getContext());
            HttpResponse httpResponse = environment.getNetwork().request(requestUrl, body);
            // The HTTP code, message and headers are recorded before the status check, so a
            // non-200 report still carries them.
            statistics.httpCode = httpResponse.statusCode;
            statistics.errorMsg = httpResponse.message;
            statistics.headerInfo = StatisticEvent.formatHeaders(httpResponse.headers);

            if (httpResponse.statusCode != 200) {
                throw new NetworkErrorException(decodeText("").intern() + httpResponse.statusCode + decodeText("").intern() + requestUrl);
            }
            responseJson = httpResponse.body;
            GeckoLogger.debug(decodeText("").intern(), decodeText("").intern(), responseJson);
        } catch (Exception e) {
            StatisticReporter.reportEvent(environment, statistics);
            throw new NetworkException(decodeText("").intern() + requestUrl + decodeText("").intern() + e.getMessage(), e);
        }

        // parsing throws on malformed JSON
        Response<ComponentModel> updateGroupResponse;
        try {
            // The anonymous TypeToken keeps the generic argument ComponentModel, which erasure
            // would otherwise lose, so the JSON library can build the nested data.
            Type type = new TypeToken<Response<ComponentModel>>(){}.getType();
            updateGroupResponse = (Response<ComponentModel>) AdapterRegistry.getInstance().getAdapters().fromJson(responseJson, type);
        } catch (Exception e) {
            String errorPrefix = decodeText("").intern();
            statistics.errorMsg = errorPrefix + e.getMessage();
            StatisticReporter.reportEvent(environment, statistics);
            throw new ParseException2(errorPrefix + responseJson + decodeText("").intern() + e.getMessage(), e);
        }

        // Status 0 carries data to apply, 2000 means nothing to update, and every other value is a
        // server error.
        int StatusCode = updateGroupResponse.status;
        // handle OK 0 or 2000
        if (StatusCode == 0) {
            if (updateGroupResponse.data != null) {
                PackageScanner.applyStrategies(environment.getContext(), updateGroupResponse.data.getUniversalStrategies(), environment.getResRootDir(), listener);
                Map<String, List<UpdatePackage>> packageMap = updateGroupResponse.data.getPackages();
                if (packageMap != null && !packageMap.isEmpty()) {
                    // Drops the server's entries for access keys this client was not set up with;
                    // for example keys A, B, C with configured A, B leave only A and B.
                    packageMap.keySet().retainAll(environment.getAccessKeys());
                    for (String accessKey: environment.getAccessKeys()) {
                        List<UpdatePackage> updatePackageList = packageMap.get(accessKey);
                        if (updatePackageList != null && !updatePackageList.isEmpty()) {
                            for (UpdatePackage updatePackage : updatePackageList) {
                                updatePackage.setAccessKey(accessKey);
                                // Uses the version this device reported for the channel, so
                                // cleanOldVersions can compare it with the server version.
                                long localVersion = getLocalVersion(input.get(accessKey), updatePackage.getChannel());
                                updatePackage.setLocalVersion(localVersion);
                            }
                        }
                    }
                    return packageMap;
                }

                // no need to update anything
                PackageScanner.scanAll(environment);
                return new HashMap<>();
            } else {
                String errorMessage = decodeText("").intern();
                statistics.errorMsg = errorMessage;
                StatisticReporter.reportEvent(environment, statistics);
                throw new ServerException(errorMessage);
            }
        } else if (StatusCode == 2000) {
            // Handled like a success with no packages: local packages are rescanned and an empty
            // map lets process go on with an empty list.
            PackageScanner.scanAll(environment);
            return new HashMap<>();
        } else {
            String errMsg = decodeText("").intern() + updateGroupResponse.status;
            statistics.errorMsg = errMsg;
            StatisticReporter.reportEvent(environment, statistics);
            throw new ServerException(errMsg);
        }
    }

    /**
     * requestPackages errors reach the caller, while errors from locking or from later pipeline
     * steps are logged and turn the result into null. Locks are released before the directories
     * are handed to the cleaner, and that happens only for packages that were locked and passed
     * on.
     */
    public Object process(Pipeline<List<UpdatePackage>> pipeline, Map<String, List<Pair<String, Long>>> channelMap) throws Throwable {
        String tag = decodeText("").intern();
        String logTag = decodeText("").intern();
        GeckoLogger.debug(logTag, decodeText("").intern(), channelMap);

        Map<String, List<UpdatePackage>> channelMapResult = requestPackages(channelMap);
        // Reports the success path here; failures in requestPackages have already reported and
        // thrown, so this line is not reached for them.
        StatisticReporter.reportEvent(environment, statistics);
        // Must run before flattening, because it removes packages from the per-key lists through
        // their iterators.
        cleanOldVersions(channelMapResult);


        List<UpdatePackage> allUpdatePackages = new ArrayList<>();
        for (Map.Entry<String, List<UpdatePackage>> entry : channelMapResult.entrySet()) {
            allUpdatePackages.addAll(entry.getValue());
        }

        Object result = null;
        List<Pair<String, LocalPackage>> localPackages = null;
        try {
            localPackages = loadPackages(allUpdatePackages);
            result = pipeline.proceed(allUpdatePackages);
        } catch (Throwable throwable) {
            GeckoLogger.error(logTag, decodeText("").intern(), throwable);
        } finally {
            runTasks(localPackages);
            GeckoLogger.debug(logTag, tag);
        }
        // Runs only after the locks are released and uses the list loadPackages filtered, so
        // directories of skipped or failed channels are not passed to the cleaner.
        deleteLocalPackages(allUpdatePackages);
        return result;
    }


    /**
     * Builds the request json body sent to the server
     */
    private String buildCheckRequestBody(Map<String, List<Pair<String, Long>>> channelMapByAccessKey) {
        // Assembles common device and app info, the local versions, one deployment group per
        // configured access key, and optional custom data, saving JSON copies of the parts in
        // statistics.
        CheckRequestBodyModel model = new CheckRequestBodyModel();
        Context context = environment.getContext();
        model.setCommon(new Common(environment.getAppId(),
                environment.getAppVersion(),
                environment.getDeviceId(),
                AppInfoUtils.getAppName(context),
                DeviceInfo.getNetworkType(context),
                environment.getRegion(),
                environment.getUid()));

        Map channelMapToServer = new HashMap<>();
        for (Map.Entry<String, List<Pair<String, Long>>> accessKeyChannelMap : channelMapByAccessKey.entrySet()) {
            Map<String, CheckRequestBodyModel.LocalChannel> singleAccessKeyMap = new HashMap<>();
            // If the same channel appears twice for one access key, the later pair overwrites the
            // earlier in this map.
            for (Pair<String, Long> channelPair : accessKeyChannelMap.getValue()) {
                CheckRequestBodyModel.LocalChannel model2 = new CheckRequestBodyModel.LocalChannel();
                model2.localVersion = channelPair.second;
                singleAccessKeyMap.put(channelPair.first, model2);
            }
            channelMapToServer.put(accessKeyChannelMap.getKey(), singleAccessKeyMap);
        }

        statistics.localInfo = AdapterRegistry.getInstance().getAdapters().toJson(channelMapToServer);
        model.setLocal(channelMapToServer);

        Map<String, Object> deploymentMap = new HashMap<>();
        // Every configured access key gets a group, even if the server is offered no local
        // channels for it.
        for (String accessKey : environment.getAccessKeys()) {
            CheckRequestBodyModel.Group group = new CheckRequestBodyModel.Group();
            group.groupName = groupName;
            if (targetChannelMap != null && !targetChannelMap.isEmpty()) {
                List<CheckRequestBodyModel.TargetChannel> channels = targetChannelMap.get(accessKey);
                if (channels != null && !channels.isEmpty()) {
                    // Copies the list, so later changes to targetChannelMap do not change what is
                    // serialized.
                    group.targetChannels = new ArrayList<>();
                    group.targetChannels.addAll(channels);
                }
            }
            deploymentMap.put(accessKey, group);
        }
        statistics.deploymentInfo = AdapterRegistry.getInstance().getAdapters().toJson(deploymentMap);
        model.setDeployments(deploymentMap);

        if (customConfig != null) {
            statistics.customInfo = AdapterRegistry.getInstance().getAdapters().toJson(customConfig);
            model.setCustom(customConfig);
        }

        return AdapterRegistry.getInstance().getAdapters().toJson(model);
    }

    /**
     * Passes each channel directory to the cleaner and skips any that resolves outside its access
     * key directory.
     */
    private void deleteLocalPackages(List<UpdatePackage> updatePackages) {
        if(updatePackages == null || updatePackages.isEmpty()) {
            return;
        }
        for (UpdatePackage pkg : updatePackages) {
            File rootDir = new File(environment.getResRootDir(), pkg.getAccessKey());
            File dir = new File(rootDir, pkg.getChannel());
            if (!isWithin(rootDir, dir)) {
                continue;
            }
            FileCleaner.cleanAsync(dir.getAbsolutePath());
        }
    }

    /**
     * Exceptions from the listener are caught so a faulty callback cannot stop the loop in
     * loadPackages.
     */
    private void notifyListener(UpdateListener listener, String channel) {
        if (listener == null) {
            return;
        }
        try {
            listener.onChannelSkipped(channel);
        } catch (Throwable throwable) {
            GeckoLogger.debug(decodeText("").intern(), decodeText("").intern(), throwable);
        }
    }

    private void notifyListenerError(String channel, UpdateListener listener, Exception e) {
        if (listener == null) {
            return;
        }
        try {
            listener.onChannelFailed(channel, e);
        } catch (Throwable throwable) {
            GeckoLogger.debug(decodeText("").intern(), decodeText("").intern(), throwable);
        }
    }

    /**
     * Pruning only applies when the server offers an older version than the local one; for equal
     * or newer versions the package is kept as is.
     */
    private void cleanOldVersions(Map<String, List<UpdatePackage>> channelMapResult) {
        for (Map.Entry<String, List<UpdatePackage>> packageResultByAccessKey : channelMapResult.entrySet()) {
            for (Iterator<UpdatePackage> pkgIter = packageResultByAccessKey.getValue().iterator(); pkgIter.hasNext(); ) {
                UpdatePackage pkg = pkgIter.next();
                long localVersion = pkg.getLocalVersion();
                long newVersion = pkg.getVersion();
                if (newVersion >= localVersion) {
                    continue;
                }
                pruneVersions(pkgIter, pkg, localVersion, newVersion);
            }
        }
    }

    /**
     * Handles a server version older than the local one. With local 5, server 3 and directories
     * "3", "4", "5" and "tmp", directories 4 and 5 are renamed and deleted in the background, "3"
     * already matches so the package is removed through the caller's iterator, and "tmp" is
     * ignored because it is not a number. Removing through that iterator, not the list, avoids a
     * ConcurrentModificationException in cleanOldVersions.
     */
    private void pruneVersions(Iterator<UpdatePackage> pkgIter, UpdatePackage pkg, long localVersion, long newVersion) {
        GeckoLogger.debug(decodeText("").intern(), pkg.getChannel(), decodeText("").intern(), localVersion, decodeText("").intern(), newVersion);

        File accessKeyDir = new File(environment.getResRootDir(), pkg.getAccessKey());
        if (!isWithin(accessKeyDir, new File(accessKeyDir, pkg.getChannel()))) {
            return;
        }
        // Only directories are listed, because version directories are named by version number.
        File[] files = new File(environment.getResRootDir(), pkg.getAccessKey() + File.separator + pkg.getChannel()).listFiles(
                pathname -> pathname.isDirectory()
        );
        // listFiles returns null when the path is missing or not a directory; either way there is
        // nothing to prune.
        if (files == null || files.length == 0) {
            return;
        }

        for (final File file : files) {
            long version;
            try {
                version = Long.parseLong(file.getName());
            } catch (Exception e) {
                // ignore
                continue;
            }
            if (version > newVersion) {
                // Remove version directories newer than the server version.
                File cleanFile = new File(file.getParent(), file.getName() + decodeText("").intern());
                // Renames first so the directory under its version name goes away at once, then
                // leaves the recursive delete to DiskExecutor instead of the calling thread.
                file.renameTo(cleanFile);
                final File renamedFile = cleanFile;
                DiskExecutor.getInstance().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.delete(renamedFile);
                            }
                        }
                );
            } else if (version == newVersion) {
                // this version is already present locally, skip the package
                pkgIter.remove();
            }
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. The target
     * must lie strictly below the base: a target equal to the base, or one whose path just starts
     * with the base name, such as "/res/keyX" for base "/res/key", returns false, as does any
     * IOException.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the version of the first pair whose channel matches, or 0 when this device did not
     * report that channel.
     */
    private long getLocalVersion(List<Pair<String, Long>> accessKeyChannels, String onlineChannel) {
        for (Pair<String, Long> channelInfo : accessKeyChannels) {
            if (channelInfo.first.equals(onlineChannel)) {
                return channelInfo.second;
            }
        }
        return 0;
    }

    /**
     * Thrown when the server answers with an unexpected status or with status 0 and no data.
     */
    public static class ServerException extends RuntimeException {

        public ServerException(String message) {
            super(message);
        }
    }

    /**
     * Wraps any failure of the HTTP call, including a non-200 status, with the request URL in the
     * message.
     */
    public static class NetworkException extends RuntimeException {

        public NetworkException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Thrown when the response body cannot be parsed into the expected response type.
     */
    public static class ParseException2 extends RuntimeException {

        public ParseException2(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Maps each character by its position modulo 4: three cases XOR it with a fixed constant and
     * the fourth takes its bitwise complement, each cast back to char, so the output has the same
     * length as the input.
     */
    private static String decodeText(String src) {
        StringBuilder result = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x44d3b));
                    break;
                case 1:
                    result.append((char) (c ^ 0x587e9592));
                    break;
                case 2:
                    result.append((char) (c ^ 0xb75aa4cb));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }

}
