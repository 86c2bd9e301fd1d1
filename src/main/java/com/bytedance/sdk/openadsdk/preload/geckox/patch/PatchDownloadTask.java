/*
 * Downloads a patch from the URI in the incoming pair into a file-backed buffer and passes that
 * buffer on with the package. init supplies the client and the root directory for downloads. The
 * file is placed under accessKey, channel and version directories below that root. On failure the
 * buffer is closed and a DownloadException carries the URL, channel, patch id and cause message.
 * On success the buffer stays open while later steps run inside proceed and is closed once they
 * return.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch;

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
 * <p>
 * Task to download patch file.
 * </p>
 */
public class PatchDownloadTask extends PipelineStep {
    private GeckoClient gecko;
    private File baseDir;

    @Override
    public void init(Object... params) {
        super.init(params);
        // Argument order is fixed: client first, then the download root directory.
        this.gecko = (GeckoClient) params[0];
        this.baseDir = (File) params[1];
    }

    @Override
    public Object process(Pipeline pipeline, Object data) throws Throwable {
        return handle(pipeline, (Pair<Uri, UpdatePackage>) data);
    }

    public Object handle(Pipeline<Pair<Buffer, UpdatePackage>> pipeline,
                    Pair<Uri, UpdatePackage> data) throws Throwable {
        GeckoLogger.debug(decode("").intern(), new Object[]{decode("").intern(), data.second.getChannel()});
        UpdatePackage updatePackage = data.second;
        String fileUrl = data.first.toString();
        // The patch length serves both as the buffer's initial size and as the size passed to the
        // network download.
        long expectedSize = updatePackage.getPatch().getLength();

        // Get path of patch file
        String filePath = updatePackage.getAccessKey() + File.separator + updatePackage.getChannel() +
                File.separator + updatePackage.getVersion() + decode("").intern();
        // The path is relative to baseDir: for example, accessKey "k", channel "c" and version 12
        // give k, c, then 12 followed by the suffix.
        File downloadPath = new File(baseDir, filePath);
        downloadPath.mkdirs();

        File destFile = new File(downloadPath, decode("").intern());

        // Download file to buffer.
        Buffer buffer = BufferFactory.create(gecko.getContext(), destFile, expectedSize);
        try {
            // The network layer writes the body through BufferOutputStream straight into the
            // buffer's file.
            gecko.getNetwork().download(fileUrl, expectedSize, new BufferOutputStream(buffer));
        } catch (final Throwable throwable) {
            // Closing before the rethrow releases the file, because no later step will receive
            // this buffer.
            buffer.close();
            throw new DownloadException(decode("").intern() + fileUrl +
                    decode("").intern() + updatePackage.getChannel() +
                    decode("").intern() + updatePackage.getPatch().getId() +
                    decode("").intern() + throwable.getMessage(), throwable);
        }
        try {
            // Downstream verify and patch steps run inside this call, and the finally block closes
            // the buffer whether they return or throw.
            return pipeline.proceed(new Pair<>(buffer, updatePackage));
        } finally {
            buffer.close();
        }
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
                    builder.append((char) (cs[i] ^ 0x450cf));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x587f066a));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xb8a2d4d7));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
