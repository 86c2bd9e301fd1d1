package com.bytedance.embedapplog;

// the host gives the values the SDK must not read itself
public interface ISensitiveInfoProvider {
    String getMac();
}
