/*
 * Scan filter hook; the default accepts every device, and subclasses narrow it.
 */
package com.solvimex.bedding.smartbedwifi.model.BleManager;

public abstract  class BluetoothFilter {
    public boolean scanFilter(LHBleDevice device) {
        return true;
    }
}
