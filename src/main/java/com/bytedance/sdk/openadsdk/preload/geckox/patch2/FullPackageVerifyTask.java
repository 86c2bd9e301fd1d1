/*
 * Checks a downloaded full package against the MD5 in its metadata before anything uses it. The
 * buffer is rewound and read through a BufferInputStream by PackageVerifier.verifyMd5. If anything
 * is thrown during that read, the buffer is released and a RuntimeException with channel, package
 * id and the original message is raised. On success the same Pair goes on unchanged, leaving the
 * stream wherever verification stopped. The next reader must rewind, as FullPackageUnzipTask does.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch2;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.PackageVerifier;

/**
 * 全量包验证任务
 */
public class FullPackageVerifyTask extends PipelineStep {
    public Object verifyFullPackage(Pipeline<Pair<Buffer, UpdatePackage>> pipeline, Pair<Buffer, UpdatePackage> input)
            throws Throwable {
        GeckoLogger.d(decodeString("")
                        .intern(),
                decodeString("")
                        .intern(),
                input.second.getChannel());
        Buffer source = input.first;
        // Rewinds so the whole content is hashed even if the buffer was just written or read.
        source.seek(0);
        UpdatePackage updatePackage = input.second;
        try {
            BufferInputStream bufferReader = new BufferInputStream(source);
            // Expected value comes from the full package entry, not the patch entry.
            PackageVerifier.verifyMd5(bufferReader, updatePackage.getFullPackage().getMd5());
        } catch (Throwable e) {
            // Releases on failure because the pipeline stops here; on success the buffer is not
            // released and travels on with the input.
            source.release();
            throw new RuntimeException(decodeString("")
                            .intern() + updatePackage.getChannel()
                            + decodeString("")
                            .intern() + updatePackage.getFullPackage().getId()
                            + decodeString("")
                            .intern() + e.getMessage(),
                    e
            );
        }

        // Forwards the original pair; no copy or new buffer is made.
        return pipeline.proceed(
                input
        );
    }

    @Override
    public Object execute(Pipeline pipeline, Object input) throws Throwable {
        // Unchecked cast of the pipeline input to the pair this step expects.
        return verifyFullPackage(pipeline, (Pair<Buffer, UpdatePackage>) input);
    }

    /**
     * Per-index character transform: XOR with a constant for index mod 4 equal to 0, 1 or 2, and
     * complement for 3, truncated to char.
     */
    private static String decodeString(String str) {
        StringBuilder StrB = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    StrB.append((char) (charArray[i] ^ 0x3c7cf));
                    break;
                case 1:
                    StrB.append((char) (charArray[i] ^ 0x5848eac6));
                    break;
                case 2:
                    StrB.append((char) (charArray[i] ^ 0x1004e1e8));
                    break;
                default:
                    StrB.append((char) (~charArray[i]));
                    break;
            }
        }
        return StrB.toString();
    }
}
