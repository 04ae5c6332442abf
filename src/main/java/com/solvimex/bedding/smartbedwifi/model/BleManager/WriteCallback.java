package com.solvimex.bedding.smartbedwifi.model.BleManager;

/**
 * Both hooks default to no-ops, so a subclass may override either one alone.
 */
public abstract class WriteCallback {

    /**
     * 写失败
     * @param device
     * @param uuid
     */
    public void onWriteFailed(LHBleDevice device, String uuid) {
    }

    /**
     * 写成功
     * @param device
     * @param uuid
     */
    public void onWriteSuccessed(LHBleDevice device, String uuid) {
    }

}
