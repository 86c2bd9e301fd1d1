/*
 * Renames an extracted package folder to the package's version number and passes the channel and
 * version onward. The folder is taken as the parent of the given file, and the new name is a
 * sibling under the same parent. Any existing folder with that version name is deleted first. A
 * failed rename raises RuntimeException with the source path. The next step receives Pair<String,
 * Long>.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch2;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

/**
 * 版本重命名任务
 */
public class VersionRenameTask extends PipelineStep {

    public Object renameToVersion(Pipeline<Pair<String, Long>> pipeline,
                                  Pair<File, UpdatePackage> input) throws Throwable {
        GeckoLogger.d(decodeString("")
                        .intern(),
                decodeString("")
                        .intern(),
                input.second.getChannel());
        // With FullPackageUnzipTask's output this is the folder holding the zip and the extracted
        // content.
        File srcFolder = input.first.getParentFile();
        long version = input.second.getVersion();
        // Example: parent cacheDir/ak/ch/12x and version 12 give the target cacheDir/ak/ch/12.
        File dstFolder = new File(srcFolder.getParentFile(), version + "");
        // Clears a previous copy of this version so the rename has a free target and old files are
        // not mixed in.
        FileUtils.delete(dstFolder);
        // renameTo signals failure only by returning false, turned here into an exception.
        if (!srcFolder.renameTo(dstFolder)) {
            throw new RuntimeException(decodeString("")
                    .intern() + srcFolder.getAbsolutePath());
        }
        // Only the channel and numeric version go on; the UpdatePackage itself is dropped.
        return pipeline.proceed(
                new Pair<>(input.second.getChannel(), version)
        );
    }

    @Override
    public Object execute(Pipeline pipeline, Object input) throws Throwable {
        return renameToVersion(pipeline, (Pair<File, UpdatePackage>) input);
    }

    /**
     * Transforms characters by position mod 4, XOR for three positions and complement for the
     * fourth.
     */
    private static String decodeString(String str) {
        StringBuilder StrB = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    StrB.append((char) (charArray[i] ^ 0x2cd83));
                    break;
                case 1:
                    StrB.append((char) (charArray[i] ^ 0x56ca9b45));
                    break;
                case 2:
                    StrB.append((char) (charArray[i] ^ 0xe08e35ff));
                    break;
                default:
                    StrB.append((char) (~charArray[i]));
                    break;
            }
        }
        return StrB.toString();
    }
}
