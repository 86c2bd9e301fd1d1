/*
 * Turns a batch of per-package update statuses into statistic records and reports them.
 * buildStatisticModel walks each status: it covers the patch stage first, then the full-package
 * stage through collectPackageStats when the patch path did not finish. It appends PackageScanner
 * results and stamps every record with shared Common parameters and one log id. reportBatch sends
 * each record as JSON to the client's optional callback and, if reporting is enabled, serializes
 * the whole model and posts it on the client executor with up to three attempts. reportEvent is a
 * separate path that builds one flat JSON for a single event and gives it only to the callback.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.preload.geckox.adapter.AdapterRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.net.HttpResponse;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageStatus;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticEvent;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.storage.PackageScanner;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 统计上报
 *
 */
public class StatisticReporter {

    public static void reportBatch(final GeckoClient geckoClient,
                                   StatisticBatch batch) {
        // A null model means no records came from the batch or the scan, so there is nothing to
        // report.
        StatisticModel statisticEvent = buildStatisticModel(geckoClient, batch);
        if (statisticEvent == null || statisticEvent.packages == null) {
            return;
        }
        // The callback path runs whether or not reporting is enabled; isReportEnabled below gates
        // only the network upload.
        StatisticCallback callback = geckoClient.getStatisticCallback();
        if (callback != null) {
            // The try wraps the whole loop, so a record or callback that throws stops the
            // remaining callbacks, is logged once, and the upload still goes ahead.
            try {
                for (StatisticModel.PackageStatisticModel model : statisticEvent.packages) {
                    // Common fields are copied into every record's JSON, so each callback event
                    // stands alone.
                    JSONObject jsonObject =
                            buildPackageJson(model, statisticEvent.common);
                    callback.onEvent(decodeString("").intern(), jsonObject);
                }
            } catch (Throwable e) {
                GeckoLogger.error(decodeString("").intern(), decodeString("").intern(), e);
            }
        }
        if (!geckoClient.isReportEnabled()) {
            return;
        }
        // The whole model, not the per-record JSON, is serialized by the registered adapter; an
        // empty result skips the upload.
        String content = AdapterRegistry.getInstance().getAdapters().toJson(statisticEvent);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        postWithRetry(geckoClient, content);
    }

    /**
     * Builds one flat object from client identity, event outcome and device fields; any put
     * failure is thrown to reportEvent, which catches and logs it.
     */
    private static JSONObject buildEventJson(GeckoClient geckoClient,
                                             StatisticEvent event)
            throws Exception {
        JSONObject data = new JSONObject();

        data.put(decodeString("").intern(), decodeString("").intern());
        data.put(decodeString("").intern(), geckoClient.getDeviceId());
        data.put(decodeString("").intern(), 0);
        data.put(decodeString("").intern(), geckoClient.getAppVersion());
        data.put(decodeString("").intern(), decodeString("").intern());
        data.put(decodeString("").intern(), geckoClient.getAppId());
        data.put(decodeString("").intern(), event.errorMsg);
        data.put(decodeString("").intern(), event.httpCode);
        data.put(decodeString("").intern(), event.url);

        // Timing values are written only for a successful event, for example a null errorMsg; on
        // error the same three keys are still present but hold empty strings.
        if (TextUtils.isEmpty(event.errorMsg)) {
            data.put(decodeString("").intern(), event.startTime);
            data.put(decodeString("").intern(), event.duration);
            data.put(decodeString("").intern(), event.endTime);
        } else {
            data.put(decodeString("").intern(), "");
            data.put(decodeString("").intern(), "");
            data.put(decodeString("").intern(), "");
        }

        // The SDK level is concatenated into a string, unlike the numeric fields above.
        data.put(decodeString("").intern(), "" + Build.VERSION.SDK_INT);
        data.put(decodeString("").intern(), decodeString("").intern());
        data.put(decodeString("").intern(), Build.MODEL);

        data.put(decodeString("").intern(), event.extra);

        return data;
    }

