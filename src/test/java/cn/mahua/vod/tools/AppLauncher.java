package cn.mahua.vod.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import app.api.ApiClient;
import server.vodapi.VodApiServer;
import org.robolectric.shadows.ShadowDialog;
import cn.mahua.vod.ui.play.CastHelper;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoClient;
import dlna.DlnaRendererStub;
import app.locate.server.LocationServer;
import java.nio.file.Path;

/**
 * Starts the app as a user would: the Application class and the launcher activity named by the manifest,
 * runs its main looper for a few seconds, prints the view tree and writes a screenshot.
 * Follows the activities it starts (splash -> main).
 * Not part of the suite (surefire only picks *Test classes). Run: mvn -q test-compile exec:exec@run-app
 */
public class AppLauncher {
    public static void main(String[] args) throws Exception {
        // the video API's stand-in (stubs/server/vodapi) on loopback; the app's setting points at it
        VodApiServer api = new VodApiServer(0, new File(VodApiServer.DEFAULT_DATA));
        api.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, api.baseUrl());
        standin.ads.AdStandIns.start();
        standin.AdNetworkServer.start();
        // the resource-package updater's server host: the ad network stand-in's (its check stops at a hidden string)
        System.setProperty(GeckoClient.HOST_PROPERTY, System.getProperty("adsdk.server").replaceFirst("^http://", ""));
        standin.AppLogServer.start(); // the analytics server (stubs/standin/AppLogServer); sets applog.server
        // a DLNA TV's stand-in (stubs/dlna) for the play page's cast; the device list setting points at it
        System.setProperty(CastHelper.DEVICES_PROPERTY, new DlnaRendererStub().start().location());
        // the location engine's server (stubs/app/locate/server) on loopback
        System.setProperty("locate.server.url", LocationServer.start(Path.of("stubs/app/locate/server/places.tsv")).url());
        Result r = JUnitCore.runClasses(Session.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test public void run() throws Exception {
            Context ctx = RuntimeEnvironment.getApplication();
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("application: " + ctx.getClass().getName() + ", launcher: " + cls.getName());
            // the user allows the permissions that the manifest asks for (there is no system dialog here)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Activity a = start(cls, intent);
            idle();
            // follow the activities that the app starts (splash -> main), as the system would
            for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null && a.isFinishing(); ) {
                print(a.getWindow().getDecorView(), "");
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("started: " + cls.getName());
                a = start(cls, next);
                idle();
            }
            // -Dapp.menu=N: then opens the main menu's item N (1 ranking, 2 topics, 3 games, 4 live, 5 tasks)
            String menu = System.getProperty("app.menu", "");
            if (!menu.isEmpty()) {
                Activity main = a;
                run(() -> shadowOf(main).clickMenuItem(Integer.parseInt(menu)));
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null) {
                    cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("opened from the menu: " + cls.getName());
                    a = start(cls, next);
                    idle();
                }
            }
            View root = a.getWindow().getDecorView();
            print(root, "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView(), "dialog: ");
            File png = new File(System.getProperty("app.screenshot", "target/screenshots/app.png"));
            png.getParentFile().mkdirs();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
            System.out.println("screenshot: " + png);
        }

        static Activity start(Class<? extends Activity> cls, Intent intent) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            run(c::setup);
            return c.get();
        }

        /** Runs the main looper in step with the clock: answers of the stand-in servers come in real time. */
        static void idle() {
            run(() -> {
                for (long i = 0; i < Long.getLong("app.seconds", 3) * 10; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }

        /** Where a job of the app throws (e.g. at a hidden-string site), says where and goes on. */
        static void run(Runnable step) {
            try {
                step.run();
            } catch (RuntimeException e) {
                System.out.println("stopped: " + e);
                for (int i = 0; i < Math.min(3, e.getStackTrace().length); i++) System.out.println("    at " + e.getStackTrace()[i]);
            }
        }

        static void print(View v, String indent) {
            String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + text
                    + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
