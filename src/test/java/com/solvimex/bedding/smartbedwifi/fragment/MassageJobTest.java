/*
 * Opens the main screen with one bed and waits for the device manager to become available. It then
 * shows pager page 1 and checks the massage buttons by waiting for the page's selected states,
 * which change only when the bed's reports redraw the page. Before the switch the time buttons are
 * disabled. Switching on selects 10 minutes, wave 1 and intensity one. Switching off clears the
 * time and disables the wave buttons, but the switch stays enabled. intensity encodes the three
 * level buttons as a string such as "1 1 0".
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvimex.bedding.smartbedwifi.Cloud;
import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The massage page's switch, time, intensity and wave; the bed's status reports redraw the page. */
@RunWith(RobolectricTestRunner.class)
public class MassageJobTest {
    private MainScreen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    @Test
    public void buttonsChangeTheBedAndItsReportsRedrawThePage() throws Exception {
        screen = new MainScreen();
        screen.bed("4300000001", "", true);
        screen.open();
        Cloud.await(() -> OREDeviceManager.getInstance().isAvailable());
        // Passing false skips the animation, so page 1 is current at once.
        screen.pager().setCurrentItem(1, false);
        idle(100);
        // The time buttons stay disabled until the massage is switched on.
        assertFalse(view(R.id.massage_btn_time10).isEnabled());

        tap(view(R.id.massage_btn_switch));
        // Selections appear only after the bed reports back, so the test waits instead of
        // asserting at once.
        Cloud.await(() -> view(R.id.massage_btn_time10).isSelected() && view(R.id.massage_btn_type1).isSelected());
        assertEquals("1 0 0", intensity());

        tap(view(R.id.massage_btn_time30));
        Cloud.await(() -> view(R.id.massage_btn_time30).isSelected() && !view(R.id.massage_btn_time10).isSelected());
        tap(view(R.id.massage_btn_intensity3));
        // Choosing level three selects all three buttons, "1 1 1"; subtract then drops to "1 1 0".
        Cloud.await(() -> intensity().equals("1 1 1"));
        tap(view(R.id.massage_btn_intensitysubtract));
        Cloud.await(() -> intensity().equals("1 1 0"));
        tap(view(R.id.massage_btn_typeplus));
        Cloud.await(() -> view(R.id.massage_btn_type2).isSelected() && !view(R.id.massage_btn_type1).isSelected());

        tap(view(R.id.massage_btn_switch));
        Cloud.await(() -> !view(R.id.massage_btn_time30).isSelected());
        assertFalse(view(R.id.massage_btn_type2).isEnabled());
        assertTrue(view(R.id.massage_btn_switch).isEnabled());
    }

    /**
     * Looked up on the main activity at every call, so redrawn views are found again.
     */
    private View view(int id) {
        return screen.activity.findViewById(id);
    }

    /**
     * Each level button becomes 1 if selected and 0 otherwise; levels one and two selected give "1
     * 1 0".
     */
    private String intensity() {
        return (view(R.id.massage_btn_intensity1).isSelected() ? 1 : 0) + " " + (view(R.id.massage_btn_intensity2).isSelected() ? 1 : 0)
                + " " + (view(R.id.massage_btn_intensity3).isSelected() ? 1 : 0);
    }
}