    /**
     * Does nothing without a callback, because events from this path are never uploaded; build or
     * callback errors are logged, not thrown.
     */
    public static void reportEvent(GeckoClient geckoClient,
                                   StatisticEvent event) {
        StatisticCallback callback = geckoClient.getStatisticCallback();
        if (callback != null) {
            try {
                JSONObject eventJson = buildEventJson(geckoClient, event);
                callback.onEvent(decodeString("").intern(), eventJson);
            } catch (Throwable e) {
                GeckoLogger.error(decodeString("").intern(), decodeString("").intern(), e);
            }
        }
    }

    private static void postWithRetry(final GeckoClient geckoClient, final String content) {
        // The URL is the client's host placed between two fixed pieces and is fixed before the
        // task is queued.
        final String url = decodeString("").intern() + geckoClient.getHost() + decodeString("").intern();
        // The upload runs on the client's executor, so reportBatch returns before any request is
        // made.
        geckoClient.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // At most three requests are made. A success ends the loop early. For example, a
                // 500 reply followed by a 200 reply whose code field is 0 makes two requests.
                for (int i = 0; i < 3; i++) {
                    try {
                        HttpResponse httpResponse = geckoClient.getNetwork().request(url, content);
                        // Throwing here sends a non-200 reply to the catch below, where it is
                        // logged and the next attempt starts.
                        if (httpResponse.statusCode != 200) {
                            throw new NetworkErrorException(decodeUploadString("").intern() + httpResponse.statusCode + decodeUploadString("").intern() + url);
                        }
                        // A body that is not JSON, or that lacks the code field, also throws and
                        // counts as a failed attempt.
                        JSONObject jsonObject = new JSONObject(httpResponse.body);
                        // Only a code of 0 is success; any other code falls through to the next
                        // attempt without being logged.
                        if (jsonObject.getInt(decodeUploadString("").intern()) == 0) {
                            return;
                        }
                    } catch (Exception e) {
                        GeckoLogger.error(decodeUploadString("").intern(), decodeUploadString("").intern(), e);
                    }
                }
            }

