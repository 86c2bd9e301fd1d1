/*
 * Extracts a full package held in a Buffer into the folder that holds the buffer's own file, then
 * hands that file and its UpdatePackage to the next step. The buffer is rewound and streamed
 * through ArchiveUtils.unzip, and it is closed only after extraction succeeds. The folder named
 * after the channel is then moved to a fixed sibling name, replacing any old one. Extraction
 * errors and a failed rename both surface as RuntimeException. The output Pair<File,
 * UpdatePackage> is the shape VersionRenameTask accepts.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch2;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ArchiveUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

/**
 * 全量包解压任务
 */
public class FullPackageUnzipTask extends PipelineStep {
    public Object unzipFullPackage(Pipeline<Pair<File, UpdatePackage>> pipeline,
                                   Pair<Buffer, UpdatePackage> input) throws Throwable {
        GeckoLogger.d(decodeString("")
                        .intern(),
                decodeString("")
                        .intern(),
                input.second.getChannel());
        Buffer source = input.first;
        UpdatePackage updatePackage = input.second;
        // Rewinds the buffer so extraction starts at the first byte, whatever position an earlier
        // read left it at.
        source.seek(0);
        File zipFile = source.getFile();
        // Extraction happens next to the zip file itself, so the archive and its contents share
        // one folder.
        File dstFolder = zipFile.getParentFile();
        try {
            // The channel name goes to unzip, and the rename below expects a folder of that name
            // inside dstFolder afterwards.
            ArchiveUtils.unzip(
                    new BufferInputStream(source),
                    dstFolder.getAbsolutePath(),
                    updatePackage.getChannel());
            source.close();
        } catch (Exception e) {
            // Wraps the failure with channel and full package id, keeping the original exception
            // as the cause.
            throw new RuntimeException(decodeString("")
                            .intern() + updatePackage.getChannel()
                            + decodeString("")
                            .intern() + updatePackage.getFullPackage().getId() + e.getMessage(),
                    e);
        }

        File tmpFolder = new File(dstFolder, decodeString("")
                .intern());
        // Deletes any leftover folder at the target name so the rename below has a free
        // destination.
        FileUtils.delete(tmpFolder);
        // renameTo reports failure only through its boolean result, which is turned into an
        // exception carrying the destination folder path.
        if (!new File(dstFolder, updatePackage.getChannel()).renameTo(tmpFolder)) {
            throw new RuntimeException(decodeString("")
                    .intern() + dstFolder.getAbsolutePath());
        }
        // Passes the zip file, not the folder, so the next step can recover dstFolder through
        // getParentFile.
        return pipeline.proceed(
                new Pair<>(source.getFile(), updatePackage)
        );
    }

    @Override
    public Object execute(Pipeline pipeline, Object input) throws Throwable {
        // Unchecked cast; input of any other shape fails with ClassCastException when its members
        // are read.
        return unzipFullPackage(pipeline, (Pair<Buffer, UpdatePackage>) input);
    }

    /**
     * Maps each character by its index mod 4: XOR with one of three constants for positions 0 to
     * 2, and bitwise complement for position 3. The char cast keeps only the low 16 bits, and the
     * output has the same length as the input.
     */
    private static String decodeString(String str) {
        StringBuilder StrB = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    StrB.append((char) (charArray[i] ^ 0x3cc24));
                    break;
                case 1:
                    StrB.append((char) (charArray[i] ^ 0x58496304));
                    break;
                case 2:
                    StrB.append((char) (charArray[i] ^ 0x11578016));
                    break;
                default:
                    StrB.append((char) (~charArray[i]));
                    break;
            }
        }
        return StrB.toString();
    }
}
