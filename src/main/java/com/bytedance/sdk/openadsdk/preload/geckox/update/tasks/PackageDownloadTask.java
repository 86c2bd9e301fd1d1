/*
 * Downloads one package into a buffer-backed file under a root directory, then passes the buffer
 * and package to the next pipeline step. init must run first, with the client and root directory,
 * and process expects a Pair of Uri and UpdatePackage. The target path is built from access key,
 * channel and version, and is checked to stay inside the root before any directory is created. If
 * the download fails, the buffer is closed and a DownloadException wraps the cause. If it
 * succeeds, the buffer stays open while later steps run and is closed once they return.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.tasks;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.DataBuffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.DownloadException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;
import java.io.IOException;

public class PackageDownloadTask extends PipelineStep {
    /**
     * Returns the part of the URL after the last separator. It throws a RuntimeException when the
     * URL is empty, has no separator, or has nothing after the separator.
     */
    public static String getFileName(UpdatePackage updatePackage, String url) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException(xorDecode("").intern() + updatePackage.getChannel());
        }
        int slashPos = url.lastIndexOf(xorDecode("").intern());
        if (slashPos == -1) {
            throw new RuntimeException(xorDecode("").intern() + url);
        }
        String fileName = url.substring(slashPos + 1);
        if (TextUtils.isEmpty(fileName)) {
            throw new RuntimeException(xorDecode("").intern() + url);
        }
        return fileName;
    }

    /**
     * Supplies the Android context and the network used for the download; set from args[0] in
     * init.
     */
    private GeckoClient context;

    /**
     * Base directory that every package path must stay inside; set from args[1] in init.
     */
    private File rootDir;

    // Decodes an obfuscated string literal
    private static String xorDecode(String str) {
        final StringBuilder builder = new StringBuilder();
        // Cycles through four positions: indexes 0 to 2 are XORed with their own mask and index 3
        // is bit-inverted; the char cast keeps only the low 16 bits.
        for (int i = 0; i < str.toCharArray().length; i++) {
            switch (i % 4) {
                case 0x0:
                    builder.append((char) (str.toCharArray()[i] ^ 0x4d2c4));
                    break;
                case 0x1:
                    builder.append((char) (str.toCharArray()[i] ^ 0x59d2f159));
                    break;
                case 0x2:
                    builder.append((char) (str.toCharArray()[i] ^ 0x7b835c8c));
                    break;
                default:
                    builder.append((char) (~str.toCharArray()[i]));
                    break;
            }}
        return builder.toString();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static void checkInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator makes the match stop at a directory boundary: with base /a/root,
        // the file /a/rootx/f would pass a bare prefix test but fails against /a/root/.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new RuntimeException("illegal package path: " + file.getPath());
        }
    }

    @Override
    public Object process(Pipeline pipeline, Object arg) throws Throwable {
        // Unchecked cast: a pipeline argument of any other shape fails here with a
        // ClassCastException.
        return download(pipeline, (Pair<Uri, UpdatePackage>) arg);
    }

    @Override
    public void init(Object... args) {
        super.init(args);
        this.context = (GeckoClient) args[0];
        this.rootDir = (File) args[1];
    }

    public Object download(Pipeline<Pair<DataBuffer, UpdatePackage>> pipeline, Pair<Uri, UpdatePackage> downloadArg)
            throws Throwable {
        GeckoLogger.debug(xorDecode("").intern(), xorDecode("").intern(), downloadArg.second.getChannel());
        UpdatePackage updatePackage = downloadArg.second;
        String url = downloadArg.first.toString();
        long length = updatePackage.getFullPackage().getLength();
        File tempDir = new File(this.rootDir,
                updatePackage.getAccessKey() + File.separator + updatePackage.getChannel() + File.separator
                + updatePackage.getVersion() + xorDecode("").intern());
        // The check runs before mkdirs, so no directory is ever created outside the root.
        checkInside(this.rootDir, tempDir);
        tempDir.mkdirs();
        File targetFile = new File(tempDir, xorDecode("").intern() + File.separator + getFileName(updatePackage, url));
        // The file name comes from the URL, so the target is checked again against its own
        // directory.
        checkInside(tempDir, targetFile);
        // The buffer is sized to the declared full-package length, which is also passed to the
        // download.
        DataBuffer buffer = BufferFactory.create(this.context.getContext(), targetFile, length);
        try {
            BufferOutputStream bufferOutputStream = new BufferOutputStream(buffer);
            this.context.getNetwork().download(url, length, bufferOutputStream);
        } catch (Throwable e) {
            // The buffer is closed here only on failure; on success later steps still need to read
            // it.
            buffer.close();
            throw
                    new DownloadException(xorDecode("").intern() + url + xorDecode("").intern() + updatePackage.getChannel() +
                            xorDecode("").intern() + updatePackage.getFullPackage().getId() +
                            xorDecode("").intern() + e
                            .getMessage(),
                            e);
        }
        try {
            // The buffer is closed after the rest of the pipeline returns. A close error is only
            // logged, so it neither hides the result nor replaces an exception thrown downstream.
            return pipeline.proceed(new Pair<>(buffer, updatePackage));
        } finally {
            try {
                buffer.close();
            } catch (Exception e) {
                GeckoLogger.error(xorDecode("").intern(), xorDecode("").intern(), e);
            }
        }
    }
}
