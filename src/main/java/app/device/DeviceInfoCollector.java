package app.device;

import android.content.Context;
import org.json.JSONObject;

// a header loader whose fields are not known (their keys are hidden strings); it loads at once
class DeviceInfoCollector extends IdLoader {
    DeviceInfoCollector(Context context, AppConfigStore config) {
        super(true, false);
    }

    @Override
    protected boolean parseConfig(JSONObject info) {
        return true;
    }
}
