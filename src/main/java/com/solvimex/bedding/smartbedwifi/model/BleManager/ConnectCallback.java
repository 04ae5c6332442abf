/*
 * Connection event hooks that the connector posts to the main thread; the defaults only log, so
 * subclasses override the events they need.
 */
package com.solvimex.bedding.smartbedwifi.model.BleManager;

import android.util.Log;

public abstract class ConnectCallback {

    public void onConnectSuccessed(LHBleDevice device) {
        Log.e("32","onConnectSuccessed");
    }

    public void onConnectFailed(LHBleDevice device) {
        Log.e("32","onConnectFailed");
    }

    public void onDisconnect(LHBleDevice device) {
        Log.e("32","onDisconnect");
    }


}
