package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Applies a bsdiff patch to an old file, giving the new file outDir/outName.
 */
public class BsPatch {
    public static void patch(File oldFile, File patchFile, File outDir, String outName) throws Exception {
        byte[] old = Files.readAllBytes(oldFile.toPath());
        byte[] patch = Files.readAllBytes(patchFile.toPath());
        outDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(outDir, outName))) {
            Patch.patch(old, patch, out);
        }
    }
}
