package com.solvimex.bedding.smartbedwifi.model.BleManager;

import android.util.Log;

/**
 * Abstract with no abstract methods, so a subclass overrides onCharacterChanged only if it needs
 * it.
 */
public abstract class NotifyCallback {

    /**
     * Characteristic值改变
     * @param device
     * @param uuid
     * @param value
     */
    public void onCharacterChanged(LHBleDevice device, String uuid, byte[] value) {
        Log.e("32", "onCharacterChanged");
    }

}