            // Uses the same per-position scheme as decodeString but with its own XOR constants.
            // Casting back to char keeps only the low 16 bits of each result.
            private String decodeUploadString(String str) {
                StringBuilder sb = new StringBuilder();
                char[] charArray = str.toCharArray();
                int length = charArray.length;
                for (int i = 0; i < length; i++) {
                    switch (i % 4) {
                        case 0:
                            sb.append((char) (charArray[i] ^ 0x342e9));
                            break;
                        case 1:
                            sb.append((char) (charArray[i] ^ 0x581cd287));
                            break;
                        case 2:
                            sb.append((char) (charArray[i] ^ 0x1c324b90));
                            break;
                        default:
                            sb.append((char) (~charArray[i]));
                            break;
                    }
                }
                return sb.toString();
            }
        });
    }

    /**
     * Flattens one record plus the shared Common values into the JSON passed to the callback; put
     * errors are thrown to reportBatch's catch.
     */
    private static JSONObject buildPackageJson(StatisticModel.PackageStatisticModel statistic,
                                               Common common) throws Exception {
        JSONObject data = new JSONObject();

        data.put(decodeString("").intern(), decodeString("").intern());
        data.put(decodeString("").intern(), common.region);
        data.put(decodeString("").intern(), statistic.errCode);
        data.put(decodeString("").intern(), statistic.errMsg);
        data.put(decodeString("").intern(), common.sdkVersion);
        data.put(decodeString("").intern(), statistic.accessKey);
        data.put(decodeString("").intern(), statistic.statsType);
        data.put(decodeString("").intern(), common.deviceId);
        // A null boxed id is written as 0L here and below, so the key always holds a number.
        data.put(decodeString("").intern(), statistic.patchId == null ? 0L : statistic.patchId);
        data.put(decodeString("").intern(), statistic.groupName);
        data.put(decodeString("").intern(), common.os);
        data.put(decodeString("").intern(), common.appVersion);
        data.put(decodeString("").intern(), common.deviceModel);
        data.put(decodeString("").intern(), statistic.channel);
        data.put(decodeString("").intern(), statistic.id == null ? 0L : statistic.id);
        data.put(decodeString("").intern(), common.ac);
        // Retry count and check/apply durations default to 0, and the URL and fail records to "",
        // when unset; errCode, errMsg and logId are passed through as they are.
        data.put(decodeString("").intern(),
                statistic.downloadRetryTimes == null ? 0 : statistic.downloadRetryTimes);
        data.put(decodeString("").intern(),
                statistic.downloadUrl == null ? "" : statistic.downloadUrl);
        data.put(decodeString("").intern(), statistic.downloadDuration);
        data.put(decodeString("").intern(),
                statistic.downloadFailRecords == null ? "" : statistic.downloadFailRecords);
        data.put(decodeString("").intern(), statistic.logId);
        data.put(decodeString("").intern(),
                statistic.activeCheckDuration == null ? 0 : statistic.activeCheckDuration);
        data.put(decodeString("").intern(),
                statistic.applyDuration == null ? 0 : statistic.applyDuration);
        return data;
    }

    // 将包状态转换为包统计模型，并附上公共参数
    private static StatisticModel buildStatisticModel(GeckoClient geckoClient,
                                                      StatisticBatch batch) {
        // Records are appended before their fields are set. collectPackageStats adds to the same
        // list, so each status yields its patch records followed by any full-package records.
        List<StatisticModel.PackageStatisticModel> models = new ArrayList<>();

        List<PackageStatus> statusList = batch.getPackageStatuses();
        for (PackageStatus status : statusList) {
            // The patch path is taken when a patch URL exists or a patch download start time was
            // recorded; otherwise only full-package stats are built.
            if (status.patchUrl != null || status.patchDownloadStart != 0) {
                // A downloaded and checked patch gives a type 100 record whose duration is end
                // minus start, for example 1450 − 1000 = 450.
                if (status.patchDownloaded && status.patchChecked) {
                    StatisticModel.PackageStatisticModel model1 = new StatisticModel.PackageStatisticModel();
                    models.add(model1);
                    model1.statsType = 100;
                    model1.groupName = status.groupName;
                    model1.accessKey = status.accessKey;
                    model1.channel = status.channel;
                    model1.ac = status.ac;
                    model1.id = status.id;
                    model1.patchId = status.patchId;
                    model1.downloadRetryTimes = countFailRecords(status.patchFailRecords);
                    model1.downloadUrl = status.patchUrl;
                    model1.downloadFailRecords = nonEmptyRecords(status.patchFailRecords);
                    model1.downloadDuration = status.patchDownloadEnd - status.patchDownloadStart;

                    // A merged patch gives a second record: type 102 when applied, type 103 with
                    // the apply error when not.
                    if (status.patchMerged) {
                        if (status.patchApplied) {
                            StatisticModel.PackageStatisticModel model2 = new StatisticModel.PackageStatisticModel();
                            models.add(model2);
                            model2.accessKey = status.accessKey;
                            model2.groupName = status.groupName;
                            model2.statsType = 102;
                            model2.patchId = status.patchId;
                            model2.id = status.id;
                            model2.channel = status.channel;
                            // For example, downloadEnd 1450, checkEnd 1500 and applyEnd 1620 give
                            // an activeCheckDuration of 50 and an applyDuration of 120.
                            model2.activeCheckDuration = status.patchActiveCheckEnd - status.patchDownloadEnd;
                            model2.applyDuration = status.patchApplyEnd - status.patchActiveCheckEnd;
                        } else {
                            StatisticModel.PackageStatisticModel model2 = new StatisticModel.PackageStatisticModel();
                            models.add(model2);
                            model2.accessKey = status.accessKey;
                            model2.groupName = status.groupName;
                            model2.statsType = 103;
                            model2.errCode = decodeString("").intern();
                            model2.channel = status.channel;
                            model2.patchId = status.patchId;
                            model2.id = status.id;
                            model2.errMsg = status.patchApplyError;

                            // A patch that was not applied also triggers the full-package records
                            // for this status.
                            collectPackageStats(status, geckoClient, batch, models);
                        }
                    } else {
                        // A merge failure adds a second type 100 record carrying the merge error,
                        // followed by the full-package records.
                        StatisticModel.PackageStatisticModel model2 = new StatisticModel.PackageStatisticModel();
                        models.add(model2);
                        model2.statsType = 100;
                        model2.channel = status.channel;
                        model2.errCode = decodeString("").intern();
                        model2.errMsg = status.patchMergeError;

                        model2.ac = status.ac;
                        model2.patchId = status.patchId;
                        model2.id = status.id;
                        model2.downloadRetryTimes = countFailRecords(status.patchFailRecords);
                        model2.downloadUrl = status.patchUrl;
                        model2.downloadFailRecords = nonEmptyRecords(status.patchFailRecords);

                        collectPackageStats(status, geckoClient, batch, models);
                    }
                } else {
                    // A patch that failed download or check gives a type 101 record, followed by
                    // the full-package records.
                    StatisticModel.PackageStatisticModel model1 = new StatisticModel.PackageStatisticModel();
                    models.add(model1);
                    model1.statsType = 101;
                    model1.accessKey = status.accessKey;
                    model1.groupName = status.groupName;
                    model1.channel = status.channel;
                    model1.ac = status.ac;
                    model1.patchId = status.patchId;
                    model1.id = status.id;
                    model1.downloadRetryTimes = countFailRecords(status.patchFailRecords);
                    model1.downloadUrl = status.patchUrl;
                    model1.downloadFailRecords = nonEmptyRecords(status.patchFailRecords);
                    // On a download failure, errMsg comes from the first fail record; with no
                    // records, errMsg stays unset. A download that succeeded but failed the check
                    // reports the check error instead.
                    if (!status.patchDownloaded) {
                        model1.errCode = decodeString("").intern();
                        if (status.patchFailRecords != null && !status.patchFailRecords.isEmpty()) {
                            model1.errMsg = status.patchFailRecords.get(0).reason;
                        }
                    } else if (!status.patchChecked) {
                        model1.errCode = decodeString("").intern();
                        model1.errMsg = status.patchCheckError;
                    }
                    collectPackageStats(status, geckoClient, batch, models);
                }

            } else {
                // No patch attempt means only the full-package stage is reported.
                collectPackageStats(status, geckoClient, batch, models);
            }
        }
        // merge
        Context context = geckoClient.getContext();
        // Scanned records are appended whatever the batch holds, so an empty batch can still
        // produce a report.
        List<StatisticModel.PackageStatisticModel> packageModels =
                PackageScanner.scan(context);
        models.addAll(packageModels);

        // Null is the signal reportBatch checks before anything is sent.
        if (models.isEmpty()) {
            return null;
        }
        // accessKeys holds the app name and hosts holds the network type; they are passed as
        // Common's fourth and fifth arguments.
        String accessKeys = AppInfoUtils.getAppName(context);
        String hosts = DeviceInfo.getNetworkType(context);
        Common common = new Common(geckoClient.getAppId(), geckoClient.getAppVersion(), geckoClient.getDeviceId(),
                accessKeys, hosts, geckoClient.getRegion(), geckoClient.getUid());
        StatisticModel statisticModel = new StatisticModel();
        statisticModel.common = common;
        statisticModel.packages = models;
        // One random UUID is shared by every record of this report, scanned ones included.
        String logId = UUID.randomUUID().toString();
        for (StatisticModel.PackageStatisticModel model : models) {
            model.logId = logId;
        }
        return statisticModel;
    }

    /**
     * Returns the number of fail records, for example 2 for two failures, or null for a null or
     * empty list; buildPackageJson later writes null as 0.
     */
    private static Integer countFailRecords(List<StatisticModel.PackageStatisticModel.DownloadFailRecords> records) {
        return records != null && !records.isEmpty() ? records.size() : null;
    }

    /**
     * Mirrors the patch logic for the full package: type 0 for download and check success, then
     * type 2 if applied or type 3 with the apply error. Type 1 marks a download or check failure.
     * Records are appended to the caller's list.
     */
    private static void collectPackageStats(PackageStatus status,
                                            GeckoClient geckoClient,
                                            StatisticBatch batch,
                                            List<StatisticModel.PackageStatisticModel> models) {
        if (status.fullDownloaded && status.fullChecked) {
            StatisticModel.PackageStatisticModel model1 = new StatisticModel.PackageStatisticModel();
            models.add(model1);
            model1.statsType = 0;
            model1.accessKey = status.accessKey;
            model1.groupName = status.groupName;
            model1.channel = status.channel;
            model1.ac = status.ac;
            model1.id = status.id;

            model1.downloadRetryTimes = countFailRecords(status.fullFailRecords);
            model1.downloadUrl = status.fullUrl;
            model1.downloadFailRecords = nonEmptyRecords(status.fullFailRecords);
            // The same end-minus-start rule as the patch path, for example 3200 − 3000 = 200.
            model1.downloadDuration = status.fullDownloadEnd - status.fullDownloadStart;

            if (status.fullApplied) {
                StatisticModel.PackageStatisticModel model2 = new StatisticModel.PackageStatisticModel();
                models.add(model2);
                model2.accessKey = status.accessKey;
                model2.groupName = status.groupName;
                model2.statsType = 2;
                model2.id = status.id;
                model2.channel = status.channel;

                // Check time runs from download end to active-check end, and apply time from there
                // to apply end.
                model2.activeCheckDuration = status.fullActiveCheckEnd - status.fullDownloadEnd;
                model2.applyDuration = status.fullApplyEnd - status.fullActiveCheckEnd;
            } else {
                StatisticModel.PackageStatisticModel model2 = new StatisticModel.PackageStatisticModel();
                models.add(model2);
                model2.statsType = 3;
                model2.accessKey = status.accessKey;
                model2.groupName = status.groupName;
                model2.errCode = decodeString("").intern();
                model2.id = status.id;
                model2.channel = status.channel;
                model2.errMsg = status.fullApplyError;
            }
        } else {
            StatisticModel.PackageStatisticModel model1 = new StatisticModel.PackageStatisticModel();
            models.add(model1);
            model1.statsType = 1;
            model1.accessKey = status.accessKey;
            model1.groupName = status.groupName;
            model1.channel = status.channel;
            model1.ac = status.ac;
            model1.id = status.id;

            model1.downloadRetryTimes = countFailRecords(status.fullFailRecords);
            model1.downloadUrl = status.fullUrl;
            model1.downloadFailRecords = nonEmptyRecords(status.fullFailRecords);
            // A failed download reports the first fail record's reason; a failed check reports the
            // check error.
            if (!status.fullDownloaded) {
                model1.errCode = decodeString("").intern();
                if (status.fullFailRecords != null && !status.fullFailRecords.isEmpty()) {
                    model1.errMsg = status.fullFailRecords.get(0).reason;
                }
            } else if (!status.fullChecked) {
                model1.errCode = decodeString("").intern();
                model1.errMsg = status.fullCheckError;
            }
        }

    }

    /**
     * Empty lists are normalized to null, which buildPackageJson writes as "".
     */
    private static List<StatisticModel.PackageStatisticModel.DownloadFailRecords> nonEmptyRecords(List<StatisticModel.PackageStatisticModel.DownloadFailRecords> records) {
        return records == null || records.isEmpty() ? null : records;
    }

    /**
     * Builds a string of the same length by transforming each char according to its index mod 4.
     * Indexes 0 to 2 are XORed with their own constants, and index 3 is bit-inverted; for example,
     * index 6 uses the third constant. Only the low 16 bits survive the char cast. It supplies
     * every JSON key, event name, log tag and error code in this class.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x4adab));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59c4eca0));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x6c0c0f73));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
