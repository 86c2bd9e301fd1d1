/*
 * Puts one TriggerItem into the shared settings' event configs, runs ServiceTrigger twice and
 * reads Robolectric's record of started services. The first run starts a service with the item's
 * action and package; the second finds none started. tearDown removes the item, because the
 * settings manager is shared between tests.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.core.AppContextProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other apps' services named in the settings: started once their interval has passed, not again within it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTriggerTest {
    private final TriggerItem item = new TriggerItem();

    @After
    public void tearDown() {
        AppContextProvider.getSettingsManager().getEventConfigs().remove(item);
    }

    @Test
    public void serviceStartsOnceWithinItsInterval() {
        // Cast to Application so that shadowOf gives access to the services it started.
        Application app = (Application) AppContextProvider.getContext();
        item.action = "demo.action.WAKE";
        item.name = "demo.WakeService";
        item.packageName = "com.demo.partner";
        AppContextProvider.getSettingsManager().getEventConfigs().add(item);

        // The first run starts the service, and the shadow records its Intent.
        ServiceTrigger.getInstance().run();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("demo.action.WAKE", started.getAction());
        assertEquals("com.demo.partner", started.getPackage());

        ServiceTrigger.getInstance().run();
        // Returns null because nothing new was started: the second run falls within the interval.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
