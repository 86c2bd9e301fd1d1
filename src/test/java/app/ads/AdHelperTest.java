/*
 * Drives the app's ad flow under Robolectric against two local mock servers, whose addresses reach
 * the app through system properties: one serves the ad config by user name, the other serves ads
 * by app id and code id. Each test builds SplashActivity or MainActivity, polls the main looper
 * while real-time network replies arrive, and checks the views, dialogs and next started activity.
 * A static flag and a system property switch each ad source to no-ad, and the @After hook resets
 * both so tests stay independent.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.mahua.vod.R;
import com.bytedance.sdk.openadsdk.core.ExpressDialog;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import cn.mahua.vod.ui.MainActivity;
import cn.mahua.vod.ui.SplashActivity;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The app's ads from its start: config fetch, splash with fallbacks, interstitial from the main activity. */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * Started once for all tests and shut down in stop.
     */
    private static MockWebServer configServer;
    private static MockWebServer adServer;
    /**
     * Volatile because the mock server's dispatcher reads it on its own thread.
     */
    private static volatile boolean csjNoAd;

    @BeforeClass
    public static void servers() throws Exception {
        configServer = new MockWebServer();
        configServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the user name mahua gets code 0 with ad ids; any other name gets code 1.
                boolean known = "mahua".equals(request.getRequestUrl().queryParameter("userName"));
                return new MockResponse().setBody(known ? "{\"code\":0,\"data\":{\"splashType\":1,\"csjAppId\":\"51\","
                        + "\"gdtSplashId\":\"2001\",\"csjSplashId\":\"88\",\"csjInsertId\":\"94\"}}" : "{\"code\":1}");
            }
        });
        adServer = new MockWebServer();
        adServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String code = request.getRequestUrl().queryParameter("code_id");
                // An ad is served only when csjNoAd is off, app_id is 51 and code_id is 88 or 94,
                // the ids the config reply gives; otherwise the reply is error 20001.
                boolean has = !csjNoAd && "51".equals(request.getRequestUrl().queryParameter("app_id"))
                        && (code.equals("88") || code.equals("94"));
                return new MockResponse().setBody(has ? "{\"code\":0,\"ads\":[{\"title\":\"csj " + code
                        + "\",\"color\":\"#1565C0\",\"duration\":2}]}" : "{\"code\":20001,\"message\":\"no ad\"}");
            }
        });
        System.setProperty("fumiad.config.url", configServer.url("/").toString().replaceAll("/$", ""));
        System.setProperty("ttad.server.url", adServer.url("/").toString().replaceAll("/$", ""));
    }

    @AfterClass
    public static void stop() throws Exception {
        System.clearProperty("fumiad.config.url");
        System.clearProperty("ttad.server.url");
        configServer.shutdown();
        adServer.shutdown();
    }

    @After
    public void noAdOff() {
        // Both no-ad switches go back to off after every test.
        System.clearProperty("gdt.noAd");
        csjNoAd = false;
    }

    @Test
    public void gdtSplashTicksThenMainOpens() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash's jump view to appear, then for its countdown text.
        await(() -> splash.findViewById(pro.dxys.fumiad.R.id.jump_gdt) != null);
        TextView jump = splash.findViewById(R.id.splash_container).findViewById(pro.dxys.fumiad.R.id.jump_gdt);
        await(() -> jump.getText().length() > 0);
        assertEquals("跳过 2", jump.getText().toString());
        assertTrue(text(splash.findViewById(R.id.splash_container)).contains("GDT splash ad"));
        // Advancing the looper clock by one second moves the countdown from 2 to 1 without
        // finishing the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 1", jump.getText().toString());
        assertFalse(splash.isFinishing());
        // awaitNext keeps advancing time until the splash starts MainActivity.
        assertEquals(MainActivity.class.getName(), awaitNext(splash).getComponent().getClassName());
    }

    @Test
    public void gdtNoAdFallsBackToCsjSplash() throws Exception {
        // With gdt.noAd set, the splash must show the code-88 ad from the mock ad server, with the
        // 2-second countdown from its duration field.
        System.setProperty("gdt.noAd", "true");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        await(() -> text(container).contains("csj 88"));
        assertTrue(text(container).contains("跳过 2"));
        assertEquals(MainActivity.class.getName(), awaitNext(splash).getComponent().getClassName());
    }

    @Test
    public void csjFirstFallsBackToGdtSplash() throws Exception {
        await(() -> AdHelper.ttAdManager != null);
        // With splashType 2 and csjNoAd on, the splash must fall back to the other source's view
        // after exactly one ad-server request, the failed code-88 one.
        AdHelper.applyConfig("{\"code\":0,\"data\":{\"splashType\":2,\"csjSplashId\":\"88\",\"gdtSplashId\":\"2001\"}}");
        csjNoAd = true;
        int requestsBefore = adServer.getRequestCount();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        await(() -> text(container).contains("GDT splash ad"));
        assertEquals(1, adServer.getRequestCount() - requestsBefore);
    }

    @Test
    public void noAdAnywhereStillOpensMain() throws Exception {
        // With both sources failing, MainActivity still opens and no text from the code-88 source
        // is shown.
        System.setProperty("gdt.noAd", "true");
        csjNoAd = true;
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), awaitNext(splash).getComponent().getClassName());
        assertFalse(text(splash.findViewById(R.id.splash_container)).contains("csj"));
    }

    @Test
    public void nativeSplashClickedWaitsForReturnBeforeFinish() throws Exception {
        await(() -> AdHelper.ttAdManager != null);
        // splashType 3 shows a native splash whose jump view starts at 5.
        AdHelper.applyConfig("{\"code\":0,\"data\":{\"splashType\":3,\"gdtNativeSplashId\":\"2002\","
                + "\"gdtNativeJumpWidth\":72,\"gdtNativeJumpHeight\":36}}");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity splash = controller.get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        await(() -> container.findViewById(pro.dxys.fumiad.R.id.fumiJumpView) != null);
        TextView jump = container.findViewById(pro.dxys.fumiad.R.id.fumiJumpView);
        assertEquals("跳过 5", jump.getText().toString());
        ViewGroup adContainer = container.findViewById(pro.dxys.fumiad.R.id.adContainer);
        // Clicking the ad and then stopping the activity stands for leaving the app to the ad.
        adContainer.getChildAt(0).performClick();
        controller.pause().stop();
        // Eight seconds pass, beyond the 5-second countdown, yet no activity starts while the
        // splash is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // back from the ad: the activity comes to the front and the system shows its window again
        controller.restart().resume();
        ReflectionHelpers.callInstanceMethod(splash.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // MainActivity must start only after the resume and the visibility change.
        assertEquals(MainActivity.class.getName(), awaitNext(splash).getComponent().getClassName());
    }

    @Test
    public void interstitialShowsFromMainAndCloseReachesCallback() throws Exception {
        await(() -> AdHelper.ttAdManager != null);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity shows an interstitial by itself on start; the test checks it and dismisses
        // it before loading its own.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog fromMain = ShadowDialog.getLatestDialog();
        assertTrue(fromMain instanceof ExpressDialog); // the SDK's interstitial, holding the ad's express view
        assertTrue(find(fromMain.getWindow().getDecorView(), NativeExpressView.class) != null);
        fromMain.dismiss();

        List<String> events = new ArrayList<>();
        AdHelper.loadInsertAd(main, true, 300, 300, new InsertCallback() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdClicked() { events.add("click"); }
            @Override public void onAdClose() { events.add("close"); }
            @Override public void onError(String msg) { events.add("error " + msg); }
        });
        // The latest dialog differs from the dismissed one once the second ad shows.
        await(() -> ShadowDialog.getLatestDialog() != fromMain);
        // the dialog's close button: the last view over the content that holds the express view
        View express = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NativeExpressView.class);
        ViewGroup root = (ViewGroup) express.getParent().getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking close must record show then close, with no click or error.
        assertEquals(List.of("show", "close"), events);
    }

    /** Runs the main looper (without moving its clock) until the condition holds: network answers come in real time. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 750 rounds of 20 ms, about 15 seconds, before the final assert fails the
        // test.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Intent awaitNext(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            // Each poll also advances the looper clock by 500 ms, so countdowns and delays run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // getNextStartedActivity consumes the intent it returns, so the first one found is
            // kept in next[0] for later polls and for the return.
            return next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private static String text(View v) {
        // Text views add their text followed by a bar, and children are visited depth-first, so
        // contains checks search the whole tree.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static View find(View v, Class<? extends View> type) {
        // Searches depth-first and returns the first view of the type, or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
