/*
 * Tests the massage page over Bluetooth for three bed types. Each test calls jobs.start itself,
 * which lets the Dacheng test write a shared preference first. massagePage swipes the Bluetooth
 * pager to index 1, waits 300 ms and checks the page class; buttons are then held and their
 * selected or enabled states compared. The CB test also feeds a two-part status straight into the
 * GATT callback Robolectric recorded. It then switches to Wi-Fi mode and delivers one more status
 * with no page shown.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.view.View;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import standin.BleBed;

/** Massage on the massage page (five-motor pages on Dacheng); the bed's status replies update the page. */
@RunWith(RobolectricTestRunner.class)
public class BleMassageJobTest {
    private final BleJobs jobs = new BleJobs();

    @After
    public void tearDown() {
        jobs.stop();
    }

    private View view(int id) {
        return jobs.view(id);
    }

    /** Swipes to the massage page, which asks the bed for its status. */
    private void massagePage(Class<?> page) {
        // Index 1 is the massage page for all three kinds; the 300 ms lets the page's status
        // request be answered.
        jobs.blePage().viewPager.setCurrentItem(1);
        jobs.idle(300);
        // isInstance lets one helper expect MassageFragment or MassageFiveFragment.
        assertTrue(page.isInstance(jobs.page(1)));
    }

    @Test
    public void okBed() throws Exception {
        jobs.start();
        jobs.connect(BleBed.Type.OK);
        massagePage(MassageFragment.class);
        // Before massage is switched on, the time buttons are disabled.
        assertFalse(view(R.id.massage_btn_time10).isEnabled());

        // Switching on makes the time10 button selected, as the next line checks.
        jobs.hold(view(R.id.massage_btn_switch), 200);
        assertTrue(view(R.id.massage_btn_time10).isSelected());
        jobs.hold(view(R.id.massage_btn_time20), 200);
        assertTrue(view(R.id.massage_btn_time20).isSelected());
        jobs.hold(view(R.id.massage_btn_type3), 200);
        assertTrue(view(R.id.massage_btn_type3).isSelected());
    }

    @Test
    public void cbBed() throws Exception {
        jobs.start();
        jobs.connect(BleBed.Type.CB);
        jobs.configureMotors(R.id.peripheral_config_btn_two);
        massagePage(MassageFragment.class);
        jobs.hold(view(R.id.massage_btn_switch), 200);
        assertTrue(view(R.id.massage_btn_time10).isSelected());

        // a phone hands the split status (20-byte head, 3-byte tail) in the one characteristic object
        List<BluetoothGatt> gatts = shadowOf(OREBleDeviceManager.getInstance().getSelectedDevice().getBleDevice().getDevice()).getBluetoothGatts();
        // Robolectric records every GATT opened for the device; the last one is the current link.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The service and characteristic are looked up by their full UUIDs; the same object is
        // given both parts in turn.
        BluetoothGattCharacteristic chr = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"));
        chr.setValue(ORESocketClient.hexStringToByte("F4FE160000000000000000020200000000000003"));
        // onCharacteristicChanged is called on the captured callback, the path a notification from
        // the Bluetooth stack takes.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr);
        chr.setValue(ORESocketClient.hexStringToByte("000200"));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr);
        jobs.idle(0);
        // After both parts arrive, the time30 button shows selected.
        assertTrue(view(R.id.massage_btn_time30).isSelected());

        // In Wi-Fi mode the Bluetooth page is gone while the bed stays linked: its next report reaches no page.
        jobs.screen.findViewById(R.id.function_slidemenu_menu_wifi).performClick();
        jobs.idle(100);
        // chr still holds the 3-byte tail; the test only requires that this delivery and the idle
        // after it throw nothing.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr);
        jobs.idle(100);
    }

    @Test
    public void dachengFiveMotorPagesOnSideB() throws Exception {
        // side B, chosen in an earlier run
        RuntimeEnvironment.getApplication().getSharedPreferences("smartbedwifiConfig", Context.MODE_PRIVATE)
                .edit().putInt("bedSelection", 2).commit();
        jobs.start();
        jobs.connect(BleBed.Type.DACHENG);
        // A Dacheng bed gets the five-motor position page first.
        assertTrue(jobs.page(0) instanceof Position5MotorsControlFragment);
        massagePage(MassageFiveFragment.class);
        // The massage page opens on side B, taken from the stored preference.
        assertTrue(view(R.id.massage_btn_bed_b).isSelected());

        jobs.hold(view(R.id.massage_btn_switch), 200);
        assertTrue(view(R.id.massage_btn_time10).isSelected());
        jobs.hold(view(R.id.massage_btn_time30), 200);
        assertTrue(view(R.id.massage_btn_time30).isSelected());
        jobs.hold(view(R.id.massage_btn_foot_intensity3), 200);
        assertTrue(view(R.id.massage_btn_foot_intensity3).isSelected());

        // side A has no massage running
        BleJobs.tap(view(R.id.massage_btn_bed_a));
        // Switching to side A shows that side's state: no time selected and the time buttons
        // disabled again.
        jobs.idle(300);
        assertTrue(view(R.id.massage_btn_bed_a).isSelected());
        assertFalse(view(R.id.massage_btn_time30).isSelected());
        assertFalse(view(R.id.massage_btn_time10).isEnabled());
    }
}
