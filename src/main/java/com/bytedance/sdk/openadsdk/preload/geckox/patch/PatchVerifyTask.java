/*
 * Checks the downloaded patch bytes against the patch's MD5 and, on a match, passes the same pair
 * onward unchanged. A mismatch or read failure becomes a VerifyException that carries the channel,
 * patch id and cause message, so no merge is attempted with a bad patch.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.VerifyException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.PackageVerifier;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

/**
 * <p>
 * Task to verify the patch.
 * </p>
 */
public class PatchVerifyTask extends PipelineStep {
    @Override
    public Object process(Pipeline pipeline, Object data) throws Throwable {
        return handle(pipeline, (Pair<Buffer, UpdatePackage>) data);
    }

    public Object handle(Pipeline<Pair<Buffer, UpdatePackage>> pipeline,
                    Pair<Buffer, UpdatePackage> data) throws Throwable {
        GeckoLogger.debug(decode("").intern(), new Object[]{decode("").intern(), data.second.getChannel()});
        final Buffer buffer = data.first;
        // Writing the download may have moved the buffer position, so rewinding lets the checksum
        // start at byte 0.
        buffer.seek(0);
        final UpdatePackage updatePackage = data.second;
        try {
            // This checks the patch's own MD5; the merged result is checked later against the full
            // package's MD5.
            PackageVerifier.verifyMd5(new BufferInputStream(buffer), updatePackage.getPatch().getMd5());
        } catch (final Throwable throwable) {
            throw new VerifyException(decode("").intern() + updatePackage.getChannel() + decode("").intern() + updatePackage.getPatch().getId() + decode("").intern() + throwable.getMessage(),
                    throwable);
        }

        // The pair is forwarded as is, so the next step receives the same open buffer.
        return pipeline.proceed(data);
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
                    builder.append((char) (cs[i] ^ 0x4fbdc));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59e11bdd));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xb006196b));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
