package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import cn.mahua.vod.R;
import com.bytedance.embedapplog.AppLog;
import com.bytedance.embedapplog.InitConfig;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The app's activities as the analytics SDK sees them: page events, the session, the window's root views. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void trackerOnThisApplication() {
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        for (Object c : callbacks) {
            if (c instanceof ActivityTracker) {
                return;
            }
        }
        // App.onCreate called AppLog.init, but the SDK starts once per process and this test JVM gave an earlier
        // test's Application the tracker: start it again on this one, as App.onCreate does
        ReflectionHelpers.setStaticField(AppLog.class, "sRuntime", null);
        AppLog.init(app, new InitConfig(app.getString(R.string.applog_aid), app.getString(R.string.applog_channel)));
    }

    @Test
    public void startingAndLeavingAnActivityRecordsAPageEventAndASession() throws Exception {
        SessionManager session = AppRuntime.getSession();
        assertNull(session.sessionId);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        // the page-start event names the activity; the engine opens a session in the foreground for it (its launch
        // record then stops at a hidden prefs key: SessionManager.java:78 -> SharedPrefsInfo.java:20)
        assertEquals(Activity.class.getName(), ActivityTracker.getSessionName());
        await(session::isForeground);
        String id = session.sessionId;
        assertNotNull(id);
        page.pause().stop();
        // the page-end event closes the page and puts the session in the background
        assertEquals("", ActivityTracker.getSessionName());
        await(() -> !session.isForeground());
        assertEquals(id, session.sessionId);
    }

    @Test
    public void rootViewsAreTheCurrentActivitysWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowViews.initReflection();
        // the window manager's class and field names are hidden (WindowViews.java:66-77), so the roots come from
        // the tracker's current activity
        assertArrayEquals(new View[]{activity.getWindow().getDecorView()}, WindowViews.getRootViews());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
