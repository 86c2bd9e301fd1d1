/*
 * Builds reports for the DEPRECATED error type. It adds the common BaseCollector fields plus a
 * device-info block merged with the reporter's collected info, the stored crash value and the app
 * version. Unlike CrashReportCollector, it adds no process name and does not call
 * CrashReportHelper.
 */
package app.monitor.timing.report;

import android.content.Context;

import app.crash.CrashContext;
import app.crash.ErrorType;

@Deprecated
public class DeprecatedCollector extends BaseCollector {

    public DeprecatedCollector(Context context, com.bytedance.tea.crash.storage.monitor.ActivityTracker config, com.bytedance.tea.crash.storage.monitor.BatteryLevelMonitor settings) {
        super(ErrorType.DEPRECATED, context, config, settings);
    }

    @Override
    public app.crash2.ReportBuilder fillReport(app.crash2.ReportBuilder report) {
        app.crash2.ReportBuilder r = super.fillReport(report);
        // Device info is collected fresh from this context for each report.
        com.bytedance.tea.crash.info.DeviceInfoCollector deviceInfo = com.bytedance.tea.crash.info.DeviceInfoCollector.collect(this.context);
        deviceInfo.mergeExtra(CrashContext.getReporter().collectInfo());
        deviceInfo.putChannel(CrashContext.getCrashStore().getStoredValue());

        deviceInfo.putAppVersion(this.sessionManager.getAppVersion());

        r.addEventInfo(deviceInfo);

        return r;
    }

    /**
     * Decodes each character with a fixed XOR key at indexes 0 to 2 modulo 4 and a bitwise
     * complement at index 3.
     */
    private static String decodeDeprecatedString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x00056d95;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x5a0af1e4;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0xa0b65c86;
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
