/*
 * Builds crash reports. After the common fields from BaseCollector, it adds a device-info block
 * merged with the reporter's collected info, the stored crash value and the app version. It then
 * adds the process name and the crash-specific data from CrashReportHelper. Unlike EventCollector,
 * it does not call fillExtras.
 */
package app.monitor.timing.report;

import android.content.Context;

import app.crash.CrashContext;
import app.crash.CrashReportHelper;
import app.crash.ErrorType;
import app.crash.SystemInfoUtils;

/**
 * CrashEvent collector.
 */
public class CrashReportCollector extends BaseCollector {

    public CrashReportCollector(Context context, com.bytedance.tea.crash.storage.monitor.ActivityTracker config, com.bytedance.tea.crash.storage.monitor.BatteryLevelMonitor settings) {
        super(ErrorType.CRASH, context, config, settings);
    }

    @Override
    public app.crash2.ReportBuilder fillReport(app.crash2.ReportBuilder report) {
        // The base fields are filled first, and the device info and crash data are layered on top
        // of them.
        app.crash2.ReportBuilder r = super.fillReport(report);
        com.bytedance.tea.crash.info.DeviceInfoCollector deviceInfo = com.bytedance.tea.crash.info.DeviceInfoCollector.collect(this.context);
        deviceInfo.mergeExtra(CrashContext.getReporter().collectInfo());
        deviceInfo.putChannel(CrashContext.getCrashStore().getStoredValue());
        deviceInfo.putAppVersion(this.sessionManager.getAppVersion());
        r.addEventInfo(deviceInfo);
        String preference = CrashReportCollector.decodeCrashString("").intern();
        r.put(preference, SystemInfoUtils.getProcessName(this.context));

        // Called last, after the event info is attached, with the same deviceInfo and the CRASH
        // type.
        CrashReportHelper.appendCrashInfo(r, deviceInfo, this.monitor);

        return r;
    }

    /**
     * Decodes each character with a fixed XOR key at indexes 0 to 2 modulo 4 and a bitwise
     * complement at index 3.
     */
    private static String decodeCrashString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x0002fc7a;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x56d99e50;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0x15639acb;
                    sb.append((char) (c ^ k));
                    break;
                default:
                    sb.append((char) ~c);
                    break;
            }
        }

        return sb.toString();
    }
}
