/*
 * Starts the launcher activity named by the manifest, as the system would. It checks that the
 * launcher loads startup and app config from the routed server and then opens MainActivity, and
 * that MainActivity also opens when both calls get 404. launch waits until the splash has started
 * its next activity and is finishing.
 */
package cn.mahua.vod.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.mahua.vod.App;
import cn.mahua.vod.R;
import cn.mahua.vod.tools.TestApiServer;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @ClassRule
    public static final TestApiServer api = new TestApiServer();

    /**
     * The launcher is resolved through the package manager rather than named, so the test follows
     * whatever activity the manifest declares.
     */
    private static Activity launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The Robolectric application must be the app's own App class, whose static fields the
        // first test reads.
        assertTrue(ctx instanceof App);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        // peekNextStartedActivity leaves the intent recorded, so callers can still take it with
        // getNextStartedActivity.
        TestApiServer.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void launcherLoadsStartupAndConfigThenOpensMain() throws Exception {
        // The rule's server lives for the whole class, so reset clears routes and paths left by
        // the other test.
        api.reset();
        // The startup data nests an ad with status 1, which the test reads back from
        // App.startBean.
        api.route("/api.php/v1.main/startup", "{\"ads\":{\"index_top_1\":{\"content\":\"<b>ad</b>\",\"status\":1}}}");
        api.route("/api.php/v1.user/appConfig", "{\"tip_style\":\"2\"}");

        Intent next = shadowOf(launch()).getNextStartedActivity();

        assertEquals(1, App.startBean.getAds().getFirstTopAd().getStatus());
        assertEquals("2", App.appConfig.getTipStyle());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.main_root));
    }

    @Test
    public void mainOpensAlsoWhenTheStartupCallsFail() throws Exception {
        api.reset();
        // Setting any route installs the path dispatcher, so every other path, the startup calls
        // included, is answered 404 instead of from the queue.
        api.route("/other", "{}");  // everything else: 404

        Intent next = shadowOf(launch()).getNextStartedActivity();

        // The splash must still open MainActivity when both startup calls fail.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
