/*
 * Drives one GATT link to a scanned device and reports its events back on the main thread. connect
 * opens the link and marks the device connecting, and the system GATT callback then starts service
 * discovery. Only after discovery succeeds is the device marked connected and registered with the
 * manager, which routes later setNotify and write calls here by device address. A disconnect event
 * closes the GATT, marks the device disconnected and removes the connector from the manager. The
 * device's connect state, shared with the callback, decides whether a drop is reported as a failed
 * connect or as a disconnect.
 */
package com.solvimex.bedding.smartbedwifi.model.BleManager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * 主动断开连接时不回调onDisconnect；被动断开时回调onDisconnect，连接失败时回调onConnectFailed。
 */
public class LHBleConnecter {

    private LHBleDevice mDevice;
    private BluetoothGatt mGatt;

    private String TAG = "LHBleConnecter";

    /**
     * Set on each connect; failed connects, drops and successful discovery are all reported
     * through it.
     */
    private ConnectCallback mConnectCallback;
    /**
     * Write and notify listeners are kept from the last call that passed a non-null one, so
     * passing null keeps the earlier listener.
     */
    private WriteCallback mWriteCallback;
    private NotifyCallback mNotifyCallback;

    /**
     * Every listener call is posted here, so listeners run on the main thread rather than the
     * thread that delivers GATT events.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by disconnect so that the coming STATE_DISCONNECTED from a connected link does not fire
     * onDisconnect; cleared again when that event arrives.
     */
    private boolean disconnectBySelf = false;

    /**
     * Package-private; the manager creates a new connector for each connect attempt.
     */
    LHBleConnecter(LHBleDevice device) {
        mDevice = device;
    }

