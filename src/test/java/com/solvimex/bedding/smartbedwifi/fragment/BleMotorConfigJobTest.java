/*
 * Connects a CB BleBed, which starts with a motor count of 0, then uses BleJobs.configureMotors to
 * pick four on the configuration screen. After the screen resumes, the selected device reports 4,
 * the first page becomes the four-motor page, and holding its lumbar button moves the bed's lumbar
 * motor.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BleBed;
import standin.BleBed.Motor;

/** A CB bed reports no motor count; the configuration screen sets it and the pages follow. */
@RunWith(RobolectricTestRunner.class)
public class BleMotorConfigJobTest {
    private final BleJobs jobs = new BleJobs();

    @Before
    public void setUp() throws Exception {
        jobs.start();
    }

    @After
    public void tearDown() {
        jobs.stop();
    }

    @Test
    public void cbBedGetsFourMotors() {
        BleBed bed = jobs.connect(BleBed.Type.CB);
        assertEquals(0, OREBleDeviceManager.getInstance().getSelectedDevice().getMotorNumber());
        jobs.configureMotors(R.id.peripheral_config_btn_four);
        assertEquals(4, OREBleDeviceManager.getInstance().getSelectedDevice().getMotorNumber());
        assertTrue(jobs.page(0) instanceof Position4MotorsControlFragment);
        View lumbarUp = jobs.view(R.id.position_four_btn_lumbarup);
        // isShown requires the view and all its parents to be visible, so the lumbar button is
        // really on screen and not only inflated.
        assertTrue(lumbarUp.isShown());
        jobs.hold(lumbarUp, 1000);
        // Uses the same 15-unit lower bound for a 1000 ms hold as the other motor tests.
        assertTrue(bed.position(Motor.LUMBAR) >= 15);
    }
}
