package com.bytedance.embedapplog;

// told when the OAID lookup has a result
public interface IOaidObserver {
}
