/*
 * Checks that an exception thrown on a plain thread and left uncaught is written as one non-empty
 * report file in the crash log directory. It also checks that the exception reaches each
 * registered `CrashListener` as a JAVA_CRASH entry with its stack, and is then handed on to the
 * default handler that was installed before. The test sets up the crash context, report store and
 * listener registry before `CrashHandler` gets its callback, in the same order the SDK start-up
 * uses. The @After method undoes the JVM-wide effects, so later tests in the same JVM start clean.
 */
package app.crash3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.crash.AppCrashInfo;
import app.crash.CrashContext;
import app.crash.CrashListener;
import app.crash.ErrorType;
import app.lib.crash.core.PathUtil;

import com.bytedance.tea.crash.capture.CrashReporter;
import com.bytedance.tea.crash.storage.monitor.CrashStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    // CrashHandler's re-install thread runs SystemClock.sleep, which under Robolectric moves the clock
    // of later tests: stop it (it ends on any Throwable) and put the original handler back.
    @After
    @SuppressWarnings({"deprecation", "removal"})
    public void stopReinstallThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Nested and anonymous classes of `CrashHandler` have binary names that start with
            // "CrashHandler$", so this matches only the handler's own threads.
            if (thread.getClass().getName().startsWith(CrashHandler.class.getName() + "$")) {
                thread.stop();
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    // CrashSdk.initCore stops at the upload-process check (hidden string, SystemInfoUtils.isCrashUploadProcess);
    // the test runs the steps initCore takes after it: context, report store, handler with the CrashReporter.
    @Test
    public void uncaughtExceptionLeavesReportFileAndReachesPreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Throwable> previous = new ArrayList<>();
        // Installed before `CrashHandler.getInstance()` runs; the final assertions expect this
        // handler to receive the thrown object afterwards.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        CrashContext.init(app, new AppCrashInfo(app));
        CrashStore.init(app);
        final List<String> stacks = new ArrayList<>();
        // Each report is recorded as "type extra", so the assertions can check the error type, the
        // exception text and the stack in one string.
        CrashContext.getRegistry().getHandlers().add(new CrashListener() {
            @Override
            public void onCrashReport(ErrorType type, String extra, Thread thread) {
                stacks.add(type + " " + extra);
            }
        });
        CrashHandler.getInstance().setCallback(new CrashReporter(app));

        final RuntimeException boom = new IllegalStateException("boom in worker");
        Thread worker = new Thread(() -> {
            throw boom;
        }, "worker");
        worker.start();
        // The uncaught-exception handler runs on the dying worker thread before it ends, so after
        // `join` returns all the handling has finished.
        worker.join();

        File[] reports = PathUtil.getLogDir(app).listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].length() > 0);
        assertEquals(1, stacks.size());
        assertTrue(stacks.get(0), stacks.get(0).startsWith("JAVA_CRASH java.lang.IllegalStateException: boom in worker"));
        // The lambda that throws is compiled into this class, so its frame in the stack names
        // `CrashCaptureTest`.
        assertTrue(stacks.get(0).contains("CrashCaptureTest"));
        assertEquals(1, previous.size());
        // `assertSame` requires the previous handler to get the very exception thrown, not a
        // wrapper around it.
        assertSame(boom, previous.get(0));
    }
}
