package app.crash;

import android.content.Context;

import com.bytedance.tea.crash.info.DeviceInfoCollector;

import org.json.JSONObject;

public final class DeviceUtils {

    // Device and app header of a report.
    public static JSONObject getDeviceJson(Context context) {
        return DeviceInfoCollector.collect(context).getInfo();
    }
}
