/*
 * Message codes for the manager's background handler; scan timeout stops scanning.
 */
package com.solvimex.bedding.smartbedwifi.model.BleManager;

public class BleMsg {

    public final static int MSG_SCAN_TIMEOUT = 0x001;
    public final static int MSG_CONNECT_TIMEOUT = 0x002;

}
