/*
 * Base for device managers: it stores the connect, operate, status and scan callbacks and the
 * active BedProtocolInterface for subclasses to use. It gives the motor, memory, massage, alarm,
 * light and activate commands empty defaults, so a subclass overrides only what its device
 * supports. Subclasses must supply getSelectedDevice. setProtocol chooses the protocol by class
 * name at run time, and byte2hex turns bytes into lowercase hex text.
 */
package com.solvimex.bedding.smartbedwifi.model;

public abstract class OREBaseDeviceManager implements BedControlInterface {


    protected DeviceConnectCallback mDeviceConnectCallback;
    protected DeviceOperateCallback operateCallback;
    protected DeviceStatusCallback statusCallback;
    protected BedProtocolInterface mProtocol;
    protected DeviceScanCallback mDeviceScanCallback;
    protected boolean disconnectBySelf = false;

    @Override
    public void setDeviceConnectCallback(DeviceConnectCallback mDeviceConnectCallback) {
        this.mDeviceConnectCallback = mDeviceConnectCallback;
    }
    @Override
    public void setOperateCallback(DeviceOperateCallback operateCallback) {
        this.operateCallback = operateCallback;
    }
    @Override
    public void setStatusCallback(DeviceStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }
    @Override
    public void setDeviceScanCallback(DeviceScanCallback mDeviceScanCallback){
        this.mDeviceScanCallback=mDeviceScanCallback;
    }

    public abstract OREBaseDeviceModel getSelectedDevice();


    /**
     * Until a subclass overrides them, these defaults do nothing and isAvailable reports false.
     */
    @Override
    public void disconnect(){

    }

    @Override
    public boolean isAvailable(){
        return false;
    }
    @Override
    public void motorStop(){

    }
    @Override
    public void motorUp(int type){

    }
    @Override
    public void motorDown(int type){

    }
    @Override
    public void turnOffAlarm(byte[] content) {

    }
    @Override
    public void turnOnAlarm(byte[] content) {

    }
    @Override
    public void turnOnMassage() {

    }
    @Override
    public void turnOffMassage(){

    }
    @Override
    public void queryAlarmStatus(){

    }
    @Override
    public void queryMassageStatus(){

    }

    @Override
    public void callMemory(int type) {

    }
    @Override
    public void saveMemory(int type) {

    }
    @Override
    public void massageModeIncrease() {

    }
    @Override
    public void massageModeDecrease() {

    }
    @Override
    public void massageIntensityIncrease() {

    }
    @Override
    public void massageIntensityDecrease() {

    }
    @Override
    public void setMassageTime(int time) {

    }
    @Override
    public void setMassageMode(int mode) {

    }
    @Override
    public void setMassageIntensity(int intensity) {

    }
    @Override
    public void turnOnLight() {

    }
    @Override
    public void turnOffLight() {

    }

    @Override
    public void activate(){}

    /**
     * Loads the class named protocolName from this package and creates it through its no-argument
     * constructor, e.g. "OREBedBleProtocol" gives a new OREBedBleProtocol. Any failure, such as an
     * unknown name or a class that is not a BedProtocolInterface, is printed and leaves mProtocol
     * at its previous value.
     */
    public void setProtocol(String protocolName){
        //按类名动态创建协议对象
        try {
            mProtocol = (BedProtocolInterface) Class.forName("com.solvimex.bedding.smartbedwifi.model." + protocolName).newInstance();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, with a leading zero
     * where needed, e.g. {0x0A, (byte)0xFF} gives "0aff"; an empty array gives an empty string,
     * and a null array throws NullPointerException at bytes.length.
     */
    public static String byte2hex(byte[] bytes) {
        String strHex = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < bytes.length; n++) {
            strHex = Integer.toHexString(bytes[n] & 0xFF);
            sb.append((strHex.length() == 1) ? "0" + strHex : strHex); // 每个字节由两个字符表示，位数不够，高位补0
        }
        return sb.toString().trim();
    }
}
