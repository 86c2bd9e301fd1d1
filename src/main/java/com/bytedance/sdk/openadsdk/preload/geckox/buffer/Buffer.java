package com.bytedance.sdk.openadsdk.preload.geckox.buffer;

import java.io.File;
import java.io.IOException;

/**
 * A file-backed buffer that a package is downloaded into and read back from.
 */
public interface Buffer {
    void write(byte[] data, int offset, int length) throws IOException;

    int read(byte[] data, int offset, int length) throws IOException;

    void seek(long position) throws IOException;

    long length() throws IOException;

    File getFile();

    void flush() throws IOException;

    // closes the file; a later read or write opens it again
    void close();

    // closes the file for good
    void release();
}
