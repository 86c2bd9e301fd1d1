/*
 * Adapts a Buffer to InputStream, reading from the buffer's own position, so a seek on the buffer
 * changes where this stream reads next.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a buffer from its current position.
 */
public class BufferInputStream extends InputStream {
    private final Buffer buffer;

    public BufferInputStream(Buffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masking returns byte 0xFF as 255 instead of -1, which would look like end of stream.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] data, int offset, int length) throws IOException {
        return buffer.read(data, offset, length);
    }
}
