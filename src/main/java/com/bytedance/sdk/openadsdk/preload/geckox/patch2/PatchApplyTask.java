/*
 * Rebuilds a full package from a downloaded patch with BsPatch and passes the result onward as a
 * fresh Buffer. The patch buffer is closed and released first, and only its file is used. The old
 * file is found under the channel folder in the subfolder of the package's local version. The
 * output is written beside the patch, and the patch file is deleted whether patching succeeds or
 * not. setup must run first, because the client supplies the Context for the new buffer. That
 * buffer is released once the rest of the pipeline returns or throws.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch2;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.BsPatch;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;

/**
 * 补丁合入任务
 */
public class PatchApplyTask  extends PipelineStep {
    /**
     * Client set in setup; it is null before setup and is read only for its Context.
     */
    private GeckoClient geckoX;

    @Override
    public void setup(Object... args) {
        super.setup(args);
        // Expects the client as the first argument; no arguments gives
        // ArrayIndexOutOfBoundsException, and a wrong type gives ClassCastException.
        geckoX = (GeckoClient) args[0];
    }

    @Override
    public Object execute(Pipeline pipeline, Object input) throws Throwable {
        return applyPatch(pipeline, (Pair<Buffer, UpdatePackage>) input);
    }

    private static String decodeString(String str) {
        StringBuilder StrB = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    StrB.append((char) (charArray[i] ^ 0x36e04));
                    break;
                case 1:
                    StrB.append((char) (charArray[i] ^ 0x582b5ede));
                    break;
                case 2:
                    StrB.append((char) (charArray[i] ^ 0x50d3cca0));
                    break;
                default:
                    StrB.append((char) (~charArray[i]));
                    break;
            }
        }
        return StrB.toString();
    }


    /**
     * 合入Patch
     */
    public Object applyPatch(Pipeline<Pair<Buffer, UpdatePackage>> pipeline, Pair<Buffer, UpdatePackage> input) throws Throwable {
        GeckoLogger.d(decodeString("").intern(), decodeString("").intern(), input.second.getChannel());
        Buffer source = input.first;
        File srcFile = source.getFile();
        // Only the file path is needed from here on, so the buffer is closed and released before
        // patching reads the file directly.
        source.close();
        source.release();
        // Goes up two levels from the patch file. With PatchDownloadTask's layout,
        // cacheDir/ak/ch/12<suffix>/<patch> gives cacheDir/ak/ch, the channel folder.
        File srcFolder = srcFile.getParentFile().getParentFile();

        UpdatePackage updatePackage = input.second;
        // The base file for patching sits in the folder named after the locally installed version.
        File fileLatest = new File(
                srcFolder,
                updatePackage.getLocalVersion() + File.separator + decodeString("")
                        .intern());
        File file = new File(srcFile.getParentFile(), decodeString("")
                .intern());
        // Removes any earlier output so BsPatch never starts from a stale result.
        FileUtils.delete(file);

        try {
            // Arguments are old file, patch file, output directory and output file name.
            BsPatch.patch(
                    fileLatest,
                    srcFile,
                    file.getParentFile(),
                    file.getName()
            );
        } catch (Exception e) {
            // Failure message carries channel and patch id (not full package id), and the cause is
            // kept.
            throw new RuntimeException(
                    decodeString("")
                            .intern() + updatePackage.getChannel()
                            + decodeString("")
                            .intern() + updatePackage.getPatch().getId()
                            + decodeString("")
                            .intern() + e.getMessage(),
                    e);
        } finally {
            // Deletes the patch file on both success and failure; a retry must download it again.
            FileUtils.delete(srcFile);
        }

        // Buffer sized to the produced file, so later reads cover exactly the patched output.
        source = BufferFactory.create(geckoX.getContext(), file, file.length());
        try {
            return pipeline.proceed(new Pair<Buffer, UpdatePackage>(
                    source,
                    updatePackage
            ));
        } finally {
            // Released after downstream finishes, so later steps must not keep the buffer beyond
            // proceed.
            source.release();
        }
    }
}
