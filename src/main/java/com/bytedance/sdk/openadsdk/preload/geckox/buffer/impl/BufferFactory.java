/*
 * Creates file-backed DataBuffers that track their own read and write position, so the underlying
 * RandomAccessFile can be closed and reopened at the same offset. create makes the parent folders,
 * and FileBuffer opens the file at once, so a path that cannot be opened fails in create with an
 * IOException.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl;

import android.content.Context;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Makes buffers backed by a RandomAccessFile.
 */
public class BufferFactory {
    public static DataBuffer create(Context context, File file, long length) throws IOException {
        file.getParentFile().mkdirs();
        return new FileBuffer(file);
    }

    static final class FileBuffer implements DataBuffer {
        private final File file;
        private RandomAccessFile raf;
        /**
         * Offset of the next read or write; it survives close() and is restored by open().
         */
        private long position;

        FileBuffer(File file) throws IOException {
            this.file = file;
            open();
        }

        private RandomAccessFile open() throws IOException {
            if (raf == null) {
                raf = new RandomAccessFile(file, "rw");
                // Reopening seeks back to the saved position; a fresh buffer starts at 0.
                raf.seek(position);
            }
            return raf;
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            open().write(data, offset, length);
            position += length;
        }

        @Override
        public int read(byte[] data, int offset, int length) throws IOException {
            int n = open().read(data, offset, length);
            // End of file returns -1, which must not move the position.
            if (n > 0) {
                position += n;
            }
            return n;
        }

        @Override
        public void seek(long position) throws IOException {
            this.position = position;
            open().seek(position);
        }

        @Override
        public long length() throws IOException {
            return open().length();
        }

        @Override
        public File getFile() {
            return file;
        }

        @Override
        public void flush() throws IOException {
            if (raf != null) {
                // Syncing to the device is skipped while the file is closed.
                raf.getFD().sync();
            }
        }

        @Override
        public void finish() throws IOException {
            flush();
        }

        @Override
        public void close() {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
                // Clearing the field is what lets the next call reopen the file.
                raf = null;
            }
        }

        @Override
        public void release() {
            close();
        }
    }
}
