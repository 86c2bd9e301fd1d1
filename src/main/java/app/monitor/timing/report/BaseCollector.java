/*
 * Fills the common part of a report for one ErrorType into a ReportBuilder, which subclasses then
 * extend. fillReport creates the builder if none is given. fillCommon then adds app state,
 * process, battery, session, device, network and identity data, and fillCallbacks merges extra
 * parameters from listeners registered for this type. hasEventConfig and shouldFillNetwork are
 * hooks a subclass can override to drop the body info or the shell-command output. fillExtras is a
 * separate step that subclasses call themselves.
 */
package app.monitor.timing.report;

import android.content.Context;

import app.crash.PhoneStateCallback;
import app.crash.CrashContext;
import app.crash.CrashParamsProvider;
import app.crash.DeviceUtils;
import app.crash.ErrorType;
import app.crash.SystemInfoUtils;
import app.info.ShellExec;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Report collector base.
 */
public abstract class BaseCollector {
    /**
     * Error type; it selects which registered listeners fillCallbacks asks and is passed on by
     * subclasses.
     */
    public ErrorType monitor;
    public com.bytedance.tea.crash.storage.monitor.ActivityTracker config;
    public com.bytedance.tea.crash.storage.monitor.BatteryLevelMonitor settings;
    public Context context;
    public PhoneStateCallback sessionManager;

    public BaseCollector(ErrorType t, Context context, com.bytedance.tea.crash.storage.monitor.ActivityTracker config, com.bytedance.tea.crash.storage.monitor.BatteryLevelMonitor settings) {
        this.monitor = t;
        this.context = context;
        this.config = config;
        this.settings = settings;
        // Supplies the integer params, block list, channel and app version for every report this
        // collector builds.
        this.sessionManager = CrashContext.getReporter().getConfig();
    }

    private void fillCallbacks(app.crash2.ReportBuilder r) {
        List<CrashParamsProvider> callbackList = CrashContext.getRegistry().getListeners(this.monitor);
        if (callbackList == null) return;

        JSONObject extraParams = new JSONObject();
        // Listeners are merged in order, so JSONObject.put lets a later listener's key replace an
        // earlier one's value.
        for (CrashParamsProvider callback: callbackList) {
            Map params = callback.getExtraParams(this.monitor);
            if (params == null) continue;

            // An exception while copying one map stops only that map; entries already copied stay.
            try {
                for (String key: (Set<String>) params.keySet()) {
                    extraParams.put(key, params.get(key));
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        r.put(BaseCollector.decodeBaseString("").intern(), extraParams);
    }

    public app.crash2.ReportBuilder fillReport(app.crash2.ReportBuilder report) {
        if (report == null) {
            report = new app.crash2.ReportBuilder();
        }

        this.fillCommon(report);
        this.fillCallbacks(report);

        return report;
    }

    public void fillCommon(app.crash2.ReportBuilder report) {
        // Skipped when a subclass's hasEventConfig returns false or when no tracker was given.
        if (hasEventConfig() && this.config != null) {
            report.addBodyInfo(this.config);
        }

        report.addTime(CrashContext.getInitTime());

        // Stores the inverse of isAppForeground, so true means the app is in the background.
        report.put(BaseCollector.decodeBaseString("").intern(), !SystemInfoUtils.isAppForeground(context));
        report.put(BaseCollector.decodeBaseString("").intern(), android.os.Process.myPid());
        // settings is used without a null check, unlike config, so it must be non-null.
        report.put(BaseCollector.decodeBaseString("").intern(), this.settings.getBatteryLevel());

        report.addIntMap(this.sessionManager.getIntegerParams());
        report.addIntKeyMap(CrashContext.getThreadNames());
        report.addEntry(CrashContext.getProcessType(), CrashContext.getProcessName());
        report.addStringList(this.sessionManager.getBlockList());
        report.addJson(DeviceUtils.getDeviceJson(this.context));

        if (shouldFillNetwork()) {
            fillNetworkInfo(report);
        }

        report.addString(this.sessionManager.getChannel());

        final String cc = CrashContext.getChannel();
        if (cc != null) {
            report.put(BaseCollector.decodeBaseString("").intern(), cc);
        }

        if (CrashContext.isDebug()) {
            report.put(BaseCollector.decodeBaseString("").intern(), 1);
        }

        report.addMap(CrashContext.getRegistry().getCustomParams());

        // A fresh random UUID is generated on each call, so each filled report gets its own id.
        final String uuid = UUID.randomUUID().toString();
        report.put(BaseCollector.decodeBaseString("").intern(), uuid);
    }

    /**
     * Copies selected entries of the reporter's collected info into the report, returning early
     * when that info is null.
     */
    public void fillExtras(app.crash2.ReportBuilder r) {
        String secondParsedKey = BaseCollector.decodeBaseString("").intern();
        String firstParsedKey = BaseCollector.decodeBaseString("").intern();
        Map extras = CrashContext.getReporter().collectInfo();

        if (extras == null) return;

        String copiedKey = BaseCollector.decodeBaseString("").intern();
        if (extras.containsKey(copiedKey)) {
            r.put(BaseCollector.decodeBaseString("").intern(), extras.get(copiedKey));
        }

        String aliasKey = BaseCollector.decodeBaseString("").intern();
        // Runs after the copy above, so when both keys exist, the value under aliasKey wins.
        if (extras.containsKey(aliasKey)) {
            // The value found under aliasKey is stored under copiedKey
            r.put(copiedKey, extras.get(aliasKey));
        }

        String firstSourceKey = BaseCollector.decodeBaseString("").intern();
        if (extras.containsKey(firstSourceKey)) {
            // Numeric text is stored as an int: "42" becomes 42. For "abc" or a null value the
            // code throws inside the try, and the raw value is stored instead.
            try {
                r.put(firstParsedKey, Integer.parseInt(extras.get(firstSourceKey).toString()));
            } catch (Exception e) {
                r.put(firstParsedKey, extras.get(firstSourceKey));
            }
        }

        String secondSourceKey = BaseCollector.decodeBaseString("").intern();
        if (extras.containsKey(secondSourceKey)) {
            try {
                r.put(secondParsedKey, Integer.parseInt(extras.get(secondSourceKey).toString()));
            } catch (Exception e) {
                r.put(secondParsedKey, extras.get(secondSourceKey));
            }
        }
    }

    public boolean hasEventConfig() {
        return true;
    }

    public boolean shouldFillNetwork() {
        return true;
    }

    /**
     * Adds the output lines of a shell command whose argument and option come from CrashContext's
     * config.
     */
    public void fillNetworkInfo(app.crash2.ReportBuilder r) {
        r.addList(ShellExec.runCommand(CrashContext.getConfig().getCommandArgument(), CrashContext.getConfig().getCommandOption()));
    }

    /**
     * Decodes each character with a fixed XOR key at indexes 0 to 2 modulo 4 and a bitwise
     * complement at index 3.
     */
    private static String decodeBaseString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x0003914d;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x583904eb;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0xdae563cc;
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
