package com.bytedance.embedapplog;

import android.content.Context;
import java.util.HashMap;

// the host's extra ids, added to each request query
public interface IAppParam {
    HashMap<String, String> getAppSSIDs(Context context);
}
