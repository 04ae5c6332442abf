/*
 * Holds one scan result — the system device, signal strength, raw advertisement and a display name
 * — together with the connection state that the connector sets and reads during connect and
 * disconnect. The manager deduplicates scan results and keys live connections by the address
 * returned from getKey.
 */
package com.solvimex.bedding.smartbedwifi.model.BleManager;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class LHBleDevice {
    private BluetoothDevice mDevice;
    private int mRssi;
    private byte[] mScanRecord;
    /**
     * Starts DISCONNECTED; the connector moves it through CONNECTING and CONNECTED and back.
     */
    private int mConnectState = LHBLEDEVICE_STATE_DISCONNECTED;
    private String mName;

    public final static int LHBLEDEVICE_STATE_DISCONNECTED = 1;
    public final static int LHBLEDEVICE_STATE_CONNECTING = 2;
    public final static int LHBLEDEVICE_STATE_CONNECTED = 3;


    LHBleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        // A missing or empty name becomes "UnNamed", so getName never returns null.
        mName = device.getName() != null && !device.getName().isEmpty() ? device.getName() : "UnNamed";
        mRssi = rssi;
        mScanRecord = scanRecord;
    }

    /**
     * Null is ignored, keeping the current device.
     */
    public void setDevice(BluetoothDevice device) {
        if (device != null)
            mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }


    public void setRssi(int rssi) {
        if (rssi != this.mRssi)
            this.mRssi = rssi;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        if (!Arrays.equals(scanRecord, this.mScanRecord))
            this.mScanRecord = scanRecord;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }


    public void setConnectState(int state) {
        if (state != mConnectState)
            this.mConnectState = state;
    }

    public int getConnectState() {
        return mConnectState;
    }

    public String getName() {
        return mName;
    }

    public String getKey() {
        // Returns an empty string when there is no device, so callers always get a non-null key.
        return mDevice != null ? mDevice.getAddress() : "";
    }
}
