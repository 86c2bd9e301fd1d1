/*
 * Moves the merged content into a directory named after the new version, then emits the channel
 * and that version. Starting from the merged file, it goes up two levels to the download directory
 * and renames it to a sibling named by the version, removing any existing one first. A failed
 * rename throws a RuntimeException that carries the source path.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;

/**
 * <p>
 * Task to rename the merged directory to a version number.
 * </p>
 */
public class VersionRenameTask extends PipelineStep {

    @Override
    public Object process(Pipeline pipeline, Object data) throws Throwable {
        return handle(pipeline, (Pair<File, UpdatePackage>) data);
    }

    public Object handle(Pipeline<Pair<String, Long>> pipeline,
                    Pair<File, UpdatePackage> data) throws Throwable {
        GeckoLogger.debug(decode("").intern(), new Object[]{decode("").intern(), data.second.getChannel()});

        final File patchFile = data.first;
        // The merged file sits in a subdirectory of the download directory, so two parents up is
        // the download directory itself.
        final File baseDir = patchFile.getParentFile().getParentFile();
        final long version = data.second.getVersion();
        // The target sits beside the download directory; version 12 gives a sibling directory
        // named "12".
        final File destDir = new File(baseDir.getParentFile(), version + "");
        // File.renameTo does not replace an existing non-empty directory, so any old copy of this
        // version is removed first.
        FileUtils.delete(destDir);
        // renameTo reports failure by returning false instead of throwing, so the result has to be
        // checked explicitly.
        if (!baseDir.renameTo(destDir)) {
            throw new RuntimeException(decode("").intern() + baseDir.getAbsolutePath());
        }

        return pipeline.proceed(new Pair<>(data.second.getChannel(), version));
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        // Same position-based XOR and complement scheme as the other steps, with its own
        // constants.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x3bcd8));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x58479524));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xe5f6ba0));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
