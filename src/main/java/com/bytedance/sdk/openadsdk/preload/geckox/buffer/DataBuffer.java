package com.bytedance.sdk.openadsdk.preload.geckox.buffer;

import java.io.IOException;

/**
 * A buffer whose content is complete and checked: {@link #finish()} writes it through to the file.
 */
public interface DataBuffer extends Buffer {
    void finish() throws IOException;
}
