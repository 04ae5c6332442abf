/*
 * Feeds OREDeviceManager's socket callback directly, with no network. listen records status and
 * operate callbacks in order. select installs a single bound bed, selects it and calls activate.
 * It then reads socketClient and its mCallback by field name. report wraps hex in a tt_upload JSON
 * object, passes it to that callback and runs the main looper. Each of the two tests selects its
 * own device id and feeds it its own frame format. Each test then checks the model fields and the
 * callback order.
 */
package com.solvimex.bedding.smartbedwifi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClientCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How OREDeviceManager decodes a bed's {"tt_upload":"hex"} report arriving on its socket.
 */
@RunWith(RobolectricTestRunner.class)
public class OREDeviceManagerTest {

    /**
     * A singleton, so the bound list and selection are reset in select for each test.
     */
    private final OREDeviceManager manager = OREDeviceManager.getInstance();
    private final List<String> events = new ArrayList<>();
    private ORESocketClient client;
    private ORESocketClientCallback socket;
    private OREDeviceModel bed;

    @Before
    public void listen() {
        manager.setStatusCallback(new DeviceStatusCallback() {
            @Override
            public void onStatusChange(OREBaseDeviceModel device, int type) {
                events.add("status:" + type);
            }

            @Override
            public void onSelectDeviceChange(OREBaseDeviceModel device) {
            }
        });
        manager.setOperateCallback(new DeviceOperateCallback() {
            @Override
            public void onOperateSuccess(OREBaseDeviceModel deviceModel, int operateType) {
                events.add("operate:" + operateType);
            }

            @Override
            public void onOperateFailed(OREBaseDeviceModel deviceModel, int operateType, int errorCode, String errorDesc) {
            }
        });
    }

    /**
     * Selects a bed and lets activate() install the socket callback the bed's reports go through.
     * The ip is not known, so the connect itself fails without touching the network.
     */
    private void select(String deviceId) {
        bed = new OREDeviceModel(deviceId);
        bed.setTags("30");
        // Clearing first makes index 0 this test's bed.
        manager.getBindedDevices().clear();
        manager.getBindedDevices().add(bed);
        // Going through -1 means index 0 is set freshly even when an earlier test left it at 0.
        manager.setSelectedDeviceIndex(-1);
        manager.setSelectedDeviceIndex(0);
        manager.activate();
        // Both fields are read by name, so renaming socketClient or mCallback breaks this helper.
        client = ReflectionHelpers.getField(manager, "socketClient");
        socket = ReflectionHelpers.getField(client, "mCallback");
    }

    private void report(String hex) {
        // The callback runs on the test thread with the raw JSON bytes.
        socket.onReceive(client, ("{\"tt_upload\":\"" + hex + "\"}").getBytes());
        // Idling runs work that the manager posts to the main thread before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oreBedStatusAndMemoryAck() {
        select("13000001");
        // status 0x2050: head 2, foot 1, timer code 2, wave 1, light on, massage on
        report("A55A800007205000020102010101");
        // Lowercase hex is given here so the acknowledgement is decoded regardless of case.
        report("a55a7c00002063");
        assertEquals(2, bed.getHeadIntensity());
        assertEquals(1, bed.getFootIntensity());
        assertEquals(20, bed.getMassageTime());
        assertEquals(1, bed.getMassageWave());
        assertTrue(bed.isLightOn());
        assertTrue(bed.isMassageOn());
        // The status report raises status:1 and the acknowledgement raises operate:2, in that
        // order.
        assertEquals(Arrays.asList("status:1", "operate:2"), events);
    }

    @Test
    public void sinoAlarmAndDigitStatus() {
        select("60000001");
        report("ED8003071E7F090000000000000000E2");
        assertTrue(bed.isAlarmOn());
        assertEquals(7, bed.getAlarmHour());
        assertEquals(30, bed.getAlarmMin());
        assertEquals(0x7F, bed.getAlarmRepeat());
        assertEquals(9, bed.getAlarmType());
        // one digit per field: 30 min, head 1, foot 2, light on, wave 2
        report("32413");
        assertEquals(30, bed.getMassageTime());
        assertEquals(1, bed.getHeadIntensity());
        assertEquals(2, bed.getFootIntensity());
        assertTrue(bed.isLightOn());
        assertEquals(2, bed.getMassageWave());
        // A second alarm frame turns the alarm off and raises status:2 again, giving the sequence
        // status:2, status:1, status:2.
        report("ED80030000000000000000000000008F");
        assertFalse(bed.isAlarmOn());
        assertEquals(Arrays.asList("status:2", "status:1", "status:2"), events);
    }
}
