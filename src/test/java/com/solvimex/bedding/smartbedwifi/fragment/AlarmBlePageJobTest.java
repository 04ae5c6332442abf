package com.solvimex.bedding.smartbedwifi.fragment;

import static com.solvimex.bedding.smartbedwifi.fragment.AlarmWifiPageJobTest.detail;
import static com.solvimex.bedding.smartbedwifi.fragment.AlarmWifiPageJobTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.BleBed;

/** Bluetooth CB and Dacheng beds: the alarm page sets the time and switches the bed's alarm on, off and on again. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBlePageJobTest {
    private final BleJobs jobs = new BleJobs();

    @Before
    public void setUp() throws Exception {
        jobs.start();
    }

    @After
    public void tearDown() {
        jobs.stop();
    }

    /** Opens the alarm page, sets 07:30, and switches on, off and on; returns the frames written. */
    private List<byte[]> setTimeSwitchOnOffOn(BleBed bed) {
        jobs.blePage().viewPager.setCurrentItem(2);
        jobs.idle(700);
        View alarmSwitch = jobs.view(R.id.alarm_btn_switch);
        ListView rows = jobs.view(R.id.alarm_setting_list);
        assertFalse(alarmSwitch.isSelected());

        pickTime(rows, 7, 30);
        assertEquals("07:30", detail(rows, 0));
        alarmSwitch.performClick();
        jobs.idle(1000);
        assertTrue(alarmSwitch.isSelected());
        assertEquals("07:30", detail(rows, 0));

        alarmSwitch.performClick();
        jobs.idle(1000);
        assertFalse(alarmSwitch.isSelected());

        int sent = bed.written().size();
        alarmSwitch.performClick();
        jobs.idle(1000);
        assertTrue(alarmSwitch.isSelected());
        assertEquals("07:30", detail(rows, 0));
        return bed.written().subList(sent, bed.written().size());
    }

    @Test
    public void cbBed() {
        BleBed bed = jobs.connect(BleBed.Type.CB);
        jobs.configureMotors(R.id.peripheral_config_btn_two);
        List<byte[]> frames = setTimeSwitchOnOffOn(bed);
        // the bed's clock (E7), then the alarm, then the query
        assertEquals("E7", ORESocketClient.bytesToHexString(frames.get(0)).substring(0, 2));
        assertEquals("ED8003071E", ORESocketClient.bytesToHexString(frames.get(1)).substring(0, 10));
    }

    /** Picks a side of the bed on the position page, then returns to the alarm page. */
    private void side(int button) {
        jobs.blePage().viewPager.setCurrentItem(0);
        jobs.idle(700);
        BleJobs.tap(jobs.view(button));
        jobs.blePage().viewPager.setCurrentItem(2);
        jobs.idle(1000);
    }

    @Test
    public void dachengBed() {
        BleBed bed = jobs.connect(BleBed.Type.DACHENG);
        BleJobs.tap(jobs.view(R.id.position_btn_bed_b));
        List<byte[]> frames = setTimeSwitchOnOffOn(bed);
        // clock 07 04, then alarm 07 05 (BCD 07:30, on), then the query 00 C0
        assertEquals("0704", ORESocketClient.bytesToHexString(frames.get(0)).substring(0, 4));
        assertEquals("0705", ORESocketClient.bytesToHexString(frames.get(1)).substring(0, 4));
        assertEquals("0730", ORESocketClient.bytesToHexString(frames.get(1)).substring(8, 12));

        // side A's alarm set, switched on and off: side B's page still shows B's alarm
        side(R.id.position_btn_bed_a);
        View alarmSwitch = jobs.view(R.id.alarm_btn_switch);
        pickTime(jobs.view(R.id.alarm_setting_list), 6, 15);
        alarmSwitch.performClick();
        jobs.idle(1000);
        alarmSwitch.performClick();
        jobs.idle(1000);
        assertFalse(alarmSwitch.isSelected());
        side(R.id.position_btn_bed_b);
        assertTrue(jobs.view(R.id.alarm_btn_switch).isSelected());
        assertEquals("07:30", detail(jobs.view(R.id.alarm_setting_list), 0));
    }
}
