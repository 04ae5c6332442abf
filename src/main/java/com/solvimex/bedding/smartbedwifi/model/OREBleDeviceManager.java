/*
 * Drives Bluetooth LE beds through LHBleManager. A scan puts each advertised device in a discovery
 * map, with its protocol family read from the scan record. A connect picks the read and write
 * service and characteristic UUIDs for that family and turns on notifications, and the device then
 * becomes the selected one. Incoming notifications go through handleData, which finds the
 * connected model and parses the frame by family, updates it and reports changes through the base
 * class callbacks on the main-thread handler. Command methods build frames with the base class's
 * mProtocol and either send them once or store them in the shared data field, which mMotorRunnable
 * resends every 300 ms until another command or motorStop removes it.
 */
package com.solvimex.bedding.smartbedwifi.model;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solvimex.bedding.smartbedwifi.model.BleManager.BluetoothFilter;
import com.solvimex.bedding.smartbedwifi.model.BleManager.ConnectCallback;
import com.solvimex.bedding.smartbedwifi.model.BleManager.LHBleDevice;
import com.solvimex.bedding.smartbedwifi.model.BleManager.LHBleManager;
import com.solvimex.bedding.smartbedwifi.model.BleManager.NotifyCallback;
import com.solvimex.bedding.smartbedwifi.model.BleManager.ScanCallback;
import com.solvimex.bedding.smartbedwifi.util.Utils;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton bed manager. Call init before scanning or connecting so LHBleManager has its
 * Application context.
 */
public class OREBleDeviceManager extends OREBaseDeviceManager {

    private static final String TAG = "OREBleDeviceManager";

    /**
     * Eager single instance, created when the class loads. The private constructor keeps it the
     * only one.
     */
    private static final OREBleDeviceManager ourInstance = new OREBleDeviceManager();

    /**
     * Kept so init can hand it to LHBleManager.init.
     */
    private Application mContext;
    /**
     * The frame most recently built by a repeating command. mMotorRunnable reads this field each
     * time it runs, so assigning a new frame changes what the next repeat sends. Methods therefore
     * remove the runnable before they reassign it.
     */
    private byte[] data;

    /**
     * UUIDs chosen by connectdevice for any device type other than CB and DACHENG. Reads and
     * writes use the same service here and differ only by characteristic.
     */
    private static final String Read_Write_SERIVCE_UUID = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String Read_CHARACTERISTIC_UUID = "00001002-0000-1000-8000-00805f9b34fb";
    private static final String Write_CHARACTERISTIC_UUID = "00001001-0000-1000-8000-00805f9b34fb";


    /**
     * UUIDs for DEVICE_TYPE_BLUETOOTH_CB, where reads and writes use separate services.
     */
    private static final String CB_Read_SERIVCE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String CB_Read_CHARACTERISTIC_UUID = "0000ffe4-0000-1000-8000-00805f9b34fb";
    private static final String CB_Write_SERIVCE_UUID = "0000ffe5-0000-1000-8000-00805f9b34fb";
    private static final String CB_Write_CHARACTERISTIC_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb";


    /**
     * UUIDs for DEVICE_TYPE_BLUETOOTH_DACHENG. The read and write service strings are identical,
     * and only the characteristics differ.
     */
    private static final String DC_Read_SERIVCE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String DC_Read_CHARACTERISTIC_UUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String DC_Write_SERIVCE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String DC_Write_CHARACTERISTIC_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";


    /**
     * The active UUID set, which is one set for the whole manager. connectdevice assigns it,
     * setNotify in onConnectSuccessed reads it, and so does every sendCmd. connectDevice(int)
     * leaves it as the previous connectdevice call set it.
     */
    private String readServiceId;
    private String readCharId;
    private String writeServiceId;
    private String writeCharId;
    /**
     * The device every sendCmd writes to. Set on a successful notify setup, cleared by disconnect
     * and disconnectAllDevices, and put back into the discovery map at the end of each scan while
     * it is connected.
     */
    private OREBleModel mSelectedDevice;

    /**
     * Holds the last notification of the generic family that began with bytes -12, -2, 22. Later
     * short fragments are appended to it. It is replaced only when a new packet with that start
     * arrives, so every qualifying fragment until then is joined to the same stored packet.
     */
    byte[] relaData ;

    /**
     * Returns the one instance created at class load.
     */
    public static OREBleDeviceManager getInstance() {
        return ourInstance;
    }

    private OREBleDeviceManager() {

    }


    /**
     * Must run before startScan or any connect, since LHBleManager receives its context only here.
     */
    public void init(Application applicationContext) {
        mContext = applicationContext;
        mLHBleManager.init(mContext);
    }


    /**
     * Models found by the current scan, keyed by LHBleDevice.getKey(). startScan clears it, and
     * getDiscoveryDevices and connectDevice(int) both index it in HashMap iteration order.
     */
    private HashMap<String, OREBleModel> mDiscoverySofaMap = new HashMap<>();
    /**
     * Models whose notification setup succeeded. handleData matches incoming packets by key only
     * against this list, so notifications from devices not listed here are ignored.
     */
    private List<OREBleModel> mConnectedSofaLists = new ArrayList<>();
    private LHBleManager mLHBleManager = LHBleManager.getInstance();

    /**
     * Set when any alarm byte of a generic-family alarm packet differs from the model. It is reset
     * only once a statusCallback exists to receive the report, so a change seen while no callback
     * is set is reported with the next alarm packet after one is set.
     */
    boolean alarmChange = false;


    /**
     * Keeps every device except those whose name is exactly "UnNamed" (case-sensitive). It calls
     * equals on getName(), so it expects a non-null name.
     */
    private BluetoothFilter mBluetoothFilter = new BluetoothFilter() {
        @Override
        public boolean scanFilter(LHBleDevice device) {
            return !device.getName().equals("UnNamed");
        }
    };


