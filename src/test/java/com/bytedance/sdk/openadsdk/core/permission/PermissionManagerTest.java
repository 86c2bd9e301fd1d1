/*
 * Checks the PermissionManager singleton against permissions that Robolectric marks as granted or
 * denied. hasPermission answers for a single permission, and a null context or an undeclared
 * permission each have a fixed answer. requestPermissions reports at once, through the callback,
 * every permission it can settle, and asks the activity only for the rest.
 * onRequestPermissionsResult passes the system's answer to every callback still waiting on the
 * same permissions.
 */
package com.bytedance.sdk.openadsdk.core.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Records each report as "permission=state", formatting the state with its toString, so
     * assertions can compare plain strings in arrival order.
     */
    private static class Recorder extends PermissionCallback {
        final List<String> seen = new ArrayList<>();

        @Override
        public boolean onPermissionState(String permission, CellMonitor state) {
            seen.add(permission + "=" + state);
            return true;
        }
    }

    @Test
    public void grantedIsGrantedAndDeniedIsDenied() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).denyPermissions(PHONE);
        assertTrue(PermissionManager.getInstance().hasPermission(app, STORAGE));
        assertFalse(PermissionManager.getInstance().hasPermission(app, PHONE));
        // a permission the manifest doesn't declare can't be asked for, so it doesn't block
        assertTrue(PermissionManager.getInstance().hasPermission(app, Manifest.permission.CAMERA));
        // A null context gives false even for a permission that is granted.
        assertFalse(PermissionManager.getInstance().hasPermission(null, STORAGE));
    }

    @Test
    public void requestReportsHeldPermissionsAndAsksForTheOthers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).denyPermissions(PHONE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder cb = new Recorder();
        PermissionManager.getInstance().requestPermissions(activity,
                new String[]{STORAGE, Manifest.permission.CAMERA, PHONE}, cb);
        // Reports follow the array order: STORAGE is already held, and CAMERA is undeclared. The
        // denied PHONE gets no immediate report and is the only permission passed on to the
        // activity's request.
        assertEquals(List.of(STORAGE + "=GRANTED", Manifest.permission.CAMERA + "=NOT_FOUND"), cb.seen);
        assertEquals(List.of(PHONE), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void everyWaitingCallbackHearsTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(STORAGE, PHONE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        String[] both = {STORAGE, PHONE};
        // Two requests for the same pair are made before any result arrives, so both callbacks are
        // waiting at once.
        PermissionManager.getInstance().requestPermissions(activity, both, first);
        PermissionManager.getInstance().requestPermissions(activity, both, second);
        // One result grants STORAGE and denies PHONE. Both recorders hear only STORAGE=GRANTED, so
        // the denial adds nothing to either list.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(STORAGE + "=GRANTED"), first.seen);
        assertEquals(List.of(STORAGE + "=GRANTED"), second.seen);
    }
}
