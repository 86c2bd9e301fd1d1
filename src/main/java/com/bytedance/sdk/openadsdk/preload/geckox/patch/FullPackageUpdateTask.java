/*
 * Checks the merged package against the full package's MD5 and, on a match, passes the merged File
 * rather than the buffer to the next step. A checksum mismatch or a read failure is wrapped in a
 * RuntimeException that names the channel and the patch id, which stops the pipeline.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.PackageVerifier;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;

/**
 * <p>
 * Task to verify the merged full package and pass on its file.
 * </p>
 */
public class FullPackageUpdateTask extends PipelineStep {
    @Override
    public Object process(Pipeline pipeline, Object data) throws Throwable {
        // Unchecked cast: the incoming pair must hold a Buffer, such as the one BsPatchTask emits.
        return handle(pipeline, (Pair<Buffer, UpdatePackage>) data);
    }

    public Object handle(Pipeline<Pair<File, UpdatePackage>> pipeline, Pair<Buffer, UpdatePackage> data) throws Throwable {
        GeckoLogger.debug(decode("").intern(), new Object[]{decode("").intern(), data.second.getChannel()});
        final Buffer buffer = data.first;
        // Rewinding makes the MD5 cover the whole file from its first byte, wherever earlier reads
        // or writes left the position.
        buffer.seek(0);
        final UpdatePackage updatePackage = data.second;
        try {
            // The full package's MD5 is used here, not the patch's, because the buffer now holds
            // the merged output.
            PackageVerifier.verifyMd5(new BufferInputStream(buffer), updatePackage.getFullPackage()
                    .getMd5());
        } catch (Throwable throwable) {
            throw new RuntimeException(decode("").intern() + updatePackage.getChannel() + decode("").intern() + updatePackage.getPatch().getId() + decode("").intern() + throwable.getMessage(), throwable);
        }

        // The buffer is not closed here; BsPatchTask, which created it, closes it after this
        // proceed call returns.
        return pipeline.proceed(new Pair<>(buffer.getFile(), updatePackage));
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        // Same position-based XOR and complement scheme as the other steps, with different
        // constants.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x50604));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59e269f6));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xd580bbaf));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
