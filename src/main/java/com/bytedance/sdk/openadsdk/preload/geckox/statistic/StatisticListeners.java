/*
 * Builds pipeline listeners that write the outcome and uptime timestamps of package download,
 * merge, verify and apply steps into per-channel PackageStatus records, plus one listener that
 * hands the batch for a step key to StatisticReporter. Each recording callback takes the (URI,
 * UpdatePackage) pair the pipeline holds for FullPackageLoader or PatchPackageLoader. It looks up
 * StatisticBatch.of(step key).getPackageStatus(channel) and sets flags, stamps and error text on
 * that record. Download listeners stamp the start in onRetry and the end in onSuccess or onError,
 * so a duration is end minus start on one record. Several listeners write the same fields, so when
 * more than one is attached to a step, the last callback to run decides the stored value.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.preload.geckox.task.FullPackageLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.task.PatchPackageLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageStatus;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

/**
 * Holds only static factories; each call returns a new anonymous listener whose only captured
 * state is the GeckoClient or Context argument, while all recorded data lives in the records that
 * StatisticBatch hands out.
 */
public class StatisticListeners {
    /**
     * 上报统计的listener
     */
    public static PipelineListener createReportingListener(final GeckoClient geckoClient) {
        return new PipelineListener() {

            @Override
            public <T> void onStart(Pipeline<T> pipeline, PipelineStep step) {
                super.onStart(pipeline, step);
                // A report is sent for the batch of this step key when the step starts, fails or
                // errors; onSuccess is not overridden, so a successful finish sends nothing
                // through this listener.
                StatisticReporter.reportBatch(geckoClient, StatisticBatch.of(step.getKey()));
            }

            @Override
            public <T> void onFailure(Pipeline<T> pipeline, PipelineStep step, Throwable t) {
                super.onFailure(pipeline, step, t);
                StatisticReporter.reportBatch(geckoClient, StatisticBatch.of(step.getKey()));
            }

            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                StatisticReporter.reportBatch(geckoClient, StatisticBatch.of(step.getKey()));
            }
        };
    }

    /**
     * 下载结果统计构造 listener
     */
    public static PipelineListener createDownloadStatisticListener(final Context context) {
        return new PipelineListener() {

            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                // The pipeline input registered for PatchPackageLoader must be present, since
                // pair.second is dereferenced at once; pair.first is the download URI and
                // pair.second the package being updated.
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                // Records are keyed first by step key and then by channel, so two packages on
                // different channels in the same step get separate PackageStatus records.
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                packageStatus.patchDownloaded = false;
                String url = pair.first.toString();
                // The end stamp is overwritten on each error, so after several failed attempts it
                // holds the time of the last one.
                packageStatus.patchDownloadEnd = SystemClock.uptimeMillis();
                // One failure record is appended per error rather than replacing the list; for
                // example, two failed attempts against the same URL leave two entries, each with
                // that URL and its own message, which may be null because Throwable.getMessage can
                // return null.
                packageStatus.patchFailRecords.add(new StatisticModel.PackageStatisticModel.
                        DownloadFailRecords(url, error.getMessage()));
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                super.onSuccess(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                packageStatus.patchDownloaded = true;
                // Paired with patchDownloadStart from onRetry; a start of 1000 and an end of 1450
                // span 450 ms of device uptime, and SystemClock.uptimeMillis values are only
                // comparable within one boot.
                packageStatus.patchDownloadEnd = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onRetry(Pipeline<T> pipeline, PipelineStep step) {
                super.onRetry(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // onRetry is the only callback here that fills the identity fields and the start
                // stamp, so a record gets patchUrl and patchDownloadStart only after onRetry has
                // run for that step key and channel.
                packageStatus.patchUrl = pair.first.toString();
                // Network type is captured at the moment of the attempt, so a later attempt on
                // another network overwrites it.
                packageStatus.ac = DeviceInfo.getNetworkType(context);
                packageStatus.patchDownloadStart = SystemClock.uptimeMillis();
                // Both getPatch() and getFullPackage() are dereferenced, so the UpdatePackage must
                // carry a patch and a full package by the time this runs; id holds the full
                // package id even on the patch path.
                packageStatus.patchId = pair.second.getPatch().getId();
                packageStatus.id = pair.second.getFullPackage().getId();
                packageStatus.channel = pair.second.getChannel();
            }
        };
    }

    /**
     * 合并流程耗时的listener
     */
    public static PipelineListener createPatchStatisticListener() {
        // Patch merge timing. Writes patchActiveCheckEnd, a different field from the patchMergeTime
        // written by createPatchDownloadListener.
        return new PipelineListener() {
            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // On error the merge is marked failed and the message is kept; the message may be
                // null.
                packageStatus.patchMerged = false;
                packageStatus.patchActiveCheckEnd = SystemClock.uptimeMillis();
                packageStatus.patchMergeError = error.getMessage();
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                super.onSuccess(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Success sets the flag and stamp but leaves patchMergeError untouched, so text
                // from an earlier error on the same record stays.
                packageStatus.patchMerged = true;
                packageStatus.patchActiveCheckEnd = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * 全量更新耗时的listener
     */
    public static PipelineListener createFullPackageStatisticListener() {
        return new PipelineListener() {
            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                // Uses the FullPackageLoader input, so this listener needs that input present in
                // the pipeline rather than the patch one.
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Records a failed full-package check with its end stamp and message.
                packageStatus.fullChecked = false;
                packageStatus.fullActiveCheckEnd = SystemClock.uptimeMillis();
                packageStatus.fullCheckError = error.getMessage();
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                super.onSuccess(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // fullCheckError is not cleared here, so a message from a previous error on this
                // record survives a later success.
                packageStatus.fullChecked = true;
                packageStatus.fullActiveCheckEnd = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Writes the same fullApplied/fullApplyEnd/fullApplyError fields as createFullPackageResultListener. If both run
     * for one step key and channel, the later write decides the stored value.
     */
    public static PipelineListener createFullPackageFailureListener() {
        return new PipelineListener() {
            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                // Same fields and write order as the onError of createFullPackageResultListener;
                // both take the message from the Throwable.
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                packageStatus.fullApplied = false;
                packageStatus.fullApplyEnd = SystemClock.uptimeMillis();
                packageStatus.fullApplyError = error.getMessage();
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                super.onSuccess(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Success does not reset fullApplyError, so a prior error message can sit next to
                // fullApplied = true.
                packageStatus.fullApplied = true;
                packageStatus.fullApplyEnd = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Patch activate result. Shares the patchApplied/patchApplyEnd/patchApplyError fields with createPatchResultListener, so
     * the same last-write rule applies.
     */
    public static PipelineListener createPatchFailureListener() {
        return new PipelineListener() {
            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                // Reads the PatchPackageLoader input; the error path writes the message before the
                // end stamp, the reverse of createPatchResultListener, which does not change the
                // stored result.
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                packageStatus.patchApplied = false;
                packageStatus.patchApplyError = error.getMessage();
                packageStatus.patchApplyEnd = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                super.onSuccess(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Like the full-package variant, success leaves any earlier patchApplyError in
                // place.
                packageStatus.patchApplied = true;
                packageStatus.patchApplyEnd = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Records the apply result optimistically: onStart marks fullApplied true with a stamp, and
     * only onError or onFailure turn it false. With no onSuccess override, a step that completes
     * keeps the onStart values, so fullApplyEnd then holds the start time.
     */
    public static PipelineListener createFullPackageResultListener() {
        return new PipelineListener() {

            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                Pair<Uri, UpdatePackage> pair =
                        pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                packageStatus.fullApplied = false;
                packageStatus.fullApplyEnd = SystemClock.uptimeMillis();
                // Error and failure write the same three fields; only the Throwable whose message
                // is stored differs.
                packageStatus.fullApplyError = error.getMessage();
            }

            @Override
            public <T> void onFailure(Pipeline<T> pipeline, PipelineStep step, Throwable t) {
                super.onFailure(pipeline, step, t);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                packageStatus.fullApplied = false;
                packageStatus.fullApplyEnd = SystemClock.uptimeMillis();
                // Same as onError, using the failure Throwable's message.
                packageStatus.fullApplyError = t.getMessage();
            }

            @Override
            public <T> void onStart(Pipeline<T> pipeline, PipelineStep step) {
                super.onStart(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Written before the step's work runs; a later onError or onFailure for this key
                // and channel overwrites both fields.
                packageStatus.fullApplied = true;
                packageStatus.fullApplyEnd = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Follows the same optimistic pattern as createFullPackageResultListener, but for
     * patchApplied, patchApplyEnd and patchApplyError on the PatchPackageLoader input.
     */
    public static PipelineListener createPatchResultListener() {
        return new PipelineListener() {
            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                packageStatus.patchApplied = false;
                packageStatus.patchApplyEnd = SystemClock.uptimeMillis();
                packageStatus.patchApplyError = error.getMessage();
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                // Only delegates to the base listener, so on success the record keeps what onStart
                // wrote: patchApplied true and patchApplyEnd equal to the start time.
                super.onSuccess(pipeline, step);
            }

            @Override
            public <T> void onFailure(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onFailure(pipeline, step, error);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Failure is handled exactly like onError, so either callback leaves patchApplied
                // false with a fresh stamp.
                packageStatus.patchApplied = false;
                packageStatus.patchApplyEnd = SystemClock.uptimeMillis();
                packageStatus.patchApplyError = error.getMessage();
            }

            @Override
            public <T> void onStart(Pipeline<T> pipeline, PipelineStep step) {
                super.onStart(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Set at start and relied on as the success value, because onSuccess records
                // nothing.
                packageStatus.patchApplied = true;
                packageStatus.patchApplyEnd = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * 下载全量更新包结果统计构造 listener
     */
    public static PipelineListener createPackageStatisticListener(final Context context) {
        // Full-package counterpart of createDownloadStatisticListener: it stamps start in onRetry,
        // end in onSuccess or onError, and appends a fail record per error to fullFailRecords.
        return new PipelineListener() {

            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // The URL is read from the pipeline input rather than from the record, so it is
                // present even if onRetry never filled fullUrl.
                String url = pair.first.toString();
                packageStatus.fullDownloaded = false;
                // Overwritten per error; after retries it holds the last error time.
                packageStatus.fullDownloadEnd = SystemClock.uptimeMillis();
                // Appends; for example, three failed attempts leave three entries in
                // fullFailRecords.
                packageStatus.fullFailRecords.add(new StatisticModel.PackageStatisticModel.
                        DownloadFailRecords(url, error.getMessage()));
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                super.onSuccess(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                packageStatus.fullDownloaded = true;
                // With fullDownloadStart from onRetry, for example 2000 and 2800, the record spans
                // 800 ms of uptime.
                packageStatus.fullDownloadEnd = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onRetry(Pipeline<T> pipeline, PipelineStep step) {
                super.onRetry(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(FullPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // fullUrl and fullDownloadStart are written only here, so each retry moves the
                // start stamp to that attempt.
                packageStatus.fullUrl = pair.first.toString();
                packageStatus.ac = DeviceInfo.getNetworkType(context);
                packageStatus.fullDownloadStart = SystemClock.uptimeMillis();
                // No patchId is set on this path; only the full package id and channel are
                // recorded.
                packageStatus.id = pair.second.getFullPackage().getId();
                packageStatus.channel = pair.second.getChannel();
                // TextUtils.isEmpty treats null and "" as empty, so a blank value never overwrites
                // an earlier one; for example, "a" from a first retry stays when a second retry
                // brings an empty key.
                if (!TextUtils.isEmpty(pair.second.getAccessKey())) {
                    packageStatus.accessKey = pair.second.getAccessKey();
                }
                // Same keep-if-blank rule as accessKey, applied to the group name.
                if (!TextUtils.isEmpty(pair.second.getGroupName())) {
                    packageStatus.groupName = pair.second.getGroupName();
                }
            }
        };
    }

    /**
     * 合并流程耗时的listener
     */
    public static PipelineListener createPatchDownloadListener() {
        // Writes patchMergeTime rather than patchActiveCheckEnd. Both fields are set by different
        // listeners and can hold different timestamps for the same channel.
        return new PipelineListener() {
            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                // Reads the PatchPackageLoader input, the same pair used by
                // createPatchStatisticListener, so both listeners land on the same record when
                // attached to one step.
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // patchMerged and patchMergeError are shared with createPatchStatisticListener, so
                // the later of the two callbacks decides them.
                packageStatus.patchMerged = false;
                packageStatus.patchMergeTime = SystemClock.uptimeMillis();
                packageStatus.patchMergeError = error.getMessage();
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                super.onSuccess(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // As in the other merge listener, a success leaves any earlier patchMergeError in
                // place.
                packageStatus.patchMerged = true;
                packageStatus.patchMergeTime = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Patch verify result. Both the error and success paths stamp patchVerifyTime.
     */
    public static PipelineListener createPatchSuccessListener() {
        return new PipelineListener() {
            @Override
            public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable error) {
                super.onError(pipeline, step, error);
                // Needs the PatchPackageLoader input; the channel from pair.second selects the
                // record.
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Marks verification failed and keeps the message, which may be null.
                packageStatus.patchChecked = false;
                packageStatus.patchVerifyTime = SystemClock.uptimeMillis();
                packageStatus.patchCheckError = error.getMessage();
            }

            @Override
            public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
                super.onSuccess(pipeline, step);
                Pair<Uri, UpdatePackage> pair = pipeline.getInput(PatchPackageLoader.class);
                PackageStatus packageStatus = StatisticBatch.of(step.getKey())
                        .getPackageStatus(pair.second.getChannel());
                // Sets the flag and stamps patchVerifyTime without touching patchCheckError, so a
                // message left by an earlier error on the same record remains.
                packageStatus.patchChecked = true;
                packageStatus.patchVerifyTime = SystemClock.uptimeMillis();
            }
        };
    }
}
