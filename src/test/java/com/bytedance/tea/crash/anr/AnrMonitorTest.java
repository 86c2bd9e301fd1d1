/*
 * Tests AnrMonitor.reportAnr against a shadowed ActivityManager whose list of processes in error
 * state each test sets. setUp empties the log folder, initialises CrashContext and CrashStore, and
 * adds a report listener that records type and extra as "type:extra". With a NOT_RESPONDING entry
 * for this process, reportAnr returns true, one file is written to the log folder and the listener
 * gets the ANR; with an empty list it returns false and nothing is written or reported.
 */
package com.bytedance.tea.crash.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;

import app.crash.AppCrashInfo;
import app.crash.CrashContext;
import app.crash.CrashListener;
import app.crash.ErrorType;
import app.lib.crash.core.PathUtil;
import app.crash.ProcUtil;

import com.bytedance.tea.crash.storage.monitor.CrashStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnrMonitorTest.ErrorStateShadow.class)
public class AnrMonitorTest {

    /** The system's list of processes in error state (Robolectric has no setter for it). */
    @Implements(ActivityManager.class)
    public static class ErrorStateShadow extends ShadowActivityManager {
        /**
         * Static because Robolectric creates the shadow itself; the value survives from one test
         * to the next, so each test sets it before calling reportAnr.
         */
        static List<ActivityManager.ProcessErrorStateInfo> states = Collections.emptyList();

        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            return states;
        }
    }

    private Application app;
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Emptying the log folder first makes the file counts below reflect only the current test.
        ProcUtil.deleteFile(PathUtil.getLogDir(app));
        CrashContext.init(app, new AppCrashInfo(app));
        CrashStore.init(app);
        // reports is an instance field and JUnit builds a new test instance per test method, so
        // each test starts with an empty list.
        CrashContext.getRegistry().getReportHandlers().add(new CrashListener() {
            @Override
            public void onCrashReport(ErrorType type, String extra, Thread thread) {
                reports.add(type + ":" + extra);
            }
        });
    }

    @Test
    public void anrOfThisProcessIsStoredAndHandedToListeners() {
        ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
        // The entry carries this process's own pid, so it matches the process the monitor runs in.
        info.pid = android.os.Process.myPid();
        info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
        info.shortMsg = "ANR in cn.mahua.vod";
        info.longMsg = "Input dispatching timed out";
        ErrorStateShadow.states = Collections.singletonList(info);

        assertTrue(new AnrMonitor(app).reportAnr(100, null, 5000));

        assertEquals(1, PathUtil.getLogDir(app).listFiles().length);
        // The extra is shortMsg and longMsg joined by a newline, giving "ANR:" followed by the
        // short message, "\n" and "Input dispatching timed out".
        assertEquals(Collections.singletonList("ANR:ANR in cn.mahua.vod\nInput dispatching timed out"), reports);
    }

    @Test
    public void noAnrStateMeansNoReport() {
        ErrorStateShadow.states = Collections.emptyList();

        assertFalse(new AnrMonitor(app).reportAnr(100, null, 5000));

        assertEquals(0, PathUtil.getLogDir(app).listFiles().length);
        assertTrue(reports.isEmpty());
    }
}
