/*
 * Adapts a Buffer to OutputStream; each write goes straight to the buffer at its current position.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a buffer.
 */
public class BufferOutputStream extends OutputStream {
    private final Buffer buffer;

    public BufferOutputStream(Buffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits are kept: 0x1FF writes 0xFF.
        buffer.write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        buffer.write(data, offset, length);
    }
}
