/*
 * Drives the main screen's location checks under Robolectric. A user is signed in against the
 * local server and FunctionActivity is built; the test then follows its request to
 * PermissionsActivity, denies the permission and feeds the result back. Next it grants the
 * permission, switches both location providers off and resumes the screen. It checks that only the
 * dialog appears, and that its positive button opens the location settings. The AlertDialog from
 * the first half is kept, and the test expects that same instance to be shown again.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.solvimex.bedding.smartbedwifi.Cloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen asks for the location permission (denied: the prompt) and prompts when location is off. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {
    private Cloud cloud;

    @Before
    public void start() throws Exception {
        cloud = new Cloud();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void permissionScreenThenLocationServicePrompt() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager location = app.getSystemService(LocationManager.class);
        // Location is on in the first half, so the permission is the only thing missing there.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        cloud.signIn("ann@example.com", "abcd1234");
        ActivityController<FunctionActivity> main = Robolectric.buildActivity(FunctionActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // PermissionsActivity is built from the very intent FunctionActivity started for a result,
        // so it gets the same extras.
        ShadowActivity.IntentForResult ask = shadowOf(main.get()).getNextStartedActivityForResult();
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask.intent).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        // No system permission dialog appears here, so the denial is delivered by calling the
        // callback directly.
        permissions.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(permissions.isFinishing());
        // Hands the result code that PermissionsActivity set back to FunctionActivity, as the
        // system would on return.
        shadowOf(main.get()).receiveResult(ask.intent, shadowOf(permissions).getResultCode(), null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();

        // granted, and the location service off: no permission screen, only the prompt, which opens the settings
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        // Pausing and resuming runs the checks again, now with the permission granted and both
        // providers off.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main.get()).getNextStartedActivity().getAction());
        assertFalse(prompt.isShowing());
    }
}
