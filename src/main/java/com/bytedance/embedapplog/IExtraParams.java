package com.bytedance.embedapplog;

import java.util.HashMap;

// extra query params of the host
public interface IExtraParams {
    HashMap<String, String> getExtraParams();
}
