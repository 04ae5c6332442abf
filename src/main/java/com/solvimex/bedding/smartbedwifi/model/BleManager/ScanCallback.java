/*
 * Base callback for a Bluetooth scan: subclasses override onDiscovery per device found and
 * onScanFinished when the session ends; each default only logs.
 */
package com.solvimex.bedding.smartbedwifi.model.BleManager;

import android.util.Log;

/**
 * 扫描的结果回调类
 */
public abstract class ScanCallback {

    /**
     * 发现了一个蓝牙设备
     * @param bleDevice
     */
    public void onDiscovery(LHBleDevice bleDevice) {
        Log.e("32", "onDiscovery");
    }

    /**
     * 扫描会话结束
     */
    public  void  onScanFinished() {
        Log.e("32", "onScanFinished");
    }
}
