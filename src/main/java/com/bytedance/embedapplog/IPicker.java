package com.bytedance.embedapplog;

// the picker overlay the host may hand in; shown or hidden by the SDK
public interface IPicker {
    void show(boolean show);
}