    /**
     * Turns each scan result into a model, stores it in the discovery map and reports it to
     * mDeviceScanCallback.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onDiscovery(LHBleDevice device) {
            // Sixteen ASCII '0' bytes. A CB device keeps this value unchanged, and the other
            // families overwrite parts of it below.
            byte[] serialNumber = new byte[]{'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
            byte[] data = device.getScanRecord();
            OREBaseDeviceModel.DeviceType deviceType = OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_CB;
            // Scan records of 13 bytes or fewer stay DEVICE_TYPE_BLUETOOTH_CB. The 'O','K' test
            // runs first, so a record that matches both patterns is typed DEVICE_TYPE_BLUETOOTH.
            if (data.length > 13) {
                if (data[9] == 'O' && data[10] == 'K') {
                    BuglyLog.i(TAG, "" + Utils.byte2hex(data));
                    // Copies from byte 11 on, capped at 16 bytes or at the end of the record. For
                    // example, a 20-byte record copies 20 - 11 = 9 bytes, and the last 7 serial
                    // bytes stay '0'.
                    System.arraycopy(data, 11, serialNumber, 0, Math.min(serialNumber.length, data.length - 11));
                    deviceType = OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH;
                } else if (data[7] == 'D' && data[8] == 'O' && data[9] == 'T') {
                    deviceType = OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_DACHENG;
                    // A DACHENG device gets the fixed serial "0500000000000000", with only the
                    // second character changed.
                    serialNumber[1] = '5';
                }

            }
            // The new model is thrown away when the key is already known. That keeps the first
            // model for a device, and with it any connection state, across repeated
            // advertisements.
            OREBleModel model = new OREBleModel(new String(serialNumber), device, deviceType);
            BuglyLog.i(TAG, "搜索到设备" + device.toString());

            if (mDiscoverySofaMap.get(device.getKey()) != null) {
                model = mDiscoverySofaMap.get(device.getKey());
            } else {
                mDiscoverySofaMap.put(device.getKey(), model);
            }
            // Fires for every advertisement, repeats included, so the consumer may receive the
            // same model many times in one scan.
            if (mDeviceScanCallback != null) {
                mDeviceScanCallback.onDiscoveryDevice(model);
            }
            // A device already connected is reported as connected again, so a fresh scan screen
            // can show its state.
            if (model.isConnected() && mDeviceConnectCallback != null) {
                mDeviceConnectCallback.onConnectSuccessed(model);
            }
        }

        @Override
        public void onScanFinished() {

            // startScan cleared the map, and a connected device may not advertise. Re-adding the
            // selected connected model keeps it in the list after the scan.
            if (mSelectedDevice != null && mSelectedDevice.isConnected()) {
                mDiscoverySofaMap.put(mSelectedDevice.getBleDevice().getKey(), mSelectedDevice);
            }

            if (mDeviceScanCallback != null) {
                mDeviceScanCallback.onScanFinished();
            }
        }


    };


    /**
     * Builds a new list in HashMap iteration order on every call. connectDevice(int) takes its
     * position from this same ordering, so positions are valid only while the map is unchanged.
     */
    public List<OREBleModel> getDiscoveryDevices() {
        List<OREBleModel> list = new ArrayList<>();
        Set<Map.Entry<String, OREBleModel>> entries = mDiscoverySofaMap.entrySet();
        Iterator<Map.Entry<String, OREBleModel>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, OREBleModel> next = iterator.next();
            OREBleModel item = next.getValue();
            list.add(item);
        }
        return list;

    }

    /**
     * Does nothing when BLE is unsupported or disabled, or when a scan is already running.
     * Otherwise it drops all earlier discoveries, then registers mScanCallback before starting so
     * that no result is missed.
     */
    public void startScan(int timeout) {
        if (mLHBleManager.isSupportBle() && mLHBleManager.isBleEnable()) {
            if (mLHBleManager.isScanning()) {
                return;
            }
            mDiscoverySofaMap.clear();
            mLHBleManager.setScanCallback(mScanCallback);
            mLHBleManager.startScan(timeout, mBluetoothFilter);
        }
    }

    public void stopScan() {
        mLHBleManager.stopScan();

    }


    /**
     * Connects to the device at a position in getDiscoveryDevices. A position outside 0 to size-1
     * is ignored. The UUID fields are not changed here.
     */
    public void connectDevice(int position) {
        if (position < 0 || position >= mDiscoverySofaMap.size()) {
            return;
        }
        List<OREBleModel> discoveryDevices = getDiscoveryDevices();
        OREBleModel bleModel = discoveryDevices.get(position);
        // When the chosen device is already the selected one, success is reported through
        // mConnectCallback right away and a connect is still issued.
        if (mSelectedDevice != null && bleModel.getBleDevice().getKey().equals(mSelectedDevice.getBleDevice().getKey())) {
            if (mConnectCallback != null) {
                mConnectCallback.onConnectSuccessed(bleModel.getBleDevice());
            }

        }
        // Both callbacks are registered before connect, so connection events and notifications
        // from this device reach this manager.
        mLHBleManager.setConnectCallback(mConnectCallback);
        mLHBleManager.setNotifyCallback(mNotifyCallback);
        mLHBleManager.connect(bleModel.getBleDevice());
    }

    /**
     * Reconnects the selected device with its family's UUIDs. With no selected device it does
     * nothing.
     */
    public void reconnected() {
        if (mSelectedDevice != null) {
            connectdevice(mSelectedDevice);
        }
    }

    /**
     * Chooses the UUID set for the model's family before connecting, because onConnectSuccessed
     * needs readServiceId and readCharId for setNotify.
     */
    public void connectdevice(OREBleModel bleModel) {
        mLHBleManager.setConnectCallback(mConnectCallback);
        mLHBleManager.setNotifyCallback(mNotifyCallback);
        // For example, a CB model gets reads on ffe0/ffe4 and writes on ffe5/ffe9. Types other
        // than CB and DACHENG fall to the else branch.
        if (bleModel.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_CB) {
            readServiceId = CB_Read_SERIVCE_UUID;
            readCharId = CB_Read_CHARACTERISTIC_UUID;
            writeServiceId = CB_Write_SERIVCE_UUID;
            writeCharId = CB_Write_CHARACTERISTIC_UUID;
        } else if (bleModel.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_DACHENG) {
            readServiceId = DC_Read_SERIVCE_UUID;
            readCharId = DC_Read_CHARACTERISTIC_UUID;
            writeServiceId = DC_Write_SERIVCE_UUID;
            writeCharId = DC_Write_CHARACTERISTIC_UUID;
        } else {
            readServiceId = Read_Write_SERIVCE_UUID;
            readCharId = Read_CHARACTERISTIC_UUID;
            writeServiceId = Read_Write_SERIVCE_UUID;
            writeCharId = Write_CHARACTERISTIC_UUID;
        }
        mLHBleManager.connect(bleModel.getBleDevice());
    }


    /**
     * Handles connect, failure and disconnect events from LHBleManager for every device connected
     * through this manager.
     */
    private ConnectCallback mConnectCallback = new ConnectCallback() {

        @Override
        public void onConnectSuccessed(LHBleDevice device) {
            // Resolves the model by key, checking the selected device first and then the discovery
            // map. A device found in neither is disconnected at once.
            OREBleModel bleModel = null;
            if (mSelectedDevice != null && mSelectedDevice.getBleDevice() != null && mSelectedDevice.getBleDevice().getKey().equals(device.getKey())) {
                bleModel = mSelectedDevice;
            } else {
                bleModel = mDiscoverySofaMap.get(device.getKey());
            }
            if(bleModel==null){
                mLHBleManager.disConnect(device);
                return;
            }
            // Turns on notifications on the read characteristic chosen by the last connectdevice.
            // If that fails, the link is dropped rather than kept without notifications.
            boolean success = mLHBleManager.setNotify(device, readServiceId, readCharId, true);
            if (success) {
                Log.e("666", "设置notify");
                // A model whose key is not yet in the connected list is added and selected. The
                // containment test uses contains (OREBleModel equality) and checkConnect uses the
                // key, and both must say absent.
                if (bleModel != null && !mConnectedSofaLists.contains(bleModel) && !checkConnect(bleModel)) {
                    mConnectedSofaLists.add(bleModel);
                    mSelectedDevice = bleModel;


                    OREBleModel finalBleModel = bleModel;
                    // The consumer hears of the connection on the main thread 200 ms later, after
                    // this callback has returned.
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceConnectCallback != null) {
                                mDeviceConnectCallback.onConnectSuccessed(finalBleModel);
                            }
                        }
                    },200);

                } else if(bleModel != null && !bleModel.isConnected() && mConnectedSofaLists.contains(bleModel)) {
                    mSelectedDevice = bleModel;

                    OREBleModel finalBleModel1 = bleModel;
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceConnectCallback != null) {
                                mDeviceConnectCallback.onConnectSuccessed(finalBleModel1);
                            }
                        }
                    },200);
                }else  if(bleModel != null &&  checkConnect(bleModel)) {
                    mSelectedDevice = bleModel;
                    replaceSofa(bleModel);
                    OREBleModel finalBleModel2 = bleModel;
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceConnectCallback != null) {
                                mDeviceConnectCallback.onConnectSuccessed(finalBleModel2);
                            }
                        }
                    },200);

                }
                // Runs after every successful setNotify, even when no branch matched and the
                // selection is unchanged.
                if (statusCallback != null) {
                    statusCallback.onSelectDeviceChange(mSelectedDevice);
                }
            }else{
                mLHBleManager.disConnect(device);
            }



        }

        // Reports failure only for devices in the discovery map, posted to the main thread.
        // Nothing in the connected list or the selection is changed.
        @Override
        public void onConnectFailed(LHBleDevice device) {
            OREBleModel bleModel = mDiscoverySofaMap.get(device.getKey());
            if (bleModel != null) {
                OREBleModel finalBleModel = bleModel;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeviceConnectCallback != null) {
                            mDeviceConnectCallback.onConnectFailed(finalBleModel);
                        }
                    }
                });
            }

        }

        // Reports the disconnect to the consumer for models in the discovery map. The model stays
        // in mConnectedSofaLists and mSelectedDevice is kept, so reconnected can reach it again.
        @Override
        public void onDisconnect(LHBleDevice device) {
            OREBleModel bleModel = mDiscoverySofaMap.get(device.getKey());
            if (mSelectedDevice != null) {
                mSelectedDevice.getBleDevice().getKey().equals(device.getKey());
            }
            if (bleModel != null) {
                OREBleModel finalBleModel = bleModel;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeviceConnectCallback != null) {
                            mDeviceConnectCallback.onDisconnect(finalBleModel);
                        }

                    }
                });
            }
        }
    };

    /**
     * Drops every consumer callback and forgets the selected, connected and discovered models. It
     * does not ask LHBleManager to close any link.
     */
    public void disconnectAllDevices() {
        mDeviceConnectCallback = null;
        mDeviceScanCallback = null;
        statusCallback = null;
        operateCallback = null;
        mConnectedSofaLists.clear();
        mSelectedDevice=null;
        mDiscoverySofaMap.clear();
        if (statusCallback != null) {
            statusCallback.onSelectDeviceChange(mSelectedDevice);
        }
    }

    public boolean isBleEnable() {
        return mLHBleManager.isBleEnable();

    }

    /**
     * Every notification goes to handleData, whatever its service UUID.
     */
    private NotifyCallback mNotifyCallback = new NotifyCallback() {

        @Override
        public void onCharacterChanged(LHBleDevice device, String serviceUUID, byte[] data) {

            handleData(device, serviceUUID, data);


        }
    };

    /**
     * Written by callMemory and read by saveMemoryRunnable when it fires. A later callMemory
     * overwrites it, and any report still pending then uses the new code.
     */
    private int saveMemoryOperateCode;
    /**
     * Reports success for whatever device is selected when it runs, which may differ from the
     * device selected at callMemory time. motorStop cancels it.
     */
    private Runnable saveMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            if (operateCallback != null) {
                operateCallback.onOperateSuccess(mSelectedDevice, saveMemoryOperateCode);
            }
        }
    };

    @Override
    public void saveMemory(int memoryIndex) {
    }

    /**
     * Sends the current data frame and schedules itself again 300 ms later. Only removeCallbacks
     * stops it. For example, motorUp followed by motorStop one second later sends the up frame at
     * 0, 300, 600 and 900 ms.
     */
    private Runnable mMotorRunnable = new Runnable() {
        @Override
        public void run() {
            sendCmd(data);
            mMainHandler.postDelayed(this, 300);
        }
    };

    @Override
    public OREBleModel getSelectedDevice() {
        return mSelectedDevice;
    }

    /**
     * True only when a device is selected, that model reports itself connected, and Bluetooth is
     * on.
     */
    @Override
    public boolean isAvailable() {
        return mSelectedDevice != null && mSelectedDevice.isConnected() && isBleEnable();
    }

    /**
     * Reconnects the selected device. With no selected device it does nothing.
     */
    @Override
    public void activate() {
        reconnected();
    }

    /**
     * Registers mConnectCallback again so the disconnect event reaches this manager. The selection
     * is cleared right away, before the link closes, but the model stays in the connected list.
     */
    @Override
    public void disconnect() {
        if (mSelectedDevice != null) {
            mLHBleManager.setConnectCallback(mConnectCallback);
            mLHBleManager.disConnect(mSelectedDevice.getBleDevice());
            mSelectedDevice = null;
            if (statusCallback != null) {
                statusCallback.onSelectDeviceChange(mSelectedDevice);
            }
        }
    }

    /**
     * Sends the alarm query once. It is not repeated, and an empty frame is skipped.
     */
    @Override
    public void queryAlarmStatus() {
        byte[] data = mProtocol.getData(BedProtocolInterface.FUNCTION_ALARM, BedProtocolInterface.SUBFUNCTION_QUERY, null);
        if (data != null && data.length > 0) {
            sendCmd(data);
        }
    }

    /**
     * Maps the motor constant to a function code and repeats the up frame every 300 ms until the
     * next command or motorStop. For a value matching no case, data keeps the previous frame, and
     * that frame is what gets repeated.
     */
    @Override
    public void motorUp(int which) {
        // Stops the previous repeat before data is reassigned, so at most one repeat chain is ever
        // pending.
        mMainHandler.removeCallbacks(mMotorRunnable);
        switch (which) {
            case MOTOR_TYPE_HEAD:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HEAD, BedProtocolInterface.SUBFUNCTION_UP, null);
                break;
            case MOTOR_TYPE_FOOT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_FOOT, BedProtocolInterface.SUBFUNCTION_UP, null);
                break;
            case MOTOR_TYPE_UNION:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_UNION, BedProtocolInterface.SUBFUNCTION_UP, null);
                break;
            case MOTOR_TYPE_HEADTILT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HEADTILT, BedProtocolInterface.SUBFUNCTION_UP, null);
                break;
            case MOTOR_TYPE_LUMBAR:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_LUMBAR, BedProtocolInterface.SUBFUNCTION_UP, null);
                break;
            case MOTOR_TYPE_HIPS:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HIPS, BedProtocolInterface.SUBFUNCTION_UP, null);
                break;
            default:
                break;
        }
        // Repetition starts only when the frame is non-empty. A null frame leaves the manager
        // silent.
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Cancels the repeat and any pending memory success report. It then sends the all-motors stop
     * frame twice, 300 ms and 600 ms from now. The local data shadows the field, so the field
     * keeps the last repeating frame.
     */
    @Override
    public void motorStop() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        mMainHandler.removeCallbacks(saveMemoryRunnable);
        final byte[] data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_ALL, BedProtocolInterface.SUBFUNCTION_NONE, null);
        if (data != null && data.length > 0) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCmd(data);
                }
            }, 300);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCmd(data);
                }
            }, 600);
        }
    }

    /**
     * Mirror of motorUp using SUBFUNCTION_DOWN, with the same repeat and the same default
     * behaviour.
     */
    @Override
    public void motorDown(int which) {
        mMainHandler.removeCallbacks(mMotorRunnable);
        switch (which) {
            case MOTOR_TYPE_HEAD:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HEAD, BedProtocolInterface.SUBFUNCTION_DOWN, null);
                break;
            case MOTOR_TYPE_FOOT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_FOOT, BedProtocolInterface.SUBFUNCTION_DOWN, null);
                break;
            case MOTOR_TYPE_UNION:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_UNION, BedProtocolInterface.SUBFUNCTION_DOWN, null);
                break;
            case MOTOR_TYPE_HEADTILT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HEADTILT, BedProtocolInterface.SUBFUNCTION_DOWN, null);
                break;
            case MOTOR_TYPE_LUMBAR:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_LUMBAR, BedProtocolInterface.SUBFUNCTION_DOWN, null);
                break;
            case MOTOR_TYPE_HIPS:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HIPS, BedProtocolInterface.SUBFUNCTION_DOWN, null);
                break;
            default:
                break;
        }
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }


    /**
     * Memory slots 1 to 6 map to commands 7 to 12, and slot 7 (M2) to command 23. The slot number
     * becomes the operate code.
     */
    @Override
    public void callMemory(int memory) {
        // Starts repeating the memory call frame and schedules saveMemoryRunnable 5200 ms later
        // unless motorStop runs first. saveMemoryRunnable is not removed here, so two calls within
        // 5200 ms queue two reports, each using the latest code.
        mMainHandler.removeCallbacks(mMotorRunnable);
        switch (memory) {
            case MEMORY_TYPE_FLAT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_FLAT, BedProtocolInterface.SUBFUNCTION_CALL, null);
                saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_FLAT_SAVE;
                break;
            case MEMORY_TYPE_ANTI:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_ANTI, BedProtocolInterface.SUBFUNCTION_CALL, null);
                saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_ANTI_SAVE;
                break;
            case MEMORY_TYPE_LOUNGE:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_LOUNGE, BedProtocolInterface.SUBFUNCTION_CALL, null);
                saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_LOUNGE_SAVE;
                break;
            case MEMORY_TYPE_MEMORY1:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_MEMORY1, BedProtocolInterface.SUBFUNCTION_CALL, null);
                saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_MEMORY1_SAVE;
                break;
            case MEMORY_TYPE_ZG:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_ZG, BedProtocolInterface.SUBFUNCTION_CALL, null);
                saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_ZG_SAVE;
                break;
            case MEMORY_TYPE_TV:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_TV, BedProtocolInterface.SUBFUNCTION_CALL, null);
                saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_TV_SAVE;
                break;
            case MEMORY_TYPE_MEMORY2:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_MEMORY2, BedProtocolInterface.SUBFUNCTION_CALL, null);
                saveMemoryOperateCode = 7;
                break;
            default:
                break;
        }
        // An unmatched memory constant keeps the previous data frame and the previous code, and
        // both are used again.
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
            mMainHandler.postDelayed(saveMemoryRunnable, 5200);
        }
    }

    /**
     * Sends one massage status query. Unlike the other senders it has no length check.
     */
    @Override
    public void queryMassageStatus() {
        sendCmd(mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE, BedProtocolInterface.SUBFUNCTION_QUERY, null));
    }

    /**
     * Repeats the light frame every 300 ms until another command or motorStop removes the
     * runnable.
     */
    @Override
    public void turnOnLight() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_LIGHT, BedProtocolInterface.SUBFUNCTION_ON, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    @Override
    public void turnOffLight() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_LIGHT, BedProtocolInterface.SUBFUNCTION_ON, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Like the other massage commands, this keeps resending the same frame every 300 ms until
     * another command replaces it or motorStop cancels it.
     */
    @Override
    public void turnOnMassage() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE, BedProtocolInterface.SUBFUNCTION_ON, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    @Override
    public void turnOffMassage() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE, BedProtocolInterface.SUBFUNCTION_OFF, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Accepts 10, 20 or 30 minutes, which map to LEVEL1, LEVEL2 and LEVEL3. For example, 20 gives
     * SUBFUNCTION_LEVEL2. Any other value passes order 0 to getData.
     */
    @Override
    public void setMassageTime(int minutes) {
        int order = 0;
        switch (minutes) {
            case 10:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL1;
                break;
            case 20:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL2;
                break;
            case 30:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL3;
                break;
        }
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_TIME, order, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Intensities 1 to 3 become LEVEL1 to LEVEL3 for the head function. Any other value sends
     * order 0.
     */
    @Override
    public void setMassageHeadIntensity(int intensity) {
        int order = 0;
        switch (intensity) {
            case 1:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL1;
                break;
            case 2:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL2;
                break;
            case 3:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL3;
                break;
            default:
                break;
        }
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_HEAD, order, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Same level mapping as the head version, but for FUNCTION_MASSAGE_FOOT.
     */
    @Override
    public void setMassageFootIntensity(int intensity) {
        int order = 0;
        switch (intensity) {
            case 1:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL1;
                break;
            case 2:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL2;
                break;
            case 3:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL3;
                break;
            default:
                break;
        }
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_FOOT, order, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Same 1 to 3 level mapping, applied to FUNCTION_MASSAGE_ALL. Other values send order 0.
     */
    @Override
    public void setMassageIntensity(int intensity) {
        int order = 0;
        switch (intensity) {
            case 1:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL1;
                break;
            case 2:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL2;
                break;
            case 3:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL3;
                break;
        }
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_ALL, order, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Steps the overall intensity up with SUBFUNCTION_INCREASE and repeats the frame like the
     * other commands.
     */
    @Override
    public void massageIntensityIncrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_ALL, BedProtocolInterface.SUBFUNCTION_INCREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Steps the head intensity up. The frame repeats every 300 ms until the next command or
     * motorStop.
     */
    @Override
    public void massageHeadIntensityIncrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_HEAD, BedProtocolInterface.SUBFUNCTION_INCREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    @Override
    public void massageHeadIntensityDecrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_HEAD, BedProtocolInterface.SUBFUNCTION_DECREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    @Override
    public void massageFootIntensityIncrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_FOOT, BedProtocolInterface.SUBFUNCTION_INCREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    @Override
    public void massageFootIntensityDecrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_FOOT, BedProtocolInterface.SUBFUNCTION_DECREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Steps the overall intensity down with SUBFUNCTION_DECREASE, repeating like the increase
     * methods.
     */
    @Override
    public void massageIntensityDecrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_ALL, BedProtocolInterface.SUBFUNCTION_DECREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Steps the massage time up one level. The device decides the resulting minutes and reports
     * them back through a notification.
     */
    @Override
    public void massageTimeIncrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_TIME, BedProtocolInterface.SUBFUNCTION_INCREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    @Override
    public void massageTimeDecrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_TIME, BedProtocolInterface.SUBFUNCTION_DECREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Modes 1 to 3 become LEVEL1 to LEVEL3 on FUNCTION_MASSAGE_WAVE. Other modes send order 0.
     */
    @Override
    public void setMassageMode(int mode) {
        int order = 0;
        switch (mode) {
            case 1:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL1;
                break;
            case 2:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL2;
                break;
            case 3:
                order = BedProtocolInterface.SUBFUNCTION_LEVEL3;
                break;
        }
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_WAVE, order, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    @Override
    public void massageModeDecrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_WAVE, BedProtocolInterface.SUBFUNCTION_DECREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    @Override
    public void massageModeIncrease() {
        mMainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_WAVE, BedProtocolInterface.SUBFUNCTION_INCREASE, null);
        if (data != null && data.length > 0) {
            mMainHandler.post(mMotorRunnable);
        }
    }

    /**
     * preData goes to getData unchanged, and the resulting frame is sent once without repetition.
     */
    @Override
    public void turnOffAlarm(byte[] preData) {
        byte[] alarmData = mProtocol.getData(BedProtocolInterface.FUNCTION_ALARM, BedProtocolInterface.SUBFUNCTION_OFF, preData);
        if (alarmData != null && alarmData.length > 0) {
            sendCmd(alarmData);
        }

    }

    /**
     * Nothing is sent when the alarm frame is empty. A null clock frame is skipped, and the alarm
     * frame still follows.
     */
    @Override
    public void turnOnAlarm(final byte[] preData) {
        final byte[] alarmData = mProtocol.getData(BedProtocolInterface.FUNCTION_ALARM, BedProtocolInterface.SUBFUNCTION_ON, preData);
        if (alarmData != null && alarmData.length > 0) {
            // The FUNCTION_SET_RTC frame goes out first. The alarm frame follows 300 ms later.
            byte[] timeData = mProtocol.getData(BedProtocolInterface.FUNCTION_SET_RTC, BedProtocolInterface.SUBFUNCTION_NONE, null);
            if (timeData != null) {
                sendCmd(timeData);
            }
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCmd(alarmData);
                }
            }, 300);
        }

    }

    /**
     * Writes to the selected device through the UUIDs from the last connectdevice call. With no
     * selected device the frame is only logged and dropped.
     */
    public void sendCmd(byte[] data) {
        if (mSelectedDevice == null) {
            BuglyLog.i(TAG, "为空" + Utils.byte2hex(data));
            return;
        }
        BuglyLog.i(TAG, "发送蓝牙数据" + Utils.byte2hex(data));
        mLHBleManager.write(mSelectedDevice.getBleDevice(), writeServiceId, writeCharId, data);
    }

    /**
     * Adds the first length bytes with byte wraparound and returns the bitwise complement. For
     * example, 0x01 and 0x02 sum to 0x03, and ~0x03 is 0xFC. length must not exceed data.length.
     */
    private byte getSum(byte[] data, int length) {
        byte temp = 0;
        for (int i = 0; i < length; i++) {
            temp += data[i];
        }
        return (byte) (~temp);
    }

    /**
     * Matches the sending device by key in mConnectedSofaLists, then parses by the model's family.
     * Packets from unlisted devices are ignored.
     */
    private void handleData(LHBleDevice device, String serviceId, byte[] data) {
        BuglyLog.i(TAG, "收到蓝牙数据" + Utils.byte2hex(data));
        OREBleModel model = null;
        for (OREBleModel sofaBleModel : mConnectedSofaLists) {
            if (sofaBleModel.getBleDevice().getKey().equals(device.getKey())) {
                model = sofaBleModel;
                break;
            }
        }
        if (model != null) {
            final OREBleModel finalBleModel = model;
            if (model.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH) {
                // At least 7 bytes are needed to reach the two command code bytes.
                if (data.length < 7) {
                    return;
                }
                // 0xA5 needs the byte cast because Java bytes are signed and the int 0xA5 is 165.
                // 0x5A fits in a byte as it stands.
                if (data[0] != (byte) 0xA5 || data[1] != 0x5A) {
                    BuglyLog.i(TAG, "蓝牙数据包头错误");
                    return;
                }
                // The command code is byte 5 times 256 plus byte 6, both unsigned. For example,
                // 0x20 0x63 gives 8192 + 99 = 8291, and 0x20 0x80 gives 8320.
                int commandCode = ((data[5] & 0xFF) << 8) + (data[6] & 0xFF);
                switch (commandCode) {
                    // Codes 8288 to 8292 confirm memory saves. Each is reported to operateCallback
                    // on the main thread with the matching OPERATE_*_SAVE code.
                    case 8291:
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(finalBleModel, DeviceOperateCallback.OPERATE_MEMORY_TYPE_ANTI_SAVE);
                                }
                            }
                        });
                        break;
                    case 8289:
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(finalBleModel, DeviceOperateCallback.OPERATE_MEMORY_TYPE_LOUNGE_SAVE);
                                }
                            }
                        });
                        break;
                    case 8292:
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(finalBleModel, DeviceOperateCallback.OPERATE_MEMORY_TYPE_MEMORY1_SAVE);
                                }
                            }
                        });
                        break;
                    case 8288:
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(finalBleModel, DeviceOperateCallback.OPERATE_MEMORY_TYPE_ZG_SAVE);
                                }
                            }
                        });
                        break;
                    case 8290:
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(finalBleModel, DeviceOperateCallback.OPERATE_MEMORY_TYPE_TV_SAVE);
                                }
                            }
                        });
                        break;
                    // A full massage status packet. It needs 14 bytes because bytes 8 to 13 hold
                    // head, foot, time code, wave, light and massage.
                    case 8272:
                        if (data.length >= 14) {
                            model.setHeadIntensity(data[8]);
                            model.setFootIntensity(data[9]);
                            // A time code of 1, 2 or 3 becomes 10, 20 or 30 minutes. For example,
                            // byte 10 equal to 2 sets 20. Any other code sets 0.
                            switch (data[10]) {
                                case 1:
                                    model.setMassageTime(10);
                                    break;
                                case 2:
                                    model.setMassageTime(20);
                                    break;
                                case 3:
                                    model.setMassageTime(30);
                                    break;
                                default:
                                    model.setMassageTime(0);
                                    break;
                            }
                            model.setMassageWave(data[11]);
                            // The comparison is on a signed byte, so values 0x80 to 0xFF count as
                            // off. For example, (byte) 0x80 is -128, which is not greater than 0.
                            model.setLightOn(data[12] > 0);
                            model.setMassageOn(data[13] > 0);
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (statusCallback != null) {
                                        statusCallback.onStatusChange(finalBleModel, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                                    }
                                }
                            });
                        }
                        break;
                    // Light state only. The model is updated but no status callback is posted.
                    case 8320:
                        if (data.length < 9) {
                            break;
                        }
                        model.setLightOn(data[8] > 0);
                        break;
                    case 8321:
                        if (data.length < 9) {
                            break;
                        }
                        model.setMassageOn(data[8] > 0);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (statusCallback != null) {
                                    statusCallback.onStatusChange(finalBleModel, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                                }
                            }
                        });
                        break;
                    // Three codes share one handler that stores byte 8 as the massage wave.
                    case 8323:
                    case 8336:
                    case 8337:
                        if (data.length < 9) {
                            break;
                        }
                        model.setMassageWave(data[8]);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (statusCallback != null) {
                                    statusCallback.onStatusChange(finalBleModel, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                                }
                            }
                        });
                        break;
                    // Stores byte 8 as the time as it stands, unlike 8272, which maps codes 1 to 3
                    // to minutes.
                    case 8322:
                        if (data.length < 9) {
                            break;
                        }
                        model.setMassageTime(data[8]);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (statusCallback != null) {
                                    statusCallback.onStatusChange(finalBleModel, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                                }
                            }
                        });
                        break;
                    case 8324:
                    case 8338:
                    case 8339:
                        if (data.length < 9) {
                            break;
                        }
                        model.setHeadIntensity(data[8]);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (statusCallback != null) {
                                    statusCallback.onStatusChange(finalBleModel, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                                }
                            }
                        });
                        break;
                    case 8325:
                    case 8340:
                    case 8341:
                        if (data.length < 9) {
                            break;
                        }
                        model.setFootIntensity(data[8]);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (statusCallback != null) {
                                    statusCallback.onStatusChange(finalBleModel, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                                }
                            }
                        });
                        break;
                }
            }else if (model.getDeviceType() == OREBaseDeviceModel.DeviceType.DEVICE_TYPE_BLUETOOTH_DACHENG){
                handleDachengData(data, model);
            } else {
                // Generic-family reassembly for packets of at most 20 bytes. A packet starting
                // -12, -2, 22 is stored and nothing is parsed yet. Packets of exactly 10 or 16
                // bytes pass through. Other lengths, including 3 bytes or fewer, are appended to
                // the stored packet, or dropped if none is stored. Packets over 20 bytes pass
                // through unchanged.
                if (data.length <= 20) {
                    if (data.length > 3) {
                        if (data[0] == -12 && data[1] == -2 && data[2] == 22){
                            relaData = data;
                            data = null;
                        }else if( (data.length != 10) &&  (data.length != 16) ){
                            if(relaData != null){
                                // For example, a stored 20-byte packet plus a 3-byte fragment
                                // gives 23 bytes, which the 23-byte layout below parses.
                                data = combineTwoByteArray(relaData, data);

                            }else{
                                data = null;
                            }
                        }
                    }else{
                        if(relaData != null){
                            data = combineTwoByteArray(relaData, data);
                        }else{
                            data = null;
                        }
                    }
                }
                if (data == null) {
                    return;
                }
                // Packets starting -19, -128 (with more than 3 bytes) go to the alarm branch.
                // Everything else is read as massage status.
                if (data.length <= 3 || !(data[0] == -19 && data[1] == -128)) {

                    byte controlCode = 0;
                    byte headIntensityCode = 0;
                    byte footIntensityCode = 0;
                    byte timerCode = 0;
                    // The layout is chosen by total length. Any length other than 23, 16 or 10
                    // leaves every code at 0, which reads as massage off, time 0, both intensities
                    // 0 and wave 0.
                    if(data.length == 23){
                        controlCode = data[19];
                        headIntensityCode = data[11];
                        headIntensityCode = (byte) (headIntensityCode & 0x0F);
                        footIntensityCode = data[12];
                        timerCode = data[21];
                    }else if(data.length == 16){
                        // Byte 14 holds two values: the high nibble is the timer code and the low
                        // nibble is the control code. For example, 0x32 gives timer 3, so wave 2,
                        // and control 2, so 20 minutes on. With a high nibble of 8 or more, the
                        // signed shift gives a negative value, such as -8 for 0x80, which falls to
                        // the default wave 0.
                        controlCode =data[14];
                        headIntensityCode = data[7];
                        footIntensityCode = data[8];
                        timerCode = (byte)(controlCode & 0xF0);
                        timerCode = (byte)(timerCode >> 4);
                        controlCode = (byte) (controlCode & 0x0F);
                        headIntensityCode = (byte) (headIntensityCode & 0x0F);
                        footIntensityCode = (byte) (footIntensityCode & 0x0F);
                    }else if(data.length == 10){
                        // The 10-byte layout carries only the control code. The intensities and
                        // the wave reset to 0.
                        controlCode = data[8];
                        headIntensityCode = 0;
                        footIntensityCode = 0;
                        timerCode = 0;
                    }

                    // Control codes 1 to 3 mean massage on for 10, 20 or 30 minutes. Any other
                    // value means off with time 0.
                    switch (controlCode) {
                        case 1:
                            model.setMassageTime(10);
                            model.setMassageOn(true);
                            break;
                        case 2:
                            model.setMassageTime(20);
                            model.setMassageOn(true);
                            break;
                        case 3:
                            model.setMassageTime(30);
                            model.setMassageOn(true);
                            break;
                        default:
                            model.setMassageTime(0);
                            model.setMassageOn(false);
                            break;
                    }

                    // Device levels come in pairs: 1 and 2 become 1, 3 and 4 become 2, and 5 and 6
                    // become 3. Anything else becomes 0.
                    switch (headIntensityCode) {
                        case 1:
                        case 2:
                            model.setHeadIntensity(1);
                            break;
                        case 3:
                        case 4:
                            model.setHeadIntensity(2);
                            break;
                        case 5:
                        case 6:
                            model.setHeadIntensity(3);
                            break;
                        default:
                            model.setHeadIntensity(0);
                            break;
                    }

                    switch (footIntensityCode) {
                        case 1:
                        case 2:
                            model.setFootIntensity(1);
                            break;
                        case 3:
                        case 4:
                            model.setFootIntensity(2);
                            break;
                        case 5:
                        case 6:
                            model.setFootIntensity(3);
                            break;
                        default:
                            model.setFootIntensity(0);
                            break;
                    }

                    // Timer codes 1 to 4 become waves 0 to 3, one lower. Codes 1 and unknown
                    // values both give wave 0.
                    switch (timerCode) {
                        case 1:
                            model.setMassageWave(0);
                            break;
                        case 2:
                            model.setMassageWave(1);
                            break;
                        case 3:
                            model.setMassageWave(2);
                            break;
                        case 4:
                            model.setMassageWave(3);
                            break;
                        default:
                            model.setMassageWave(0);
                            break;
                    }

                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCallback != null) {
                                statusCallback.onStatusChange(finalBleModel, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                            }
                        }
                    });
                } else {

                    // Bytes 3 to 6 are hour, minute, repeat and type, so alarm packets must be at
                    // least 7 bytes. Each field is updated only when it differs, which sets
                    // alarmChange.
                    if (model.alarmHour != data[3]) {
                        model.alarmHour = data[3];
                        alarmChange = true;
                    }
                    if (model.alarmRepeat != data[5]) {
                        model.alarmRepeat = data[5];
                        alarmChange = true;
                    }
                    if (model.alarmMin != data[4]) {
                        model.alarmMin = data[4];
                        alarmChange = true;
                    }
                    if (model.alarmType != data[6]) {
                        model.alarmType = data[6];
                        alarmChange = true;
                    }
                    // All four fields at zero means no alarm. ConfigManager's stored alarm is also
                    // reset unless the user is editing it, which keeps in-progress edits.
                    if (model.alarmHour == 0 && model.alarmMin == 0 && model.alarmRepeat == 0 && model.alarmType == 0) {

                        model.setAlarmOn(false);
                        if (!ConfigManager.getInstance().isEdit()) {
                            ConfigManager.getInstance().setAlarmMin(0);
                            ConfigManager.getInstance().setAlarmHour(0);
                            ConfigManager.getInstance().setAlarmRepeat(0);
                            ConfigManager.getInstance().setAlarmType(ConfigManager.ALARM_WAKE_TYPE_NONE);
                        }

                    } else {
                        model.setAlarmOn(true);
                    }
                    // Unlike the other branches, this call runs directly on the notification
                    // thread and is not posted to the main handler.
                    if (statusCallback != null && alarmChange) {
                        alarmChange = false;
                        statusCallback.onStatusChange(model, DeviceStatusCallback.DEVICE_STATUS_ALARM);
                    }
                }
            }
        }
    }

    /**
     * Parses DACHENG packets of at least 5 bytes. Byte 1 selects massage (0x0B) or alarm (0x0C),
     * and any other value is ignored.
     */
    private void handleDachengData(byte[] data, final OREBleModel model) {
        if(data.length < 5){
            return;
        }
        if(data[1] == 0x0B){//按摩状态
            // When bed selection is 2, byte 3 equal to 2 picks the short layout (bytes 4 to 8) and
            // anything else picks the long one (bytes 11 to 15). For other beds, byte 3 of 0 or 1
            // picks the short layout.
            if(ConfigManager.getInstance().getBedSelection() == 2){
                if (data[3] == 2) {
                    if (data.length < 9) {
                        return;
                    }
                    model.setMassageTime(0);
                    model.setMassageOn(false);
                    // The time byte is mapped by thresholds: 0 or negative means off with time 0,
                    // 1 to 2 means 10, 3 to 4 means 20, and 5 or more means 30. For example, 4
                    // sets 20 minutes, with massage on.
                    if (data[4] > 0) {
                        model.setMassageTime(10);
                        model.setMassageOn(true);
                    }
                    if (data[4] > 2) {
                        model.setMassageTime(20);
                    }
                    if (data[4] > 4) {
                        model.setMassageTime(30);
                    }
                    // Wave and intensities are stored as raw bytes, without the pairing used by
                    // the generic family.
                    model.setMassageWave(data[6]);
                    model.setHeadIntensity(data[7]);
                    model.setFootIntensity(data[8]);
                }else{
                    if (data.length < 16) {
                        return;
                    }
                    model.setMassageTime(0);
                    model.setMassageOn(false);
                    if (data[11] > 0) {
                        model.setMassageTime(10);
                        model.setMassageOn(true);
                    }
                    if (data[11] > 2) {
                        model.setMassageTime(20);
                    }
                    if (data[11] > 4) {
                        model.setMassageTime(30);
                    }
                    model.setMassageWave(data[13]);
                    model.setHeadIntensity(data[14]);
                    model.setFootIntensity(data[15]);
                }
            }else if(data[3] == 1 || data[3] == 0) {
                if (data.length < 9) {
                    return;
                }
                model.setMassageOn(false);
                model.setMassageTime(0);
                if (data[4] > 0) {
                    model.setMassageTime(10);
                    model.setMassageOn(true);
                }
                if (data[4] > 2) {
                    model.setMassageTime(20);
                }
                if (data[4] > 4) {
                    model.setMassageTime(30);
                }
                model.setMassageWave(data[6]);
                model.setHeadIntensity(data[7]);
                model.setFootIntensity(data[8]);
            } else {
                if (data.length < 16) {
                    return;
                }
                model.setMassageTime(0);
                model.setMassageOn(false);
                if (data[11] > 0) {
                    model.setMassageTime(10);
                    model.setMassageOn(true);
                }
                if (data[11] > 2) {
                    model.setMassageTime(20);
                }
                if (data[11] > 4) {
                    model.setMassageTime(30);
                }
                model.setMassageWave(data[13]);
                model.setHeadIntensity(data[14]);
                model.setFootIntensity(data[15]);
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusCallback != null) {
                        statusCallback.onStatusChange(model, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                    }
                }
            });
        }else if(data[1] == 0x0C){//闹钟状态
            // Short layout: repeat at byte 4, type at 5, BCD hour and minute at 6 and 7, and on
            // when byte 9 is 1. Long layout: bytes 11, 12, 13, 14 and 16. A type other than 1 or 2
            // leaves the model's type unchanged.
            if(ConfigManager.getInstance().getBedSelection() == 2) {
                if (data[3] == 2) {
                    if (data.length < 10) {
                        return;
                    }
                    model.setAlarmRepeat(data[4]);
                    switch (data[5]){
                        case 1:
                            model.setAlarmType(ConfigManager.ALARM_WAKE_TYPE_MASSAGE);
                            break;
                        case 2:
                            model.setAlarmType(ConfigManager.ALARM_WAKE_TYPE_MEMORY);
                            break;
                    }
                    // BCD byte to decimal. For example, 0x23 becomes 23, the hour shown on the
                    // clock.
                    model.setAlarmHour(bcd2int(data[6]));
                    model.setAlarmMin(bcd2int(data[7]));
                    model.setAlarmOn(data[9] == 1);
                } else {
                    if (data.length < 17) {
                        return;
                    }
                    model.setAlarmRepeat(data[11]);
                    switch (data[12]){
                        case 1:
                            model.setAlarmType(ConfigManager.ALARM_WAKE_TYPE_MASSAGE);
                            break;
                        case 2:
                            model.setAlarmType(ConfigManager.ALARM_WAKE_TYPE_MEMORY);
                            break;
                    }
                    model.setAlarmHour(bcd2int(data[13]));
                    model.setAlarmMin(bcd2int(data[14]));
                    model.setAlarmOn(data[16] == 1);
                }
            }else if(data[3] == 1 || data[3] == 0){
                if (data.length < 10) {
                    return;
                }
                model.setAlarmRepeat(data[4]);
                switch (data[5]){
                    case 1:
                        model.setAlarmType(ConfigManager.ALARM_WAKE_TYPE_MASSAGE);
                        break;
                    case 2:
                        model.setAlarmType(ConfigManager.ALARM_WAKE_TYPE_MEMORY);
                        break;
                }
                model.setAlarmHour(bcd2int(data[6]));
                model.setAlarmMin(bcd2int(data[7]));
                model.setAlarmOn(data[9] == 1);
            }else{
                if (data.length < 17) {
                    return;
                }
                model.setAlarmRepeat(data[11]);
                switch (data[12]){
                    case 1:
                        model.setAlarmType(ConfigManager.ALARM_WAKE_TYPE_MASSAGE);
                        break;
                    case 2:
                        model.setAlarmType(ConfigManager.ALARM_WAKE_TYPE_MEMORY);
                        break;
                }
                model.setAlarmHour(bcd2int(data[13]));
                model.setAlarmMin(bcd2int(data[14]));
                model.setAlarmOn(data[16] == 1);
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusCallback != null) {
                        statusCallback.onStatusChange(model, DeviceStatusCallback.DEVICE_STATUS_ALARM);
                    }
                }
            });
        }
    }

    /**
     * 转换为十进制的数
     */
    private   int bcd2int( int bcds) {

        // Reads the unsigned byte as hex digits and parses them as decimal. For example, 0x07
        // gives "7", padded to "07", which becomes 7. A nibble above 9, as in 0x2A, gives "2a",
        // which parseInt rejects with NumberFormatException.
        String temp = Integer.toHexString((bcds & 0x0ff));
        if (temp.length() % 2 == 1) {
            temp = "0" + temp;
        }

        return Integer.parseInt(temp, 10);
    }

    /**
     * Returns a new array holding one followed by two. Neither argument may be null.
     */
    private byte[] combineTwoByteArray(byte[] one , byte[] two){
        byte[] combindedByteArray = new byte[one.length + two.length];
        for (int i =0 ; i< one.length ;i++){
            combindedByteArray[i] = one[i];
        }
        for (int i = 0; i< two.length ;i++ ){
            combindedByteArray[one.length + i] =two[i];
        }
        return combindedByteArray;
    }


    /**
     * Bound to the main looper, so every Runnable posted in this class, including consumer
     * callbacks, runs on the UI thread.
     */
    private SofaBleHandler mMainHandler = new SofaBleHandler(Looper.getMainLooper());

    /**
     * For messages, it expects obj to be a DeviceOperateCallback, arg1 an index into
     * mConnectedSofaLists, and arg2 the value passed on to onOperateFailed along with what.
     */
    private final class SofaBleHandler extends Handler {
        SofaBleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            DeviceOperateCallback operateCallback = (DeviceOperateCallback) msg.obj;
            final OREBleModel model = mConnectedSofaLists.get(msg.arg1);
            if (operateCallback != null) {
                operateCallback.onOperateFailed(model, msg.arg2, type, "");
            }
        }
    }

    /**
     * True when any connected model shares the key of bleModel. Equality of the model objects is
     * not considered.
     */
    protected boolean checkConnect(OREBleModel bleModel) {
        for (OREBleModel sofaBleModel : mConnectedSofaLists) {
            if (bleModel.getBleDevice().getKey().equals(sofaBleModel.getBleDevice().getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the first connected entry with the same key by bleModel. With no match the list is
     * unchanged.
     */
    protected  void replaceSofa(OREBleModel bleModel){
        int size = mConnectedSofaLists.size();
        int index = -1;
        for (int i = 0;i<size;i++) {
                if(bleModel.getBleDevice().getKey().equals(mConnectedSofaLists.get(i).getBleDevice().getKey())) {
                    index = i;
                    break;
                }
        }
        if(index >= 0){
            mConnectedSofaLists.set(index, bleModel);
        }
    }
}
