/*
 * Serializable base for a device entry holding its id, name and DeviceType; the constructor sets
 * only the id, so subclasses fill in the name and type.
 */
package com.solvimex.bedding.smartbedwifi.model;

import java.io.Serializable;

public class OREBaseDeviceModel implements Serializable{

    protected static final long serialVersionUID = -7060210544602323481L;
    protected String device_id;//设备id
    protected String device_name;//设备名
    protected DeviceType deviceType;

    public enum DeviceType{
        DEVICE_TYPE_WIFI_CB,
        DEVICE_TYPE_WIFI_ECHO,
        DEVICE_TYPE_BLUETOOTH,
        DEVICE_TYPE_BLUETOOTH_CB,
        DEVICE_TYPE_BLUETOOTH_DACHENG
    }

    public OREBaseDeviceModel(String deviceid){
        assert (deviceid.length() > 0);
        this.device_id=deviceid;
    }

    public  DeviceType getDeviceType(){
        return deviceType;
    }

    public String getId(){
        return this.device_id;
    }

    public String getName(){
        return this.device_name;
    }

    /**
     * Matches only when both id and name are equal, comparing the other device's getters with this
     * one's fields; it does not override equals, so collections do not use it.
     */
    public boolean equal(OREBaseDeviceModel device){
        return device!=null&&device.getId().equals(device_id)&&device.getName().equals(device_name);
    }

}
