/*
 * Checks a downloaded patch against the patch MD5 in its metadata before it is applied. The buffer
 * is rewound and read by PackageVerifier.verifyMd5. Anything thrown is wrapped in PatchException
 * with channel, patch id and the original message. Unlike FullPackageVerifyTask, this step does
 * not release the buffer on failure. On success the input pair is forwarded unchanged.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch2;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.PatchException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.PackageVerifier;

/**
 * Patch验证任务
 */
public class PatchVerifyTask extends PipelineStep {

    public Object verifyPatch(Pipeline<Pair<Buffer, UpdatePackage>> pipeline,
                              Pair<Buffer, UpdatePackage> input) throws Throwable {
        GeckoLogger.d(decodeString("")
                        .intern(),
                decodeString("")
                        .intern(),
                input.second.getChannel());
        Buffer source = input.first;
        // Rewinds so the hash covers the whole patch, starting after the download's writes left
        // the position at the end.
        source.seek(0);

        UpdatePackage updatePackage = input.second;
        try {
            BufferInputStream bufferReader = new BufferInputStream(source);
            // Compares against the patch entry's MD5, not the full package's.
            PackageVerifier.verifyMd5(bufferReader, updatePackage.getPatch().getMd5());
        } catch (Throwable e) {

            // PatchException instead of RuntimeException lets callers tell a bad patch apart from
            // other failures.
            throw new PatchException(
                    decodeString("")
                            .intern() + updatePackage.getChannel()
                            + decodeString("")
                            .intern() + updatePackage.getPatch().getId()
                            + decodeString("")
                            .intern() + e.getMessage(),
                    e);
        }
        // PatchApplyTask, which takes this shape, reads only the file path, so the stream position
        // left here does not matter to it.
        return pipeline.proceed(input);
    }

    @Override
    public Object execute(Pipeline pipeline, Object input) throws Throwable {
        // Casts the raw pipeline input to the buffer and package pair.
        return verifyPatch(pipeline, (Pair<Buffer, UpdatePackage>) input);
    }

    /**
     * Index-based transform: XOR with one of three constants for positions 0 to 2 mod 4, and
     * complement for position 3.
     */
    private static String decodeString(String str) {
        StringBuilder StrB = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    StrB.append((char) (charArray[i] ^ 0x2a11c));
                    break;
                case 1:
                    StrB.append((char) (charArray[i] ^ 0x56bc034c));
                    break;
                case 2:
                    StrB.append((char) (charArray[i] ^ 0xabeba6e7));
                    break;
                default:
                    StrB.append((char) (~charArray[i]));
                    break;
            }
        }
        return StrB.toString();
    }
}
