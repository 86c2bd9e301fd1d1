package com.bytedance.sdk.openadsdk.core.applist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CoreManager;
import com.bytedance.sdk.openadsdk.executor.PriorityRunnable;
import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.multipro.cache.SharedPrefs;
import com.bytedance.sdk.openadsdk.stats.DownloadEventReporter;
import com.bytedance.sdk.openadsdk.stats.payload.ReportBuilder;
import com.bytedance.sdk.openadsdk.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceIdInfo;
import com.bytedance.sdk.openadsdk.utils.DeviceIdUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTrigger extends PriorityRunnable {
    @SuppressLint("StaticFieldLeak")
    private static volatile ServiceTrigger instance;

    public static ServiceTrigger getInstance() {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ServiceTrigger();
                }
            }
        }
        return instance;
    }

    private JSONObject buildDeviceInfo() {
        DeviceIdInfo deviceIdInfo = DeviceIdUtils.getDeviceIdInfo(AppContextProvider.getContext());
        if (deviceIdInfo != null) {
            try {
                JSONObject deviceInfo = new JSONObject();
                deviceInfo.put(decodeString("").intern(), deviceIdInfo.id);
                deviceInfo.put(decodeString("").intern(), deviceIdInfo.idType);
                return deviceInfo;
            } catch (Exception e) {
                // Ignore
            }
        }
        return null;
    }

    private boolean isSessionEmpty() {
        return TextUtils.isEmpty(CoreManager.getInstance().getSessionId());
    }

    public void start() {
        ThreadPool.execute(this, 1);
    }

    @Override
    public void run() {
        String prefsName = decodeString("").intern();

        if (isSessionEmpty()) {
            return;
        }

        try {
            wait(1000L);
        } catch (Exception ignored) {
        }

        List<TriggerItem> triggers = AppContextProvider.getSettings().getEventConfigs();
        if (triggers != null) {
            for (int i = 0; i < triggers.size(); i++) {
                TriggerItem item = triggers.get(i);
                if (item != null) {
                    try {
                        long now = System.currentTimeMillis();
                        // Start the service only when its interval has passed since the last start
                        if (item.name != null && item.packageName != null) {
                            long duration = now - SharedPrefs.getLong(prefsName, item.packageName, 0L);
                            if (duration > item.interval * 1000L) {
                                SharedPrefs.putLong(prefsName, item.packageName, Long.valueOf(now));

                                Intent serviceIntent = new Intent();
                                serviceIntent.setAction(item.action);
                                serviceIntent.setPackage(item.packageName);
                                AppContextProvider.getContext().startService(serviceIntent);
                                reportEvent(item, 1);
                            }
                        }
                    } catch (Throwable t) {
                        reportEvent(item, 0);
                    }
                }
            }
        }
    }

    private String buildReportJson(TriggerItem triggerItem, int status) {
        JSONObject json = new JSONObject();
        try {
            json.put(decodeString("").intern(), status);
            json.put(decodeString("").intern(), CoreManager.getInstance().getSessionId());
            json.put(decodeString("").intern(), com.bytedance.sdk.openadsdk.device.DeviceInfo.getAppVersion());
            json.put(decodeString("").intern(), buildDeviceInfo());
            json.put(decodeString("").intern(), decodeString("").intern());
            json.put(decodeString("").intern(), 1);
            json.put(decodeString("").intern(), Build.VERSION.RELEASE + "");
            json.put(decodeString("").intern(), DeviceInfo.getDeviceId(true));
            json.put(decodeString("").intern(), AppUtils.getPackageName());
            json.put(decodeString("").intern(), Build.MANUFACTURER);
            json.put(decodeString("").intern(), Build.MODEL);
            json.put(decodeString("").intern(), triggerItem.packageName);
            json.put(decodeString("").intern(), triggerItem.action);
            json.put(decodeString("").intern(), triggerItem.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void reportEvent(TriggerItem triggerItem, int status) {
        ReportBuilder reportData = new ReportBuilder<>();

        reportData.setReferrer(buildReportJson(triggerItem, status));
        reportData.setCategory(decodeString("").intern());
        reportData.setTag(decodeString("").intern());
        reportData.setTimestamp(System.currentTimeMillis());

        DownloadEventReporter.getInstance().report(reportData);
    }

    private static String decodeString(String input) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x3120b));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x580dbf64));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xe75b1149));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }

    private ServiceTrigger() {
    }
}