    /**
     * Standard client characteristic configuration descriptor; writing it turns notifications on
     * or off at the peripheral.
     */
    private static final String UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Asynchronous, with autoConnect false; the outcome arrives only through
     * mBluetoothGattCallback.
     */
    public void connect(@NonNull Context context, @NonNull ConnectCallback connectCallback) {
        Log.e(TAG, "开始连接");
        Log.d("stl", "ViewRootImpl " + android.os.Process.myPid() + " Thread: " + android.os.Process.myTid()+ " name " + Thread.currentThread().getName());

        // On API 23 and later the LE transport is requested explicitly, so a dual-mode device is
        // reached over LE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = mDevice.getDevice().connectGatt(context, false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = mDevice.getDevice().connectGatt(context, false, mBluetoothGattCallback);
        }
        // The GATT callback reads the CONNECTING state set here to tell a failed connect from a
        // drop.
        this.mConnectCallback = connectCallback;
        mDevice.setConnectState(LHBleDevice.LHBLEDEVICE_STATE_CONNECTING);
    }

    /**
     * Does nothing before connect; the GATT is closed later in the callback when
     * STATE_DISCONNECTED arrives, not here.
     */
    public void disconnect() {
        if (mGatt == null)
            return;
        // The flag is set before the call so the resulting disconnect event is treated as
        // self-initiated.
        disconnectBySelf = true;
        mGatt.disconnect();
    }

    /**
     * 由于是异步调用，该方法不能保证是否成功
     */
    public boolean setNotify(String setNotifySer, String setNotifyChr, boolean isEnable, NotifyCallback callback) {
        // Returns false at the first missing piece: no GATT, unknown service or characteristic, a
        // refused local enable, a missing descriptor, or a refused descriptor write; true only
        // means the descriptor write was accepted for sending.
        if (mGatt == null)
            return false;
        // A null callback leaves the previous notify listener in place.
        if (callback != null)
            mNotifyCallback = callback;

        BluetoothGattService service = mGatt.getService(UUID.fromString(setNotifySer));
        if (service == null)
            return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(setNotifyChr));
        if (characteristic == null)
            return false;
        // This only routes change events locally; the descriptor write below is what asks the
        // peripheral to send them.
        if (!mGatt.setCharacteristicNotification(characteristic, isEnable))
            return false;

        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR));
        if (clientConfig == null)
            return false;
        // The same value is written whether enabling or disabling, chosen by isEnable, so one
        // method serves both directions.
        clientConfig.setValue(isEnable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (!mGatt.writeDescriptor(clientConfig))
            return false;
        return true;
    }

    /**
     * 由于是异步调用，该方法不能保证是否成功
     */
    public void write(String writeSer, final String characterUuid, final byte[] value, WriteCallback callback) {
        // A null callback keeps the earlier write listener, and each early failure below is still
        // reported through it on the main thread.
        if (callback != null)
            mWriteCallback = callback;

        // Null or empty data is refused before the GATT is touched.
        if (value == null || value.length <= 0) {
            if (mWriteCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCallback.onWriteFailed(mDevice, characterUuid);
                    }
                });
            }
            return;
        }

        if (mGatt == null) {
            if (mWriteCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCallback.onWriteFailed(mDevice, characterUuid);
                    }
                });
            }
            return;
        }

        BluetoothGattService service = mGatt.getService(UUID.fromString(writeSer));
        if (service == null) {
            if (mWriteCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCallback.onWriteFailed(mDevice, characterUuid);
                    }
                });
            }
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characterUuid));
        // The characteristic must allow write or write-without-response; a characteristic with
        // neither property fails here.
        if (characteristic == null || (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            if (mWriteCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCallback.onWriteFailed(mDevice, characterUuid);
                    }
                });
            }
            return;
        }

        // Only a writeCharacteristic call refused at once is reported here; a sent write reports
        // success or failure later in onCharacteristicWrite, and when setValue returns false
        // neither path posts a callback.
        if(characteristic.setValue(value) && !mGatt.writeCharacteristic(characteristic)) {
            if (mWriteCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCallback.onWriteFailed(mDevice, characterUuid);
                    }
                });
            }
            return;
        }
    }

    public LHBleDevice getDevice() {
        return mDevice;
    }

    /**
     * The device address, used as the manager's map key; null when there is no device.
     */
    public String getDeviceKey() {
        if (mDevice == null)
            return null;
        return mDevice.getKey();
    }

    /**
     * One callback instance per connector carries the whole connect, discover, write and notify
     * flow.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A link is not treated as connected yet; success is declared only in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "startdiscoverServices");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED){
                // The GATT client is closed on every disconnect, whether expected or not.
                gatt.close();
                // Still CONNECTING means discovery never succeeded, so the drop is reported as a
                // failed connect.
                if (mDevice.getConnectState() == LHBleDevice.LHBLEDEVICE_STATE_CONNECTING) {
                    Log.e(TAG, "连接失败");
                    mDevice.setConnectState(LHBleDevice.LHBLEDEVICE_STATE_DISCONNECTED);
                    if (mConnectCallback != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mConnectCallback.onConnectFailed(mDevice);
                            }
                        });
                    }
                } else if (mDevice.getConnectState() == LHBleDevice.LHBLEDEVICE_STATE_CONNECTED) {
                    // A drop after CONNECTED is reported as onDisconnect unless disconnect set the
                    // flag, which is reset here for the next drop.
                    Log.e(TAG, "断开连接");
                    mDevice.setConnectState(LHBleDevice.LHBLEDEVICE_STATE_DISCONNECTED);
                    if (disconnectBySelf)
                        disconnectBySelf = false;
                    else {
                        if (mConnectCallback != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mConnectCallback.onDisconnect(mDevice);
                                }
                            });
                        }
                    }
                }
                // The state ends as DISCONNECTED in every branch, and the manager forgets the
                // connector; removeConnector ignores a connector that was never added.
                mDevice.setConnectState(LHBleDevice.LHBLEDEVICE_STATE_DISCONNECTED);
                LHBleManager.getInstance().removeConnector(LHBleConnecter.this);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "连接成功");
                // The device is marked CONNECTED before addConnector; if the manager is at its cap
                // it disconnects this link at once, and the flag set by that call keeps it from
                // reporting onDisconnect.
                mDevice.setConnectState(LHBleDevice.LHBLEDEVICE_STATE_CONNECTED);
                LHBleManager.getInstance().addConnector(LHBleConnecter.this);
                if (mConnectCallback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectCallback.onConnectSuccessed(mDevice);
                        }
                    });
                }
            } else {
                // On discovery failure the GATT is closed, a failed connect is reported, and the
                // state becomes DISCONNECTED, so a later STATE_DISCONNECTED matches neither
                // reporting branch.
                gatt.close();
                Log.e(TAG, "搜索服务失败");
                if (mConnectCallback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectCallback.onConnectFailed(mDevice);
                        }
                    });
                }
                mDevice.setConnectState(LHBleDevice.LHBLEDEVICE_STATE_DISCONNECTED);
                disconnect();
            }
        }

        // This class issues no reads, so read events are ignored.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "获取到值" +  characteristic.getValue().toString());
            if (mNotifyCallback != null) {
                // The value is read before posting, so the listener is handed the array this event
                // delivered.
                final byte[] value = characteristic.getValue();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNotifyCallback.onCharacterChanged(mDevice, characteristic.getUuid().toString(), value);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // Only GATT_SUCCESS counts as success; any other status is reported as a failed write
            // for that characteristic's UUID.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mWriteCallback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWriteCallback.onWriteSuccessed(mDevice, characteristic.getUuid().toString());
                        }
                    });
                }
            } else {
                if (mWriteCallback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWriteCallback.onWriteFailed(mDevice, characteristic.getUuid().toString());
                        }
                    });
                }
            }
        }
    };

}
