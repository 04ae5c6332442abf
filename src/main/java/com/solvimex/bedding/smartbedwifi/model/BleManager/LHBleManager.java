/*
 * Process-wide singleton that scans for BLE devices, keeps the list of devices reported during the
 * current scan, and tracks live connections in a map keyed by device address, capped at three.
 * init must run first with an Application to set up the adapter, handlers and scan callbacks; the
 * BLE-dependent calls go through isSupportBle, which reads the stored context. startScan reports
 * each new, filter-approved result to the ScanCallback and can stop itself after a timeout.
 * connect creates a LHBleConnecter, which registers through addConnector once services are found
 * and unregisters through removeConnector when the link drops; setNotify, write and disConnect
 * reach only devices in that map.
 */
package com.solvimex.bedding.smartbedwifi.model.BleManager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LHBleManager {

    private static final String TAG = "com.solvimex.blemanager";

    public final static int LHBLE_STATE_IDLE = 1;
    public final static int LHBLE_STATE_SCANNING = 2;

    /**
     * Either IDLE or SCANNING; it keeps startScan from restarting a running scan and stopScan from
     * stopping twice or firing onScanFinished twice.
     */
    private int mLHBleState = LHBLE_STATE_IDLE;

    private Application mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner scanner;
    private Handler mMainHandler;
    private Handler mBleHandler;
    private HandlerThread mHandlerThread;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private android.bluetooth.le.ScanCallback mAndroidScanCallback;
    /**
     * A null filter makes the scan callbacks drop every result. It is replaced by each startScan
     * call, even one that returns because a scan is already running.
     */
    private BluetoothFilter mBluetoothFilter;
    private int mMaxConnect = 3;
    /**
     * Tracks the number of mapped connectors and is clamped to the range 0 to mMaxConnect.
     */
    private int connectCount = 0;

    private ScanCallback mScanCallback;
    private ConnectCallback mConnectCallback;
    private NotifyCallback mNotifyCallback;
    private WriteCallback mWriteCallback;

    /**
     * Devices already reported during the current scan; cleared when a scan starts and when all
     * devices are disconnected.
     */
    private List<LHBleDevice> mDiscoveryDeviceLists = new ArrayList<>();

    /**
     * Filled only by addConnector after service discovery, so a device that is still connecting is
     * not in it.
     */
    private HashMap<String, LHBleConnecter> mConnecterMaps = new HashMap<>();

    private static final String UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Created eagerly when the class loads; init supplies the context afterwards.
     */
    private static final LHBleManager ourInstance = new LHBleManager();

    public static LHBleManager getInstance() {
        return ourInstance;
    }

    private LHBleManager() {
    }

    /**
     * Only the first call with a non-null application takes effect; later calls leave the stored
     * context and handlers unchanged.
     */
    public void init(Application application) {
        if (mContext == null && application != null) {
            mContext = application;
            mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if(mBluetoothManager != null)
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            mMainHandler = new Handler(Looper.getMainLooper());
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            // The background handler runs on its own HandlerThread and handles BleMsg codes.
            mBleHandler = new BluetoothHandler(mHandlerThread.getLooper());

            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    LHBleDevice bleDevice = new LHBleDevice(device, rssi, scanRecord);
                    Log.d(TAG, "onDiscovery" + bleDevice.toString());
                    // A result is dropped when no filter is set, the filter rejects it, or its
                    // address is already listed, so each address is reported once per scan.
                    if (mBluetoothFilter == null || !mBluetoothFilter.scanFilter(bleDevice) || !checkDevice(device))
                        return;
                    mDiscoveryDeviceLists.add(bleDevice);
                    if (mScanCallback != null) {
                        mScanCallback.onDiscovery(bleDevice);
                        Log.d(TAG, "onDiscovery" + bleDevice.toString());

                    }
                }
            };

            mAndroidScanCallback = new android.bluetooth.le.ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // A missing scan record is replaced by a zero-filled array, so the device
                    // always has a non-null record.
                    LHBleDevice bleDevice = new LHBleDevice(result.getDevice(), result.getRssi(), result.getScanRecord() != null ? result.getScanRecord().getBytes() : new byte[10]);
                    if (mBluetoothFilter == null || !mBluetoothFilter.scanFilter(bleDevice) || !checkDevice(result.getDevice()))
                        return;
                    mDiscoveryDeviceLists.add(bleDevice);
                    if (mScanCallback != null) {
                        mScanCallback.onDiscovery(bleDevice);
                        Log.d(TAG, "onDiscovery" + bleDevice.toString());
                    }
                }
            };
        }
    }

    /**
     * Disconnects every live link and clears all listeners, which must be set again before reuse;
     * the scan state is reset to IDLE so a later startScan is not refused.
     */
    public void destroy() {
        disConnectAllDevices();
        mLHBleState = LHBLE_STATE_IDLE;
        mConnectCallback = null;
        mScanCallback = null;
        mNotifyCallback = null;
        mWriteCallback = null;
    }

    /**
     * True only when the address is not yet in the discovery list.
     */
    private boolean checkDevice(BluetoothDevice device) {
        for (LHBleDevice info : mDiscoveryDeviceLists) {
            if (info.getDevice().getAddress().equals(device.getAddress()))
                return false;
        }
        return true;
    }

    private boolean checkConnectedDevice(LHBleDevice device) {
        if (mConnecterMaps.containsKey(device.getKey())) {
            return true;
        }
        return false;
    }

    /**
     * Requires API 18 or later and the BLE system feature; it reads the stored context, so init
     * must have run.
     */
    public boolean isSupportBle() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !mContext.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return true;
    }

    public boolean isBleEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isScanning() {
        return mLHBleState == LHBLE_STATE_SCANNING;
    }

    /**
     * Posted by startScan and removed by stopScan, so a manual stop also cancels a pending
     * timeout.
     */
    private final Runnable mOverScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * overScanTime is in seconds, and 0 or less means scanning continues until stopScan. For
     * example, 10 posts the stop 10 × 1000 = 10000 ms later.
     */
    public void startScan(int overScanTime, @NonNull BluetoothFilter bluetoothFilter) {
        if (!isSupportBle() || !isBleEnable())
            return;
        mBluetoothFilter = bluetoothFilter;
        Log.e(TAG, "startScan");
        if (mLHBleState == LHBLE_STATE_SCANNING)
            return;
        mLHBleState = LHBLE_STATE_SCANNING;
        // Clearing the list lets devices seen in an earlier scan be reported again.
        mDiscoveryDeviceLists.clear();
        scanner = mBluetoothAdapter.getBluetoothLeScanner();
        scanner.startScan(mAndroidScanCallback);

        if (overScanTime > 0) {
            mMainHandler.postDelayed(mOverScanRunnable, overScanTime * 1000);
        }
    }

    public void stopScan() {
        mMainHandler.removeCallbacks(mOverScanRunnable);
        if (!isSupportBle() || !isBleEnable()) {
            // Turning Bluetooth off ends the system's scan, so the next startScan may begin one.
            mLHBleState = LHBLE_STATE_IDLE;
            return;
        }
        // Already idle: no scanner call is made and no onScanFinished fires.
        if (mLHBleState == LHBLE_STATE_IDLE)
            return;
        Log.e(TAG, "stopScan");
        mLHBleState = LHBLE_STATE_IDLE;
        scanner.stopScan(mAndroidScanCallback);
        if (mScanCallback != null)
            mScanCallback.onScanFinished();
    }

    /**
     * Returns silently when BLE is unavailable, the device is null or has no system device, the
     * cap is reached, or the device is already connecting. A device that is already connected gets
     * onConnectSuccessed again instead of a second link.
     */
    public synchronized void connect(LHBleDevice device) {
        Log.e(TAG, "connect" + device);
        if (!isSupportBle() || !isBleEnable())
            return;
        if (device == null) {
            Log.e(TAG, "设备不存在" + device);
            return;
        }
        if (checkConnectedDevice(device)) {
            Log.e(TAG, "已经连接" + device.getName());
            if (mConnectCallback != null) {
                mMainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                mConnectCallback.onConnectSuccessed(device);
                            }
                        }
                );
            }
            return;
        }
        if (device.getDevice() == null) {
            Log.e(TAG, "设备不存在" + device.toString());
            return;
        }
        // Counts only connectors registered by addConnector, so devices still connecting are not
        // included.
        if (connectCount >= mMaxConnect) {
            connectCount = mMaxConnect;
            Log.e(TAG, "超出上限" + device.getName());
            return;
        }
        if (device.getConnectState() == LHBleDevice.LHBLEDEVICE_STATE_CONNECTING) {
            Log.e(TAG, "正在连接中" + device.getName());
            return;
        }
        // The connector keeps the connect callback current at this moment; a later
        // setConnectCallback does not reach it.
        LHBleConnecter connecter = new LHBleConnecter(device);
        connecter.connect(mContext, mConnectCallback);

    }

    public synchronized void disConnect(LHBleDevice device) {
        Log.e(TAG, "disConnect" + device);
        if (!isSupportBle() || !isBleEnable())
            return;
        if (device != null && checkConnectedDevice(device)) {
            mConnecterMaps.get(device.getKey()).disconnect();
        }
    }

    public synchronized void disConnectAllDevices() {
        if (!isSupportBle() || !isBleEnable())
            return;
        // Iterates over a clone because each disconnect can lead to removeConnector changing the
        // map.
        HashMap<String, LHBleConnecter> cache = (HashMap<String, LHBleConnecter>)mConnecterMaps.clone();
        Log.e(TAG, "0-=-=QW-E=QW-=E-QW=E-=QW");
        for (Map.Entry<String, LHBleConnecter> entry : cache.entrySet()) {
            entry.getValue().disconnect();
        }
        mDiscoveryDeviceLists.clear();
    }

    public synchronized void closeGatt(LHBleDevice device) {
    }

    /**
     * Returns false when BLE is unavailable or the device has no live connector; otherwise it
     * returns the connector's result, passing the current notify listener.
     */
    public boolean setNotify(LHBleDevice device, String notifyService, String notifyCharacter, boolean enable) {
        if (!isSupportBle() || !isBleEnable())
            return false;
        if (device != null && checkConnectedDevice(device))
            return mConnecterMaps.get(device.getKey()).setNotify(notifyService, notifyCharacter, enable, mNotifyCallback);
        return false;
    }

    /**
     * Writes to a device without a live connector are dropped without any callback.
     */
    public  void write(LHBleDevice device, String writeService , String writeCharacter, byte[] data) {
        if (!isSupportBle() || !isBleEnable())
            return;
        if (device != null && checkConnectedDevice(device))
            mConnecterMaps.get(device.getKey()).write(writeService, writeCharacter, data, mWriteCallback);
    }


    /**
     * The scan listener is read on each result, while the notify and write listeners are handed to
     * the connector on each setNotify or write call.
     */
    public void setScanCallback(ScanCallback scanCallback) {
        mScanCallback = scanCallback;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        mConnectCallback = connectCallback;
    }

    public void setNotifyCallback(NotifyCallback notifyCallback) {
        mNotifyCallback =  notifyCallback;
    }

    public void setWriteCallback(WriteCallback writeCallback) {
        mWriteCallback = writeCallback;
    }


    /**
     * Called from the GATT callback after discovery succeeds. Over the cap, the new link is
     * disconnected at once and left out of the map, so its disconnect does not lower the count.
     */
    public void addConnector(LHBleConnecter connecter) {
        if (connecter == null)
            return;
        // An address already in the map is ignored, neither counted nor replaced. For example,
        // with 3 live links a fourth raises the count to 4, which is clamped back to 3, and that
        // link is disconnected without being mapped.
        if (!mConnecterMaps.containsKey(connecter.getDeviceKey())) {
            connectCount++;
            if (connectCount > mMaxConnect) {
                connectCount = mMaxConnect;
                connecter.disconnect();
                return;
            }
            mConnecterMaps.put(connecter.getDeviceKey(), connecter);
        }
    }

    public void removeConnector(LHBleConnecter connecter) {
        if (connecter == null)
            return;
        // Only mapped addresses lower the count, so a refused connector leaves it unchanged, and
        // the count never drops below 0.
        if (mConnecterMaps.containsKey(connecter.getDeviceKey())) {
            connectCount--;
            if (connectCount <= 0)
                connectCount = 0;
            mConnecterMaps.remove(connecter.getDeviceKey());
        }
    }

    /**
     * Runs on the manager's HandlerThread; a MSG_SCAN_TIMEOUT message stops the scan, and other
     * codes are ignored.
     */
    private static final class BluetoothHandler extends Handler {
        BluetoothHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BleMsg.MSG_SCAN_TIMEOUT:
                    LHBleManager.getInstance().stopScan();
                    break;
            }
        }
    }
}
