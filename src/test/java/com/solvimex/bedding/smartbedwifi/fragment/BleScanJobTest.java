/*
 * Checks the Bluetooth scan in two tests that share the BleJobs setup. The first test advertises
 * three beds and switches to Bluetooth mode, then lets the 2 s scan run and maps each discovered
 * name to its DeviceType. It then taps rows to connect, to move to another bed and to disconnect,
 * checking toasts, availability, the no-device view and the pager's pages. The second test turns
 * the adapter off during a scan and on again, then calls the pull listener and checks that a new
 * scan ends and finds the one advertised bed.
 */
package com.solvimex.bedding.smartbedwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solvimex.bedding.smartbedwifi.R;
import com.solvimex.bedding.smartbedwifi.model.OREBaseDeviceModel.DeviceType;
import com.solvimex.bedding.smartbedwifi.model.OREBleDeviceManager;
import com.solvimex.bedding.smartbedwifi.model.OREBleModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import standin.BleBed;

/** Bluetooth mode lists the beds nearby, tells their kinds apart, connects and disconnects. */
@RunWith(RobolectricTestRunner.class)
public class BleScanJobTest {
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
    public void scanListsThreeKindsThenConnectAndDisconnect() {
        // already advertising when the user turns to Bluetooth: the first scan gets them at once
        // 4 motors, no massage: its pages are [position]
        BleBed ok = new BleBed(BleBed.Type.OK, "AA:BB:CC:00:00:01", "OK bed", "A4B0000000000000");
        ok.advertise();
        new BleBed(BleBed.Type.CB, "AA:BB:CC:00:00:02", "CB bed").advertise();
        new BleBed(BleBed.Type.DACHENG, "AA:BB:CC:00:00:03", "DOT bed").advertise();
        jobs.bluetoothMode();
        // 2100 ms covers the 2 s scan with a margin, so the scan has ended before the list is
        // read.
        jobs.idle(2100);

        Map<String, DeviceType> listed = new HashMap<>();
        // Reads the manager's discovery list directly; names are the map keys, so two beds with
        // one name would count once.
        for (OREBleModel bed : OREBleDeviceManager.getInstance().getDiscoveryDevices()) {
            listed.put(bed.getName(), bed.getDeviceType());
        }
        assertEquals(DeviceType.DEVICE_TYPE_BLUETOOTH, listed.get("OK bed"));
        assertEquals(DeviceType.DEVICE_TYPE_BLUETOOTH_CB, listed.get("CB bed"));
        assertEquals(DeviceType.DEVICE_TYPE_BLUETOOTH_DACHENG, listed.get("DOT bed"));
        // Exactly three names: no other device was listed and none was dropped.
        assertEquals(3, listed.size());
        // No bed is linked yet, so the no-device view shows.
        assertEquals(View.VISIBLE, jobs.view(R.id.function_nodevice).getVisibility());

        jobs.tapRow("OK bed");
        assertEquals(jobs.screen.getString(R.string.function_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(OREBleDeviceManager.getInstance().isAvailable());
        assertEquals(View.INVISIBLE, jobs.view(R.id.function_nodevice).getVisibility());
        assertTrue(jobs.page(0) instanceof Position4MotorsControlFragment);
        // A single fragment, because this bed has no massage or alarm page.
        assertEquals(1, jobs.blePage().fragments.size());

        // the next bed gets its own pages in their order: position, massage, alarm
        jobs.tapRow("DOT bed");
        assertTrue(OREBleDeviceManager.getInstance().isAvailable());
        assertTrue(jobs.page(0) instanceof Position5MotorsControlFragment);
        assertTrue(jobs.page(1) instanceof MassageFiveFragment);
        assertTrue(jobs.page(2) instanceof BleAlarmFragment);

        // Tapping the row of the bed already linked disconnects it.
        jobs.tapRow("DOT bed");
        assertEquals(jobs.screen.getString(R.string.function_disconnect), ShadowToast.getTextOfLatestToast());
        assertFalse(OREBleDeviceManager.getInstance().isAvailable());
        assertEquals(View.VISIBLE, jobs.view(R.id.function_nodevice).getVisibility());
    }

    /** Bluetooth turned off during a scan and on again: the next pull scans anew and ends. */
    @Test
    public void pullAfterBluetoothWentOffDuringAScan() {
        jobs.bluetoothMode();
        // Bluetooth is turned off right after the scan starts, inside its 2 s window.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        jobs.idle(2100);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new BleBed(BleBed.Type.OK, "AA:BB:CC:00:00:01", "OK bed").advertise();
        SwipeRefreshLayout pull = jobs.screen.findViewById(R.id.function_slidemenu_refresh);
        // Set as a pull leaves the layout; the assertion below checks that the app clears it when
        // the new scan ends.
        pull.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        jobs.idle(2100);
        assertFalse(pull.isRefreshing());
        // One device: the bed advertised after Bluetooth came back on.
        assertEquals(1, OREBleDeviceManager.getInstance().getDiscoveryDevices().size());
    }
}
