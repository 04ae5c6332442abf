/*
 * Listener for a device's status change, tagged with an int type, and for a change of the selected
 * device.
 */
package com.solvimex.bedding.smartbedwifi.model;

public interface DeviceStatusCallback {
    int DEVICE_STATUS_MASSAGE = 1;
    int DEVICE_STATUS_ALARM = 2;

    void onStatusChange(OREBaseDeviceModel device, int type);

    void onSelectDeviceChange(OREBaseDeviceModel device);
}
