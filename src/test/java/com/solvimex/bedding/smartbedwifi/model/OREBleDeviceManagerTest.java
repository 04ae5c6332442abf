/*
 * Tests OREBleDeviceManager against Robolectric's Bluetooth shadows. setUp turns on BLE, resets
 * the shared LHBleManager and records status and operate callbacks as strings in events. connect
 * feeds one scan result to every registered scan callback and connects to the first discovered
 * bed. It then gives the bed's GATT a service with a notify characteristic before reporting the
 * connection. notifyBed pushes hex frames as characteristic changes. Each test checks the decoded
 * model fields and the exact callback sequence, which shows which frames raise a status, which
 * raise an operate acknowledgement and which are dropped.
 */
package com.solvimex.bedding.smartbedwifi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.solvimex.bedding.smartbedwifi.model.BleManager.LHBleManager;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * How OREBleDeviceManager decodes a bed's notifications, from scan and connect through
 * Robolectric's Bluetooth shadows to the notify characteristic.
 */
@RunWith(RobolectricTestRunner.class)
public class OREBleDeviceManagerTest {

    /**
     * A singleton shared by every test, which is why setUp resets its connections and callbacks.
     */
    private final OREBleDeviceManager manager = OREBleDeviceManager.getInstance();
    /**
     * Order matters: the tests compare the whole list, not just what it contains.
     */
    private final List<String> events = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyChr;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // With the BLE feature and an enabled adapter in place, the manager sees a phone that can
        // scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ConfigManager.getInstance().init(app);
        // the singletons outlive a test: LHBleManager takes this test's application and adapter
        ReflectionHelpers.setField(LHBleManager.getInstance(), "mContext", null);
        manager.init(app);
        // Clears connections that an earlier test left on the shared singleton.
        manager.disconnectAllDevices();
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

    @After
    public void tearDown() {
        // Disconnecting here keeps a GATT from one test from reaching the next.
        LHBleManager.getInstance().disConnectAllDevices();
    }

    /**
     * Scans the bed, connects to it and offers its notify characteristic readChr in service.
     */
    private OREBleModel connect(String address, byte[] scanRecord, String service, String readChr) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("BED");
        manager.startScan(0);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), -50, 0L);
        // startScan registers the callbacks, and each one receives the same result.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        manager.stopScan();
        // Each test scans exactly one device, so the first discovered entry is the bed.
        OREBleModel bed = manager.getDiscoveryDevices().get(0);
        manager.connectdevice(bed);

        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChr = new BluetoothGattCharacteristic(UUID.fromString(readChr), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The standard Client Characteristic Configuration descriptor, so the characteristic
        // carries the descriptor that notification set-up uses.
        notifyChr.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        gattService.addCharacteristic(notifyChr);
        // connectdevice created this GATT, and it is the first and only one for the device.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).allowCharacteristicNotification(notifyChr);
        // The connection is reported only after the service is discoverable; idling then runs
        // discovery and subscription on the main looper.
        shadowOf(gatt).notifyConnection(address);
        shadowOf(Looper.getMainLooper()).idle();
        return bed;
    }

    private void notifyBed(String hex) {
        notifyChr.setValue(ORESocketClient.hexStringToByte(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChr);
        // Idling lets callbacks that the manager posts to the main thread run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okBedStatusAckAndBadHeader() {
        // flags, then manufacturer data with "OK" at bytes 9-10 and the serial "A3B011..."
        byte[] record = ORESocketClient.hexStringToByte("02010613FF000000004F4B" + "413342303131303030303030");
        OREBleModel bed = connect("AA:BB:CC:00:00:01", record,
                "00001000-0000-1000-8000-00805f9b34fb", "00001002-0000-1000-8000-00805f9b34fb");
        // The motor count comes from the scan record alone, before any notification.
        assertEquals(3, bed.getMotorNumber());
        // status 0x2050: head 2, foot 1, timer code 2, wave 1, light on, massage on
        notifyBed("A55A800007205000020102010101");
        notifyBed("A55A7C00002063");
        // a frame whose first header byte is wrong is not this bed's protocol
        notifyBed("005A800007205000030303030000");
        assertEquals(2, bed.getHeadIntensity());
        assertEquals(1, bed.getFootIntensity());
        assertEquals(20, bed.getMassageTime());
        assertEquals(1, bed.getMassageWave());
        assertTrue(bed.isLightOn());
        assertTrue(bed.isMassageOn());
        // Only two events: the frame with the wrong header adds nothing and leaves the earlier
        // fields unchanged.
        assertEquals(Arrays.asList("status:1", "operate:2"), events);
    }

    @Test
    public void cbBedSplitStatusAndAlarm() {
        // a short scan record makes a CB (Sino) bed
        connect("AA:BB:CC:00:00:02", new byte[]{2, 1, 6},
                "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe4-0000-1000-8000-00805f9b34fb");
        // After connect, the scanned bed is also the selected device.
        OREBleModel bed = manager.getSelectedDevice();
        // 20-byte head F4 FE 16 + 3-byte tail: head code b[11], foot b[12], control b[19], timer b[21]
        notifyBed("F4FE160000000000000000030500000000000002");
        // The tail completes the split status, and the pair raises a single status:1.
        notifyBed("000300");
        assertTrue(bed.isMassageOn());
        assertEquals(20, bed.getMassageTime());
        assertEquals(2, bed.getHeadIntensity());
        assertEquals(3, bed.getFootIntensity());
        assertEquals(2, bed.getMassageWave());
        notifyBed("ED8003071E7F090000000000000000E2");
        assertTrue(bed.isAlarmOn());
        assertEquals(7, bed.getAlarmHour());
        assertEquals(30, bed.getAlarmMin());
        // The split status raises status:1 and the alarm frame raises status:2.
        assertEquals(Arrays.asList("status:1", "status:2"), events);
    }
}
