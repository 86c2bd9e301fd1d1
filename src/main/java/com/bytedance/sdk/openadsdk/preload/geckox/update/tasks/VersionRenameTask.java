/*
 * Renames the directory that holds the verified file to a sibling directory named by the package
 * version, then forwards the channel and version. It assumes the file sits two levels below that
 * directory, as laid out by the download step. Any existing directory for that version is deleted
 * first, and a failed rename throws.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.tasks;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;

/**
 * 将channel版本 重命名为 version
 */

public class VersionRenameTask extends PipelineStep {

    // Decodes an obfuscated string literal
    private static String xorDecode(String str) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.toCharArray().length; i++) {
            switch (i % 4) {
                case 0x0:
                    builder.append((char) (str.toCharArray()[i] ^ 0x3f78c));
                    break;
                case 0x1:
                    builder.append((char) (str.toCharArray()[i] ^ 0x5857f2db));
                    break;
                case 0x2:
                    builder.append((char) (str.toCharArray()[i] ^ 0x44d137e1));
                    break;
                default:
                    builder.append((char) (~str.toCharArray()[i]));
                    break;
            }}
        return builder.toString();
    }

    @Override
    public Object process(Pipeline pipeline, Object arg) throws Throwable {
        return renameToVersion(pipeline, (Pair<File, UpdatePackage>) arg);
    }

    public Object renameToVersion(Pipeline<Pair<String, Long>> pipeline, Pair<File, UpdatePackage> forwardMessage)
            throws Throwable {

        GeckoLogger.debug(xorDecode("").intern(), xorDecode("").intern(), forwardMessage.second.getChannel());

        // The file's parent is the download subdirectory; the grandparent is the per-version
        // working directory from the download step.
        File packageDir = forwardMessage.first.getParentFile().getParentFile();
        long version = forwardMessage.second.getVersion();
        // For version 42, the target is a directory named "42" beside the working directory,
        // inside the channel directory.
        File newPackageDir = new File(packageDir.getParentFile(), version + "");
        // An existing directory of the same version is removed first, so the rename replaces it.
        FileUtils.delete(newPackageDir);
        if (!packageDir.renameTo(newPackageDir)) {
            throw new RuntimeException(xorDecode("").intern() + packageDir.getAbsolutePath());
        }

        // Later steps receive only the channel name and the numeric version, not the file.
        return pipeline.proceed(new Pair<>(forwardMessage.second.getChannel(), version));
    }
}
