/*
 * Listener for scanning: called for each found device, then when scanning finishes.
 */
package com.solvimex.bedding.smartbedwifi.model;

public interface DeviceScanCallback {
    void onDiscoveryDevice(OREBaseDeviceModel model);
    void onScanFinished();
}
