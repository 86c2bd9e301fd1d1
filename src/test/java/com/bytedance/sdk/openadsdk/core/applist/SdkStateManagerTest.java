/*
 * Checks SdkStateManager.setState against stubs placed in AppContextProvider. Each stub records
 * its stop and resume, or disable and enable, in calls, so the test can assert their order.
 * tearDown sets the state back to 1 and clears the three stubs, because the provider is static and
 * shared with later tests.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.CrashControl;
import com.bytedance.sdk.openadsdk.core.SdkService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkStateManagerTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Each stub records its own name with the call, so the test can assert the order across
     * services.
     */
    private SdkService service(String name) {
        return new SdkService() {
            @Override public void stop() { calls.add(name + ":stop"); }
            @Override public void resume() { calls.add(name + ":resume"); }
        };
    }

    @After
    public void tearDown() {
        SdkStateManager.setState(1);
        AppContextProvider.setEventManager(null);
        AppContextProvider.setTaskManager(null);
        AppContextProvider.setCrashReporter(null);
    }

    /** The app's start gave the SDK its context; pausing stops its parts and resuming starts them again, once each. */
    @Test
    public void pauseStopsServicesAndResumeRestartsThem() {
        assertNotNull(AppContextProvider.getContext());
        AppContextProvider.setEventManager(service("event"));
        AppContextProvider.setTaskManager(service("task"));
        AppContextProvider.setCrashReporter(new CrashControl() {
            @Override public void disable() { calls.add("crash:off"); }
            @Override public void enable() { calls.add("crash:on"); }
        });
        assertTrue(SdkStateManager.isActive());
        // Setting state 2 twice still records each stop once, so repeating a state calls nothing
        // again. The stop order is event, crash, task.
        SdkStateManager.setState(2);
        SdkStateManager.setState(2);
        assertFalse(SdkStateManager.isActive());
        assertEquals(List.of("event:stop", "crash:off", "task:stop"), calls);
        calls.clear();
        // State 7 is inactive too, and calls is empty again before state 1, so moving from 2 to 7
        // records no calls.
        SdkStateManager.setState(7);
        assertFalse(SdkStateManager.isActive());
        SdkStateManager.setState(1);
        assertTrue(SdkStateManager.isActive());
        // Resume order is not the reverse of the stop order: crash comes back last.
        assertEquals(List.of("event:resume", "task:resume", "crash:on"), calls);
    }
}
