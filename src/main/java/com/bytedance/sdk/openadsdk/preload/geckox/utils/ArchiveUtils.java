/*
 * Streams each zip entry into dir/channel, creating directories as needed. Any entry whose
 * canonical path leaves that root is refused.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a package into dir/channel/.
 */
public class ArchiveUtils {
    public static void unzip(InputStream in, String dir, String channel) throws IOException {
        File root = new File(dir, channel);
        String rootPath = root.getCanonicalPath();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] data = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(root, entry.getName());
            String path = file.getCanonicalPath();
            // An entry such as "../x" resolves outside the root and aborts the unzip with an
            // IOException, leaving the files already written on disk. A path equal to the root
            // itself passes.
            if (!path.equals(rootPath) && !path.startsWith(rootPath + File.separator)) {
                throw new IOException("Entry outside target directory: " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            // Each read stops at the end of the current entry, so this loop copies exactly one
            // file. The input stream is not closed here.
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = zip.read(data)) != -1) {
                    out.write(data, 0, n);
                }
            }
        }
    }
}
