/*
 * Device entry for a Bluetooth bed: it wraps an LHBleDevice and caches the bed's last known state,
 * namely motor count, massage support, massage intensities, wave and timer, massage and light
 * on/off, the selected bed and the alarm settings. The constructor derives motor count and massage
 * support from the device id. The other values start at Java defaults, except bedSelection at 1,
 * and are written through the setters. Name and connection state are read live from the wrapped
 * LHBleDevice.
 */
package com.solvimex.bedding.smartbedwifi.model;

import android.util.Log;

import com.solvimex.bedding.smartbedwifi.model.BleManager.LHBleDevice;

public class OREBleModel extends OREBaseDeviceModel {
    protected boolean haveMassage;
    protected int footIntensity;
    protected int headIntensity;
    protected int massageWave;
    protected int massageTime;
    protected boolean massageOn;
    protected boolean lightOn;
    private LHBleDevice mBleDevice;
    private int motorNumber = 0;
    private int bedSelection = 1;

    protected boolean alarmOn; //闹钟开关
    protected int alarmHour;   //闹钟时间(时)
    protected int alarmMin;    //闹钟时间(分)
    protected int alarmType;   //闹钟模式
    protected int alarmRepeat; //闹钟重复

    public OREBleModel(String deviceid, LHBleDevice mBleDevice,DeviceType deviceType){
        super(deviceid);
        this.device_name = mBleDevice.getName();
        this.mBleDevice=mBleDevice;
        Log.e("255","deviceid:"+deviceid);
        // Reads the id by position: the character at index 1 is the motor count, and the pair at
        // indexes 4 and 5 decides massage support, with "00" meaning none. E.g. id "B2xx00" gives
        // motorNumber 2 and haveMassage false, and "B3xx01" gives 3 and true. An id shorter than
        // six characters makes substring throw StringIndexOutOfBoundsException, which this try
        // does not catch.
        try {
            motorNumber = Integer.parseInt(deviceid.substring(1, 2));
            if (deviceid.substring(4, 6).equals("00")) {
                haveMassage = false;
            } else {
                haveMassage = true;
            }
        }catch (NumberFormatException e){
            haveMassage=true;
            motorNumber=2;
        }

        this.deviceType=deviceType;
    }

    public boolean isConnected(){
        Log.e("999","当前的状态"+mBleDevice.getConnectState());
        // 3 表示已连接
        return mBleDevice!=null&&mBleDevice.getConnectState()== LHBleDevice.LHBLEDEVICE_STATE_CONNECTED;
    }

    public LHBleDevice getBleDevice(){
        return mBleDevice;
    }

    /**
     * Returns the live name of the wrapped device, not the device_name copied in the constructor,
     * so a later rename shows here and in equal when this device is the one passed in.
     */
    @Override
    public String getName(){
        return mBleDevice.getName();
    }

    public int getMotorNumber(){
        return motorNumber;
    }

    public void setMotorNumber(int number){
        if(motorNumber!=number){
            motorNumber=number;
        }
    }

    public void setBedSelection(int selection){
        if(bedSelection!=selection){
            bedSelection=selection;
        }
    }

    public int getBedSelection(){
        return bedSelection;
    }

    public boolean isMassageOn() {
        return massageOn;
    }

    public void setMassageOn(boolean status){
        massageOn=status;
    }

    public boolean isLightOn(){
        return lightOn;
    }

    public void setLightOn(boolean status){
        lightOn=status;
    }

    public void setFootIntensity(int intensity){
        footIntensity=intensity;
    }

    public int getFootIntensity(){
        return footIntensity;
    }

    public void setHeadIntensity(int intensity){
        headIntensity=intensity;
    }

    public int getHeadIntensity(){
        return headIntensity;
    }

    public void setMassageWave(int wave){
        massageWave=wave;
    }

    public int getMassageWave(){
        return massageWave;
    }

    public void setMassageTime(int time){
        massageTime=time;
    }

    public int getMassageTime(){
        return massageTime;
    }

    public boolean isHaveMassage(){
        return haveMassage;
    }

    public void setAlarmOn(boolean status){
        alarmOn=status;
    }
    public boolean isAlarmOn(){
        return alarmOn;
    }
    public void setAlarmHour(int hour){
        alarmHour=hour;
    }
    public int getAlarmHour(){
        return alarmHour;
    }
    public void setAlarmMin(int min){
        alarmMin=min;
    }
    public int getAlarmMin(){
        return alarmMin;
    }
    public void setAlarmType(int type){
        alarmType=type;
    }
    public int getAlarmType(){
        return alarmType;
    }
    public void setAlarmRepeat(int repeat){
        alarmRepeat=repeat;
    }
    public int getAlarmRepeat(){
        return alarmRepeat;
    }
}
