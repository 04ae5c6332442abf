package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.MainScreen.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WifiBed;

/** Control on the same Wi-Fi over TCP 9090: a held motor, a preset held until saved, the light. */
@RunWith(RobolectricTestRunner.class)
public class LocalControlJobTest {
    private MainScreen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    @Test
    public void heldMotorStopsOnReleaseHeldPresetIsSavedLightToggles() throws Exception {
        screen = new MainScreen();
        WifiBed bed = screen.bed("4200000001", "", true);  // 2 motors, the count the screen starts with
        screen.open();
        Cloud.await(() -> OREDeviceManager.getInstance().isAvailable());
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());

        View footDown = screen.activity.findViewById(R.id.position_two_btn_footdown);
        hold(footDown, 900);
        Cloud.await(() -> "footdown".equals(bed.motion()));
        release(footDown);
        Cloud.await(() -> bed.motion() == null);

        // The bed saves a preset held for 5 s (17 frames at 300 ms) and acknowledges it.
        View anti = screen.activity.findViewById(R.id.position_two_btn_anti);
        hold(anti, 4900);
        Cloud.await(() -> "Memory saved".equals(ShadowToast.getTextOfLatestToast()));
        release(anti);
        Cloud.await(() -> bed.motion() == null);

        tap(screen.activity.findViewById(R.id.position_two_btn_light));
        Cloud.await(() -> OREDeviceManager.getInstance().getSelectedDevice().isLightOn());
        tap(screen.activity.findViewById(R.id.position_two_btn_light));
        Cloud.await(() -> !OREDeviceManager.getInstance().getSelectedDevice().isLightOn());

        // In Bluetooth mode the Wi-Fi page is gone while the bed's link stays open: its next report reaches no page.
        screen.activity.findViewById(R.id.function_slidemenu_menu_bluetooth).performClick();
        idle(100);
        OREDeviceModel shown = OREDeviceManager.getInstance().getSelectedDevice();
        shown.setMassageTime(-1);  // until the bed's report is read
        OREDeviceManager.getInstance().queryMassageStatus();
        Cloud.await(() -> shown.getMassageTime() != -1);
    }
}
