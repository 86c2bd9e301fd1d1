/*
 * Downloads a patch from the given Uri into a file-backed Buffer and passes the buffer with its
 * package to the next step. setup supplies the client, which gives Context and network, and the
 * cache root. The file is placed under cacheDir/accessKey/channel/version<suffix>, a layout
 * PatchApplyTask relies on when it walks up two folders. A download failure releases the buffer
 * and raises DownloadException with URL, channel, patch id and message. On success the buffer is
 * released in a finally block once the rest of the pipeline returns or throws.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch2;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.DownloadException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;

/**
 * 补丁下载任务
 */
public class PatchDownloadTask extends PipelineStep{
    /**
     * Client from setup, used for Context when creating the buffer and for its network download.
     */
    private GeckoClient geckoX;
    /**
     * Root of the per-package download folders; set from the second setup argument.
     */
    private File cacheDir;

    @Override
    public void setup(Object... args) {
        super.setup(args);
        geckoX = (GeckoClient) args[0];
        // The second argument must be a File, or setup fails with ClassCastException.
        cacheDir = (File) args[1];
    }

    @Override
    public Object execute(Pipeline pipeline, Object input) throws Throwable {
        // Input here is a Uri pair, while the output passed on is a Buffer pair.
        return downloadPatch(pipeline, (Pair<Uri, UpdatePackage>) input);
    }



    /**
     * 下载补丁
     */
    public Object downloadPatch(Pipeline<Pair<Buffer, UpdatePackage>> pipeline, Pair<Uri, UpdatePackage> input) throws Throwable {
        GeckoLogger.d(decodeString("").intern(),
                decodeString("").intern(),
                input.second.getChannel());
        UpdatePackage updatePackage = input.second;
        String patchUrl = input.first.toString();
        // Expected patch size from metadata, used both to size the buffer and as the download
        // length.
        long length = updatePackage.getPatch().getLength();
        // Example: accessKey "ak", channel "ch", version 12 gives cacheDir/ak/ch/12 followed by
        // the decoded suffix.
        File dstFolder = new File(cacheDir, updatePackage.getAccessKey() + File.separator + updatePackage.getChannel()
                + File.separator
                + updatePackage.getVersion() + decodeString("")
                .intern());
        // The result of mkdirs is ignored; an already existing folder is the normal case on repeat
        // runs.
        dstFolder.mkdirs();
        File file = new File(dstFolder, decodeString("")
                .intern());
        Buffer buffer = BufferFactory.create(geckoX.getContext(), file, length);
        try {
            BufferOutputStream bufferWriter = new BufferOutputStream(buffer);
            // The network layer writes through the stream straight into the buffer; nothing is
            // returned.
            geckoX.getNetwork().download(patchUrl, length, bufferWriter);
        } catch (Throwable e) {
            // Releases before rethrowing because the pipeline will not proceed with this buffer.
            buffer.release();
            throw new DownloadException(
                    decodeString("")
                            .intern() + patchUrl
                            + decodeString("")
                            .intern() + updatePackage.getChannel()
                            + decodeString("")
                            .intern() + updatePackage.getPatch().getId()
                            + decodeString("")
                            .intern() + e.getMessage(),
                    e);
        }

        try {
            return pipeline.proceed(
                    new Pair<Buffer, UpdatePackage>(
                            buffer,
                            updatePackage
                    )
            );
        } finally {
            // Runs whether downstream succeeds or throws, so this step owns the buffer's lifetime.
            buffer.release();
        }
    }

    /**
     * Transforms each character by index mod 4: XOR with three constants in turn, then complement,
     * cast to char.
     */
    private static String decodeString(String str) {
        StringBuilder StrB = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    StrB.append((char) (charArray[i] ^ 0x45810));
                    break;
                case 1:
                    StrB.append((char) (charArray[i] ^ 0x587fe848));
                    break;
                case 2:
                    StrB.append((char) (charArray[i] ^ 0xb8f671dd));
                    break;
                default:
                    StrB.append((char) (~charArray[i]));
                    break;
            }
        }
        return StrB.toString();
    }
}
