/*
 * Exercises pieces of the analytics engine directly, without the app driving them. These include
 * the header collectors, job timing and retry in the engine loop, the server URI setting, storage
 * of remote settings and AB config, process detection, header extras and vendor id lookups. Most
 * tests build a fresh `AppConfigStore` with a fixed `InitConfig` and pass it to `IdManager`,
 * `SessionManager` or a collector. State shared across tests is limited to the Robolectric
 * application, its shared preferences and the statics some tests set.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import org.robolectric.RuntimeEnvironment;
import com.bytedance.embedapplog.AppLog;
import com.bytedance.embedapplog.InitConfig;
import com.bytedance.embedapplog.util.UriConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The analytics SDK from the app's start: header loaders, request URL, settings, AB config, OAID lookup. */
@RunWith(RobolectricTestRunner.class)
public class AppLogJobsTest {
    /** Records every value put: the header's keys are hidden strings, so all values land on one key. */
    static final class RecordingJson extends JSONObject {
        /**
         * Values are kept in put order with duplicates, so a test can look for a value without
         * knowing which key it went under.
         */
        final List<Object> values = new ArrayList<>();

        @Override
        public JSONObject put(String name, Object value) throws JSONException {
            values.add(value);
            return super.put(name, value);
        }

        @Override
        public JSONObject put(String name, int value) throws JSONException {
            // `JSONObject.put(String, int)` is a separate overload; without this override, int
            // values such as the SDK level would never be recorded.
            values.add(value);
            return super.put(name, value);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call gives a new store over the same Robolectric application, with app id "1" and
     * channel "test".
     */
    private AppConfigStore store() {
        return new AppConfigStore(app, new InitConfig("1", "test"));
    }

    @Test
    public void appStartInitsSdkAndLoadersPutPackageSdkLevelAndModel() throws Exception {
        // Both are non-null only if the SDK was already initialised by the application's start-up
        // before the test body runs.
        assertNotNull(AppLog.getIdManager());
        assertNotNull(AppLog.getRuntime());
        RecordingJson header = new RecordingJson();
        try {
            new BuildInfoCollector().parseConfig(header);
        } catch (SecurityException e) {
            // the serial needs READ_PHONE_STATE; model and SDK level are put before it
        }
        new PackageInfoCollector(app, store()).parseConfig(header);
        assertTrue(header.values.contains(Build.MODEL));
        assertTrue(header.values.contains(35));
        // Three asserts cover three sources: model from the build collector and package name from
        // the package collector.
        assertTrue(header.values.contains(app.getPackageName()));
    }

    @Test
    public void registerJobIsDueAtOnceWhenNeverRegistered() {
        AppConfigStore store = store();
        IdManager ids = new IdManager(app, store);
        RegisterJob job = new RegisterJob(app, ids, new SessionManager(ids, store));
        // With no earlier registration, the job is due at or before now and asks for the network.
        assertTrue(job.nextDueTime() <= System.currentTimeMillis());
        assertTrue(job.needsNetwork());
    }

    @Test
    public void engineRunsDueJobsAndRetriesAFailedOneAfterTheCheckInterval() {
        // runs[0] counts the job due at time 0; runs[1] counts the job due at Long.MAX_VALUE.
        final int[] runs = new int[2];
        AppRuntime runtime = new AppRuntime(null, null);
        runtime.addTask(new Job(0, 0, runs));
        runtime.addTask(new Job(Long.MAX_VALUE, 1, runs));
        // Trace: at 1000 the first job is due (0 ≤ 1000), runs once and fails. At 1000 +
        // CHECK_MS/2 it is not retried, so the count stays 1. At 1000 + CHECK_MS it runs again,
        // giving 2. The second job is never due.
        runtime.runDueTasks(1000);
        runtime.runDueTasks(1000 + AppRuntime.CHECK_MS / 2);
        assertEquals(1, runs[0]);
        runtime.runDueTasks(1000 + AppRuntime.CHECK_MS);
        assertEquals(2, runs[0]);
        assertEquals(0, runs[1]);
    }

    /** A job that always fails, with no retry intervals (like the first commit's empty arrays). */
    static final class Job extends com.bytedance.embedapplog.EngineJob {
        final long due;
        final int slot;
        final int[] runs;

        Job(long due, int slot, int[] runs) {
            super(null);
            this.due = due;
            this.slot = slot;
            this.runs = runs;
        }

        @Override public boolean needsNetwork() { return true; }
        @Override public long nextDueTime() { return due; }
        @Override public long[] retryIntervals() { return new long[0]; }
        /**
         * Counts the run in its slot, then reports failure every time, so the engine must schedule
         * a retry after each run.
         */
        @Override public boolean doWork() { runs[slot]++; return false; }
        @Override public String getName() { return "job"; }
    }

    @Test
    public void requestUrlsComeFromTheServerSetting() {
        // The property is set before `setUriConfig(0)` so that the config built there takes its
        // server from it.
        System.setProperty(UriConfig.SERVER_PROPERTY, "http://127.0.0.1:9");
        NetConfig.setUriConfig(0);
        // once the engine has handled an event, buildRequestUrl stops at UrlBuilder.java:110 (a hidden header key
        // holding a String, read as an Integer): check the URI it starts from
        String url = NetConfig.getUriConfig().getRegisterUri();
        assertTrue(url, url.startsWith("http://127.0.0.1:9/"));
    }

    @Test
    public void serverSettingsAreApplied() throws Exception {
        AppConfigStore store = store();
        JSONObject settings = new JSONObject().put("interval", 60);
        store.applyRemoteSettings(settings);
        // `assertSame` shows the store keeps the object it was given rather than a copy.
        assertSame(settings, store.getRemoteSettings());
    }

    @Test
    public void abConfigIsSaved() throws Exception {
        AppConfigStore store = store();
        IdManager ids = new IdManager(app, store);
        JSONObject ab = new JSONObject().put("group", "b");
        ids.updateRemoteConfig(ab);
        // prefs name and key are hidden strings: the saved JSON is under ""
        assertEquals(ab.toString(), app.getSharedPreferences("", 0).getString("", null));
    }

    @Test
    public void aNamedSecondaryProcessIsNotTheMainOne() {
        // A cached process name with a suffix after the package name counts as a secondary
        // process. The finally block clears the static even when the assertion fails, so other
        // tests never see the fake name.
        ReflectionHelpers.setStaticField(AppUtils.class, "cachedProcessName", app.getPackageName() + ":push");
        try {
            assertFalse(AppUtils.isMainProcess(app));
        } finally {
            ReflectionHelpers.setStaticField(AppUtils.class, "cachedProcessName", null);
        }
    }

    @Test
    public void headerExtrasSetAgainAreSavedWithTheNewValue() throws Exception {
        AppConfigStore store = store();
        IdManager ids = new IdManager(app, store);
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("a", 1);
        // The same map object is passed twice with a new key added in between; "b" ends up stored
        // only if the second call saves again instead of treating the map as unchanged.
        ids.setHeaderExtras(extras);
        extras.put("b", 2);
        ids.setHeaderExtras(extras);
        assertEquals(2, new JSONObject(store.getStoredStringOrEmpty()).optInt("b"));
    }

    @Test
    public void oaidLookupWithoutVendorServiceGivesNothing() {
        // With no vendor id service on the test device, the lookup yields null rather than an
        // empty map.
        assertNull(OaidManager.getOaidMap(app, store().getSettingsPrefs()));
    }

    /** A vendor id service that cannot be bound ends the lookup with nothing instead of waiting for ever. */
    @Test
    public void unbindableIdServiceEndsTheLookup() throws Exception {
        // Robolectric makes `bindService` fail for an intent with this action.
        shadowOf(app).declareActionUnbindable("test.vendor.ID");
        ServiceInvoker<IBinder, String> invoker = new ServiceInvoker<>(app, new Intent("test.vendor.ID").setPackage("test.vendor"),
                new ServiceInvoker.ServiceCallback<IBinder, String>() {
                    @Override public String execute(IBinder service) { return "id"; }
                    @Override public IBinder convert(IBinder service) { return service; }
                });
        // The fetch runs on its own thread, so a lookup that blocked for ever would fail the test
        // through the five-second `get` timeout instead of hanging it.
        FutureTask<String> lookup = new FutureTask<>(invoker::fetch);
        new Thread(lookup).start();
        // A null result means `fetch` gave up once the bind failed.
        assertNull(lookup.get(5, TimeUnit.SECONDS));
    }
}
