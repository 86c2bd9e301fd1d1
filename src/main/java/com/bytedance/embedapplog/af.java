package com.bytedance.embedapplog;

import android.content.Context;
import app.device.IdLoader;
import org.json.JSONObject;

// a header loader whose fields are not known (their keys are hidden strings); it loads at once
public class af extends IdLoader {
    public af(Context context) {
        super(true, false);
    }

    @Override
    protected boolean parseConfig(JSONObject info) {
        return true;
    }
}
