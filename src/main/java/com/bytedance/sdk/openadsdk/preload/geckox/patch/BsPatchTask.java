/*
 * Applies a downloaded binary patch to the file of the locally installed version and passes the
 * merged result on as a new buffer. init must run first, because handle uses the client taken from
 * the first init argument to create the output buffer. handle closes the incoming patch buffer and
 * finds the old file in a sibling version directory. It writes the merged file beside the patch
 * and always deletes the patch file. It then calls pipeline.proceed with the new buffer and closes
 * that buffer once the later steps return or throw.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.patch;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.update.tasks.PackageDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.BsPatch;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;

/**
 * <p>
 * Task to merge a patch.
 * </p>
 */
public class BsPatchTask extends PipelineStep {
    private GeckoClient gecko;

    @Override
    public void init(final Object... params) {
        super.init(params);
        // The first init argument must be a GeckoClient; a missing or differently typed argument
        // fails here with an index or cast exception.
        this.gecko = (GeckoClient) params[0];
    }

    @Override
    public Object process(final Pipeline pipeline, final Object data) throws Throwable {
        // Unchecked cast: the step before this one must emit a Pair of Buffer and UpdatePackage,
        // or a ClassCastException appears when the fields are read.
        return handle(pipeline, (Pair<Buffer, UpdatePackage>) data);
    }

    public Object handle(final Pipeline<Pair<Buffer, UpdatePackage>> pipeline,
                    final Pair<Buffer, UpdatePackage> data) throws Throwable {
        GeckoLogger.debug(decode("").intern(), new Object[]{decode("").intern(), data.second.getChannel()});
        final Buffer buffer = data.first;
        final File patchFile = buffer.getFile();
        // Flushing and closing first puts every downloaded byte on disk, because BsPatch reads
        // patchFile by path and not through the buffer.
        buffer.flush();
        buffer.close();
        // Directory of the locally installed version, next to the downloaded version
        final String dirName = decode("").intern();
        // Two parents up from the patch is the directory that holds one subdirectory per version,
        // so a local version of 11 selects its subdirectory "11" plus dirName.
        final File baseDir = new File(patchFile.getParentFile().getParentFile(),
                data.second.getLocalVersion() + File.separator + dirName);
        // Files of the local version
        final File[] files = baseDir.listFiles();
        // listFiles returns null for a missing or unreadable directory; in that case, and when the
        // directory is empty, there is no source to patch against.
        if (files == null || files.length == 0) {
            throw new RuntimeException(decode("").intern() + baseDir.getAbsolutePath());
        }
        // Only the first entry is used, and listFiles has no defined order, so the directory
        // should hold exactly one file.
        final File srcFile = files[0];
        // 获取目标文件名
        final String fileName = PackageDownloadTask.getFileName(data.second,
                data.second.getFullPackage().getUrlList().get(0));
        // 生成目标文件
        final File destFile = new File(patchFile.getParentFile(), dirName +
                File.separator + fileName);
        // Remove any existing target
        FileUtils.delete(destFile);
        // 开始合并
        try {
            // The merged file goes into a dirName subdirectory of the patch's own directory, under
            // the name derived from the full package's first URL.
            BsPatch.patch(srcFile, patchFile, destFile.getParentFile(), destFile.getName());
        } catch (Exception e) {
            // The original exception is kept as the cause; the message adds the channel and the
            // patch id.
            throw new RuntimeException(decode("").intern() + data.second.getChannel() +
                    decode("").intern() + data.second.getPatch().getId() + decode("").intern() + e.getMessage(), e);
        } finally {
            // 将补丁文件删除
            FileUtils.delete(patchFile);
        }

        // The buffer is sized to the merged file's length and is created only after the patch has
        // succeeded.
        final Buffer destBuffer = BufferFactory.create(gecko.getContext(), destFile, destFile.length());
        try {
            return pipeline.proceed(new Pair<>(destBuffer, data.second));
        } finally {
            destBuffer.close();
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        // Each character is XORed with one of three fixed constants chosen by index mod 4, and
        // every fourth character is bitwise complemented. The char cast keeps only the low 16
        // bits, so the output has the input's length.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x50239));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59e1f5de));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xb058cd91));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
