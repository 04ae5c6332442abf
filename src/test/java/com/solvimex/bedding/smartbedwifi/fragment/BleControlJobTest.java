/*
 * Runs three kinds of Bluetooth bed through the control pages using BleJobs. Each test connects
 * one BleBed type, holds buttons for set times and then checks the bed's motor positions, last
 * written frame, saved memory and light. setUp signs in and opens the screen before each test, and
 * tearDown disconnects all devices and stops the cloud. The Dacheng test also taps the side
 * buttons, which decide whether a move reaches side 1, side 2 or both.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BleBed;
import standin.BleBed.Motor;

/** Motors move while held and stop on release, presets and memory, light; the Dacheng bed side. */
@RunWith(RobolectricTestRunner.class)
public class BleControlJobTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own helper and
     * screen.
     */
    private final BleJobs jobs = new BleJobs();

    @Before
    public void setUp() throws Exception {
        jobs.start();
    }

    @After
    public void tearDown() {
        jobs.stop();
    }

    private void assertStopped(BleBed bed, String stopFrame) {
        // The last bytes written must equal the stop frame exactly, showing that the release sent
        // a stop after the move.
        assertArrayEquals(ORESocketClient.hexStringToByte(stopFrame), bed.lastWritten());
    }

    @Test
    public void okBed() {
        BleBed bed = jobs.connect(BleBed.Type.OK);
        jobs.hold(jobs.view(R.id.position_three_btn_headup), 1000);
        int head = bed.position(Motor.HEAD);
        // A 1000 ms hold must move the head at least 15 position units; only a lower bound is
        // checked, since the exact travel depends on timing.
        assertTrue(head >= 15);
        assertStopped(bed, "A55ADF00002000");
        jobs.idle(1000);
        // An unchanged position after another second shows the motor stopped on release instead of
        // running on.
        assertEquals(head, bed.position(Motor.HEAD));

        // the bed answers a preset with its code: "memory saved"
        jobs.hold(jobs.view(R.id.position_three_btn_zg), 200);
        // "zg" is the memory the bed records for this preset button.
        assertEquals("zg", bed.lastMemory());
        assertEquals(jobs.screen.getString(R.string.function_memory_save), ShadowToast.getTextOfLatestToast());

        jobs.hold(jobs.view(R.id.position_three_btn_light), 200);
        assertTrue(bed.isLightOn());
        // The app's selected device model also shows the light on, so the app took over the bed's
        // state, not only the bed itself.
        assertTrue(OREBleDeviceManager.getInstance().getSelectedDevice().isLightOn());
    }

    @Test
    public void cbBed() {
        BleBed bed = jobs.connect(BleBed.Type.CB);
        // A CB bed needs its motor count set on the configuration screen; two motors gives the
        // two-motor page used below.
        jobs.configureMotors(R.id.peripheral_config_btn_two);
        jobs.hold(jobs.view(R.id.position_two_btn_footup), 1000);
        assertTrue(bed.position(Motor.FOOT) >= 15);
        // The CB stop frame is written as two hex strings joined together and compared byte for
        // byte.
        assertStopped(bed, "E6FE160000000000" + "05");

        jobs.hold(jobs.view(R.id.position_two_btn_tv), 200);
        assertEquals("memory3", bed.lastMemory());
        jobs.hold(jobs.view(R.id.position_two_btn_light), 200);
        assertTrue(bed.isLightOn());
    }

    @Test
    public void dachengBedSides() {
        BleBed bed = jobs.connect(BleBed.Type.DACHENG);
        // tap sends a down and an up and then idles the looper, so side B is selected before the
        // next hold.
        BleJobs.tap(jobs.view(R.id.position_btn_bed_b));
        assertTrue(jobs.view(R.id.position_btn_bed_b).isSelected());
        jobs.hold(jobs.view(R.id.position_five_btn_headup), 1000);
        // With side B chosen only side 2 moves; side 1's head stays at 0.
        assertTrue(bed.position(2, Motor.HEAD) >= 15);
        assertEquals(0, bed.position(1, Motor.HEAD));
        assertStopped(bed, "05020000000002");

        // AB sends the move to both sides, so both head tilts must pass 15.
        BleJobs.tap(jobs.view(R.id.position_btn_bed_ab));
        jobs.hold(jobs.view(R.id.position_five_btn_headtiltup), 1000);
        assertTrue(bed.position(1, Motor.HEAD_TILT) >= 15);
        assertTrue(bed.position(2, Motor.HEAD_TILT) >= 15);

        // M2, held until the bed reports the position saved
        BleJobs.tap(jobs.view(R.id.position_btn_bed_a));
        // Side A is chosen, so only side 1 records memory3, while side 2 has no memory at all.
        jobs.hold(jobs.view(R.id.position_five_btn_m2), 5300);
        assertEquals("memory3", bed.lastMemory(1));
        assertNull(bed.lastMemory(2));
        assertEquals(jobs.screen.getString(R.string.function_memory_save), ShadowToast.getTextOfLatestToast());

        jobs.hold(jobs.view(R.id.position_five_btn_light), 200);
        assertTrue(bed.isLightOn());
    }
}
