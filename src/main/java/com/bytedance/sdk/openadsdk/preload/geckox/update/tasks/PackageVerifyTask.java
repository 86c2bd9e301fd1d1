/*
 * Checks a downloaded buffer against the package's MD5 and forwards the buffer's file together
 * with the package. The buffer is rewound, streamed through the verifier, and then finished. Any
 * failure in these steps becomes a PackageException that carries the channel and the package id.
 * The step never closes the buffer; the download step that opened it closes it after the pipeline
 * returns.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.tasks;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.DataBuffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.PackageException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.PackageVerifier;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;

/**
 * 包md5校验
 */

public class PackageVerifyTask extends PipelineStep {

    // Decodes an obfuscated string literal
    private static String xorDecode(String str) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.toCharArray().length; i++) {
            switch (i % 4) {
                case 0x0:
                    builder.append((char) (str.toCharArray()[i] ^ 0x496d8));
                    break;
                case 0x1:
                    builder.append((char) (str.toCharArray()[i] ^ 0x59c236de));
                    break;
                case 0x2:
                    builder.append((char) (str.toCharArray()[i] ^ 0x461b8821));
                    break;
                default:
                    builder.append((char) (~str.toCharArray()[i]));
                    break;
            }}
        return builder.toString();
    }

    @Override
    public Object process(Pipeline pipeline, Object arg) throws Throwable {
        // Unchecked cast: the argument must be the buffer and package pair produced by the
        // download step.
        return verifyPackage(pipeline, (Pair<DataBuffer, UpdatePackage>) arg);
    }

    public Object verifyPackage(Pipeline<Pair<File, UpdatePackage>> pipeline,
        Pair<DataBuffer, UpdatePackage> verifyPackageArg) throws Throwable {

        GeckoLogger.debug(xorDecode("").intern(), xorDecode("").intern(), verifyPackageArg.second.getChannel());

        DataBuffer buffer = verifyPackageArg.first;
        UpdatePackage updatePackage = verifyPackageArg.second;
        // Reading must start at the first byte, wherever writing left the position.
        buffer.seek(0L);
        try {
            BufferInputStream inputStream = new BufferInputStream(buffer);
            String checksum = updatePackage.getFullPackage().getMd5();
            PackageVerifier.verifyMd5(inputStream, checksum);
            // finish is reached only after the MD5 check passes, so an unverified buffer is never
            // finished.
            buffer.finish();
        } catch (Throwable e) {
            // The cause's message is added to the channel and package id, and the original
            // throwable is kept as the cause.
            throw new PackageException(
                    xorDecode("").intern() + updatePackage.getChannel() + xorDecode("").intern() + updatePackage.getFullPackage().getId() +
                            xorDecode("").intern() + e
                            .getMessage(),
                    e);
        }
        // proceed is outside the try, so failures in later steps are not reported as
        // PackageException.
        return pipeline.proceed(new Pair<>(buffer.getFile(), updatePackage));
    }
}
