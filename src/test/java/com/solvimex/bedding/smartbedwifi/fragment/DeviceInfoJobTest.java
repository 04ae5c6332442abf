/*
 * Drives one bed through the device-info screen from start to finish. The bed is bound while
 * switched on and then stopped after the main screen has loaded, so the info page has to report it
 * offline while still showing the MAC, BSSID, home network and IP that the bed reported. The test
 * then renames the bed, which leads on to its configuration screen, picks three motors, and
 * finally deletes it. Each child screen is reached by clicking on its parent, pausing the parent's
 * controller and building the next started activity with next. Resuming the parent afterwards is
 * what shows the changed name, configuration or empty list.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.MainScreen.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.activity.DeviceInfoActivity;
import com.solvimex.bedding.smartbedwifi.activity.RenameActivity;
import com.solvimex.bedding.smartbedwifi.activity.peripheralConfigActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.WifiBed;

/** Device info shows the network and status; rename, configuration (motor count) and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")  // every row on the screen
public class DeviceInfoJobTest {
    /**
     * Built inside the test, so close sees null if the MainScreen constructor threw.
     */
    private MainScreen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    @Test
    public void infoRenameConfigureAndDelete() throws Exception {
        screen = new MainScreen();
        // Bound while switched on, so the main list first shows it online.
        WifiBed box = screen.bed("6000000002", "20", true);
        screen.open();
        box.stop();  // switched off while the list still says online

        screen.activity.findViewById(R.id.functiion_nav_rightmenu).performClick();
        // Pausing the main activity here matches a covered screen; its later resume is what
        // reloads the list.
        screen.controller.pause();
        // The controller is kept so the info screen can be paused and resumed around its own child
        // screens.
        ActivityController<DeviceInfoActivity> shown = next(screen.activity, DeviceInfoActivity.class);
        DeviceInfoActivity info = shown.get();
        RecyclerView rows = info.findViewById(R.id.device_info_listview);
        // Waiting for the status view keeps the assertions from running before the status check
        // has filled it in.
        Cloud.await(() -> info.findViewById(R.id.device_info_text_status).getVisibility() == View.VISIBLE);
        assertEquals("Offline", detail(rows, "Status"));
        // Joining the four details with spaces lets one assertion compare them all and show them
        // together on failure.
        assertEquals(box.mac() + " " + HOME_BSSID + " " + HOME + " " + box.ip(),
                detail(rows, "MAC") + " " + detail(rows, "BSSID") + " " + detail(rows, "Wi-Fi") + " " + detail(rows, "IP"));

        row(rows, "Name").performClick();
        shown.pause();
        RenameActivity rename = next(info, RenameActivity.class).get();
        type(rename.findViewById(R.id.rename_mid_input), "Guest bed");
        rename.findViewById(R.id.rename_btn_save).performClick();
        Cloud.await(rename::isFinishing);  // a control box goes on to its configuration
        // The configuration screen that follows the rename is closed unchanged so control returns
        // to the info screen.
        next(rename, peripheralConfigActivity.class).get().finish();
        shown.resume();
        assertEquals("Guest bed", ((TextView) info.findViewById(R.id.device_info_mid_name)).getText().toString());

        row(rows, "Configuration").performClick();
        shown.pause();
        peripheralConfigActivity config = next(info, peripheralConfigActivity.class).get();
        config.findViewById(R.id.peripheral_config_btn_three).performClick();
        config.findViewById(R.id.peripheral_config_btn_save).performClick();
        Cloud.await(config::isFinishing);
        shown.resume();
        // The new motor count only shows after the info screen is resumed.
        assertEquals("3 motors", detail(rows, "Configuration"));
        info.finish();
        screen.controller.resume();
        // The three-motor head-up button appears only once the resumed main screen has applied the
        // new configuration.
        Cloud.await(() -> screen.activity.findViewById(R.id.position_three_btn_headup) != null);

        screen.activity.findViewById(R.id.functiion_nav_rightmenu).performClick();
        screen.controller.pause();
        DeviceInfoActivity again = next(screen.activity, DeviceInfoActivity.class).get();
        again.findViewById(R.id.device_info_btn_delete).performClick();
        Cloud.await(again::isFinishing);
        screen.controller.resume();
        // The list empties only after the resumed main screen reloads it; after that the no-device
        // view must be visible.
        Cloud.await(() -> screen.list().getCount() == 0);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.function_nodevice).getVisibility());
    }
}
