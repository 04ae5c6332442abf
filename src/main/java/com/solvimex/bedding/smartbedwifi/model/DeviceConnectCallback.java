/*
 * Listener for connection outcomes: success, failure and later disconnection, each given the
 * affected device model.
 */
package com.solvimex.bedding.smartbedwifi.model;

public interface DeviceConnectCallback {
    //设备连接成功
    void onConnectSuccessed(OREBaseDeviceModel device);
    //设备连接失败
    void onConnectFailed(OREBaseDeviceModel device);
    //设备断开连接
    void onDisconnect(OREBaseDeviceModel device);
}
