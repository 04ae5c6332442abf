/*
 * Runs the add-a-bed flow through SetupDeviceActivity twice. The first run goes with the bed
 * created but not started, so step 4 ends on the repair path. The second run goes after starting
 * the bed, so step 4 offers a rename. steps drives steps 1 to 3 and imitates the phone moving to
 * the bed's hotspot and back. It does this by pausing and resuming the set-up activity around join
 * calls. After success, the test checks the network, BSSID and password the bed was given, renames
 * the bed, and expects the resumed main screen to list one bed with the new name.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.activity.RenameActivity;
import com.solvimex.bedding.smartbedwifi.activity.SetupDeviceActivity;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.view.OREInputView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.WifiBed;

/** Adding a bed through set-up steps 1-4: the failure screen with no bed listening, then success, bind and rename. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobTest {
    /**
     * The BSSID the phone reports while on the bed's hotspot, different from HOME_BSSID.
     */
    private static final String HOTSPOT_BSSID = "02:00:00:00:00:99";
    private MainScreen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    @Test
    public void failsWithNoBedThenSetsUpBindsAndRenames() throws Exception {
        screen = new MainScreen();
        // Not started and not yet in screen.beds, so the main screen opens with no device.
        WifiBed bed = new WifiBed("4300000009", "", screen.cloud.server);
        screen.open();
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.function_nodevice).getVisibility());
        // Wi-Fi is off when set-up opens, and on again before step 2
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        screen.activity.findViewById(R.id.function_slidemenu_btn_add).performClick();
        screen.controller.pause();
        ActivityController<SetupDeviceActivity> setup = next(screen.activity, SetupDeviceActivity.class);
        // Wi-Fi is back on after the set-up activity is built but before step 2 reads the network.
        wifi.setWifiEnabled(true);

        steps(setup);  // the bed is not on: nothing answers at 5050
        Cloud.await(() -> view(setup, R.id.apstep4_repair).isShown());
        view(setup, R.id.apstep4_whyfailTv).performClick();
        assertEquals(View.VISIBLE, view(setup, R.id.apstep4_failreason).getVisibility());
        view(setup, R.id.apstep4_repair).performClick();

        bed.start();
        // Added only now so that close stops it.
        screen.beds.add(bed);
        steps(setup);
        Cloud.await(() -> view(setup, R.id.apstep4_rename).isShown());
        // what the bed was told to join
        assertEquals(HOME + " " + HOME_BSSID + " Sun&Moon+42", bed.wifi() + " " + bed.bssid() + " " + bed.password());

        view(setup, R.id.apstep4_rename).performClick();
        RenameActivity rename = next(setup.get(), RenameActivity.class).get();
        type(rename.findViewById(R.id.rename_mid_input), "Kids bed");
        rename.findViewById(R.id.rename_btn_save).performClick();
        Cloud.await(rename::isFinishing);
        // Resuming the main activity makes it reload the list with the new bed.
        screen.controller.resume();
        Cloud.await(() -> screen.list().getCount() == 1);
        assertEquals("Kids bed", OREDeviceManager.getInstance().getSelectedDevice().getName());
    }

    /** Steps 1-3: tick, the home Wi-Fi's password, then the phone joins the bed's hotspot and comes back. */
    private void steps(ActivityController<SetupDeviceActivity> setup) {
        view(setup, R.id.apstep1_btn_check).performClick();
        view(setup, R.id.apstep1_btn_next).performClick();
        // Step 2 is expected to prefill the network the phone is on.
        assertEquals(HOME, ((OREInputView) view(setup, R.id.apstep2_input_ssid)).getEditText());
        type(view(setup, R.id.apstep2_input_password), "Sun&Moon+42");
        // Next must be enabled once a password is typed.
        assertTrue(view(setup, R.id.apstep2_btn_next).isEnabled());
        view(setup, R.id.apstep2_btn_next).performClick();
        view(setup, R.id.apstep3_btn_setting).performClick();
        // The pause and resume around the hotspot join stand for the user leaving for the system's
        // Wi-Fi settings and coming back.
        setup.pause();
        join("ore_4300000009", HOTSPOT_BSSID);
        setup.resume();
        // The phone is back on the home network after set-up resumes.
        join(HOME, HOME_BSSID);
    }

    private static View view(ActivityController<SetupDeviceActivity> setup, int id) {
        // A 10 ms idle before each lookup lets posted UI work finish, since the steps advance
        // without waits.
        idle(10);
        return setup.get().findViewById(id);
    }
}
