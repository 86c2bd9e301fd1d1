/*
 * Drives the app's location engine under Robolectric with simulated system services. Shadow
 * services supply GPS fixes, Wi-Fi scan results and LTE cell info, and scan broadcasts are sent to
 * the application. The engine works on its own threads, so each test polls until the expected
 * state shows up in `AppLocation`, the controller's request payload or the upload queue. Between
 * polls the main looper is idled so that work posted to it runs. Location, phone-state and Wi-Fi
 * permissions are granted before every test. The last test checks the scan-change rule as a plain
 * function.
 */
package app.locate.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import app.locate.AppLocation;
import c.t.maploc.lite.tsa.CellSource;
import cn.mahua.vod.App;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.WifiScanResultBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {
    private Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** Idles the main looper until the condition holds (the engine's threads are real threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; a condition already true on entry returns at once without idling the
        // looper.
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric's paused main looper runs tasks posted by the engine's threads only when
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        }
    }

    // the Wi-Fi provider registers its scan receiver on the engine's worker thread
    private void awaitScanReceiver() throws Exception {
        await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver() instanceof ScanResultReceiver));
    }

    // the engine's current request payload, "" when it has none
    private static String requestPayload(LocationController controller, CellSource source) {
        // Either step can yield null; both become "", so `contains` checks in a poll just fail and
        // polling goes on.
        Result request = LocationController.buildResult(controller);
        String payload = request == null ? null : request.buildPayload(source, false);
        return payload == null ? "" : payload;
    }

    private static CellInfo lteCell(int ci) {
        // MCC 460, MNC 01 and TAC 4321 stay fixed and only the cell id varies, so a test can
        // search the payload for its own id.
        return CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setMcc("460").setMnc("01").setTac(4321).setCi(ci).build()).build();
    }

    // The engine asks the LocationManager for the provider its (hidden, so blank) name gives; the
    // simulated fix comes from that provider.
    private Location gpsFix(LocationManager lm) throws Exception {
        // `simulateLocation` reaches only listeners already registered, so it waits until the
        // engine has asked for updates.
        await(() -> !shadowOf(lm).getLocationRequests("").isEmpty());
        Location fix = new Location("");
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        // Distinct latitude, longitude and accuracy let the later assertions show the fix was
        // passed through unchanged.
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        return fix;
    }

    @Test
    public void gpsFixReachesTheAppsListener() throws Exception {
        // Confirms the app's own Application class is in use, which `AppLocation.get()` relies on
        // here; the next test swaps it out with @Config.
        assertTrue(app instanceof App);
        AppLocation location = AppLocation.get();
        assertEquals(0, location.startCode);
        gpsFix(app.getSystemService(LocationManager.class));
        await(() -> location.last != null);
        assertEquals(39.9042, location.last.getLatitude(), 1e-9);
        assertEquals(116.4074, location.last.getLongitude(), 1e-9);
        assertEquals(12f, location.last.getAccuracy(), 0f);
        // Status 0 follows a GPS fix; the empty-scan test waits for status 2 instead.
        assertEquals(0, location.status);
    }

    @Test
    @Config(application = Application.class)
    public void startWithEveryProviderOffReturnsNoneEnabled() {
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.removeSystemService(Context.LOCATION_SERVICE);
        context.removeSystemService(Context.WIFI_SERVICE);
        context.removeSystemService(Context.TELEPHONY_SERVICE);
        // Start code 1 means no provider could be enabled; the first test shows 0 when they can.
        assertEquals(1, AppLocation.start(app).startCode);
    }

    @Test
    public void wifiAndCellScansBuildTheRequest() throws Exception {
        WifiManager wm = app.getSystemService(WifiManager.class);
        wm.setWifiEnabled(true);
        // RSSI values -50, -70 and -60 are listed in an order that is not strongest-first, so the
        // ordering check at the end is meaningful.
        shadowOf(wm).setScanResults(Arrays.asList(
                new WifiScanResultBuilder().setBssid("00:11:22:33:44:01").setSsid("\"a\"").setRssi(-50).build(),
                new WifiScanResultBuilder().setBssid("00:11:22:33:44:02").setSsid("\"b\"").setRssi(-70).build(),
                new WifiScanResultBuilder().setBssid("00:11:22:33:44:03").setSsid("\"c\"").setRssi(-60).build()));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // "46001" is the MCC "460" and MNC "01" that `lteCell` uses, joined together.
        shadowOf(tm).setNetworkOperator("46001");
        LocationController controller = AppLocation.get().controller;
        awaitScanReceiver();
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lteCell(77001)));
        // The controller's config is read once and reused for every payload build below.
        CellSource source = LocationController.getConfig(controller);
        // a new cell drops the engine's scan, so the scan goes in once the cell has reached the request
        await(() -> requestPayload(controller, source).contains("77001"));
        // the scan-results broadcast, under the action the receiver registers for (blank)
        app.sendBroadcast(new Intent(""));
        await(() -> {
            String payload = requestPayload(controller, source);
            return payload.contains("77001") && payload.contains("00:11:22:33:44:03");
        });
        // strongest first
        String payload = requestPayload(controller, source);
        // Trace: 44:01 (-50) comes before 44:03 (-60), which comes before 44:02 (-70), i.e.
        // descending RSSI rather than the order the results were listed.
        assertTrue(payload.indexOf("44:01") < payload.indexOf("44:03") && payload.indexOf("44:03") < payload.indexOf("44:02"));
    }

    @Test
    public void gpsFixWithCellsGoesToTheLocationLog() throws Exception {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The cell is set before the fix so that the logged fix is paired with this cell.
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lteCell(77002)));
        LocationController controller = AppLocation.get().controller;
        Location fix = gpsFix(app.getSystemService(LocationManager.class));
        CellUploadQueue log = LocationController.getLogProvider(controller);
        await(() -> CellUploadQueue.getLastGpsFix(log) != null);
        assertTrue(log.running);
        assertEquals(fix.getLatitude(), CellUploadQueue.getLastGpsFix(log).location.getLatitude(), 1e-9);
        // The cell stored with the fix is a `CellInfo2` whose cid is the LTE cell id given above.
        assertEquals(77002, ((CellInfo2) CellUploadQueue.getCells(log).get(0)).cid);
        // the writer opens the log in the engine's cache dir
        await(() -> CellUploadQueue.getCacheDir(log).isDirectory());
    }

    @Test
    public void emptyScanWithoutCellOrGpsGivesNoInputStatus() throws Exception {
        AppLocation location = AppLocation.get();
        awaitScanReceiver();
        // no scan results: the receiver hands on the empty scan, the request has nothing to go on
        app.sendBroadcast(new Intent(""));
        long end = System.currentTimeMillis() + 10000L;
        // Status 2 means no scan, cell or GPS input. Each pass moves Robolectric's clock a second,
        // so the engine's timed steps on the main looper come due, and the real sleep lets its
        // threads run.
        while (location.status != 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20L);
        }
        // No fix is ever reported in this case.
        assertEquals(null, location.last);
    }

    @Test
    public void scanChangeRule() {
        List<android.net.wifi.ScanResult> a = new ArrayList<>();
        List<android.net.wifi.ScanResult> b = new ArrayList<>();
        // Both lists hold the same eight BSSIDs at -60, except that b's first AP is at -61.
        for (int i = 0; i < 8; i++) {
            a.add(new WifiScanResultBuilder().setBssid("00:00:00:00:00:0" + i).setRssi(-60).build());
            b.add(new WifiScanResultBuilder().setBssid("00:00:00:00:00:0" + i).setRssi(i == 0 ? -61 : -60).build());
        }
        // same APs, one level moved: not a new place
        assertFalse(ScanSnapshot.isChanged(a, b));
        // only five shared APs: a new place
        assertTrue(ScanSnapshot.isChanged(a.subList(0, 5), b.subList(0, 6)));
        // Moving from eight APs to none counts as a change, while two empty scans do not.
        assertTrue(ScanSnapshot.isChanged(a, Collections.emptyList()));
        assertFalse(ScanSnapshot.isChanged(Collections.emptyList(), Collections.emptyList()));
    }
}
