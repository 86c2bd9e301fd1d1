/*
 * Builds reports for the EVENT error type. After the common BaseCollector fields, it adds two
 * fixed entries and copies selected reporter info through fillExtras. It then attaches a
 * device-info block merged with the reporter's info, the stored value and the app version, and
 * finishes with CrashReportHelper data for this type.
 */
package app.monitor.timing.report;

import android.content.Context;

import app.crash.CrashContext;
import app.crash.CrashReportHelper;
import app.crash.ErrorType;

public class EventCollector extends BaseCollector {

    public EventCollector(Context context, com.bytedance.tea.crash.storage.monitor.ActivityTracker config, com.bytedance.tea.crash.storage.monitor.BatteryLevelMonitor settings) {
        super(ErrorType.EVENT, context, config, settings);
    }

    @Override
    public app.crash2.ReportBuilder fillReport(app.crash2.ReportBuilder report) {
        app.crash2.ReportBuilder r = super.fillReport(report);
        // Two constant entries, the same for every event report.
        r.put(EventCollector.decodeEventString("").intern(), 1);

        r.put(EventCollector.decodeEventString("").intern(), EventCollector.decodeEventString("").intern());

        // The reporter's collectInfo is read here and read again for mergeExtra below.
        this.fillExtras(r);

        com.bytedance.tea.crash.info.DeviceInfoCollector deviceInfo = com.bytedance.tea.crash.info.DeviceInfoCollector.collect(this.context);
        deviceInfo.mergeExtra(CrashContext.getReporter().collectInfo());
        deviceInfo.putChannel(CrashContext.getCrashStore().getStoredValue());

        deviceInfo.putAppVersion(this.sessionManager.getAppVersion());

        r.addEventInfo(deviceInfo);

        CrashReportHelper.appendCrashInfo(r, deviceInfo, this.monitor);

        return r;
    }

    /**
     * Decodes each character with a fixed XOR key at indexes 0 to 2 modulo 4 and a bitwise
     * complement at index 3.
     */
    private static String decodeEventString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x0002af72;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x56bd77c8;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0xad94bc64;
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
