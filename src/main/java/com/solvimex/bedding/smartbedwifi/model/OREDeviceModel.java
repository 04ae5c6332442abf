/*
 * Holds the state of one wifi bed device: network identity, online flag, tags, light, massage and
 * alarm settings. The first character of the inherited device_id decides the device type, with "6"
 * giving DEVICE_TYPE_WIFI_CB and anything else DEVICE_TYPE_WIFI_ECHO. The same split changes how
 * getMotorNumber and isMassageOn get their results. Setters store values without range checks.
 */
package com.solvimex.bedding.smartbedwifi.model;

/*
 * 定义wifi设备模型
 */

public class OREDeviceModel extends OREBaseDeviceModel {
    // 设备标识
    protected String ip;
    protected String tags;
    protected String mac;
    protected String wifi;
    protected String bssid = "123";
    protected String is_online;
    protected String dev_type;
    // 灯光状态
    protected boolean lightOn;

    // 按摩状态
    protected boolean massageOn = false;

    // 闹钟相关
    protected boolean alarmOn;
    protected int alarmHour;
    protected int alarmMin;
    protected int alarmRepeat;
    protected int alarmType;

    // 按摩控制相关
    protected int headIntensity;
    protected int footIntensity;
    protected int massageWave;
    protected int massageTime;

    // get the device type accord the device id when return the device type.
    public DeviceType getDeviceType() {

        // The type is recomputed from device_id and stored again on every call. device_id must be
        // non-empty, since substring(0,1) on "" throws StringIndexOutOfBoundsException.
        if (device_id.substring(0,1).equals("6")) {
            deviceType = DeviceType.DEVICE_TYPE_WIFI_CB;
        } else {
            deviceType = DeviceType.DEVICE_TYPE_WIFI_ECHO;
        }

        return deviceType;
    }

    public OREDeviceModel(String deviceId) {

        super(deviceId);

        // 根据设备id来区分上层设备类型
        if (device_id.substring(0,1).equals("6")) {
            deviceType = DeviceType.DEVICE_TYPE_WIFI_CB;
        } else {
            deviceType = DeviceType.DEVICE_TYPE_WIFI_ECHO;
        }
    }

    // 设备是否在线
    public boolean isOnline() {
        // Only the exact string "1" counts as online, so null, "0" or any other value gives false.
        return is_online == null ? false : is_online.equals("1");
    }

    // 设置设备名称
    public void setName(String theName) {
        this.device_name = theName;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getMac() {
        return mac;
    }

    public String getBssid() {
        return bssid;
    }

    public String getIp() {
        return ip;
    }

    public String getWifi() {
        return wifi;
    }

    public int getMotorNumber() {

        if (device_id.substring(0,1).equals("6")) {


            // For "6" ids the count comes from tags: "20", "30" and "40" give 2, 3 and 4, and any
            // other tag gives 2. tags must be non-null here, since a switch on a null String
            // throws NullPointerException.
            switch (tags) {
                case "20":
                    return 2;
                case "30":
                    return 3;
                case "40":
                    return 4;
                default:
                    return 2;
            }
        } else {

            // 设备id的第二位为电机数量
            try {
                // Example: id "A3..." parses "3" and returns 3, while a non-digit second character
                // such as "x" falls into the catch and gives 2. The id needs at least two
                // characters, because a shorter one throws StringIndexOutOfBoundsException, which
                // is not caught.
                return Integer.parseInt(device_id.substring(1,2));
            } catch (NumberFormatException e) {
                return 2;
            }
        }
    }

    public String getTags() {
        return tags;
    }

    public boolean isEqual(OREDeviceModel otherModel) {
        // Matching is by id alone: the other model's getId() is compared with this device_id, and
        // null gives false.
        return otherModel != null && otherModel.getId().equals(device_id);
    }

    // 是否打开灯光
    public boolean isLightOn() {
        return lightOn;
    }

    public void setLightOn(boolean on) {
        lightOn = on;
    }


    // 头部按摩强度
    public int getHeadIntensity() {
        return headIntensity;
    }

    public void setHeadIntensity(int headIntensity) {
        this.headIntensity = headIntensity;
    }

    // 设置脉冲
    public void setMassageWave(int wave) {
        this.massageWave = wave;
    }

    public int getMassageWave() {
        return this.massageWave;
    }

    // 按摩时间
    public int getMassageTime() {
        return massageTime;
    }

    public void setMassageTime(int massageTime) {
        this.massageTime = massageTime;
    }

    // 设置脚部按摩强度
    public void setFootIntensity(int footIntensity) {
        this.footIntensity = footIntensity;
    }

    public int getFootIntensity() {
        return footIntensity;
    }

    // 是否打开按摩
    public boolean isMassageOn() {
        // For CB devices massage counts as on whenever head intensity, foot intensity or massage
        // time is non-zero, and the massageOn flag is ignored. For example, head 0, foot 2 and
        // time 0 gives true. Other devices report the flag set by setMassageOn.
        if (getDeviceType() == DeviceType.DEVICE_TYPE_WIFI_CB) {
            return !(headIntensity == 0 && footIntensity == 0 && massageTime == 0);
        }
        return this.massageOn;
    }

    public void setMassageOn(boolean on) {
        this.massageOn = on;
    }

    // 设置是否打开闹铃
    public void setAlarmOn(boolean on) {
        alarmOn = on;
    }

    // 是否打开闹铃
    public boolean isAlarmOn() {
        return alarmOn;
    }

    // 设置闹铃的小时
    public void setAlarmHour(int hour) {
        alarmHour = hour;
    }

    // 获取闹铃的小时
    public int getAlarmHour() {
        return alarmHour;
    }

    // 设置闹铃的分钟
    public void setAlarmMin(int min) {
        alarmMin = min;
    }

    // 获取闹铃的分钟
    public int getAlarmMin() {
        return alarmMin;
    }

    // 设置闹铃的唤醒类型
    public void setAlarmType(int type) {
        alarmType = type;
    }

    // 获取闹铃的唤醒类型
    public int getAlarmType() {
        return alarmType;
    }

    // 设置闹铃重复类型
    public void setAlarmRepeat(int repeat) {
        alarmRepeat = repeat;
    }

    // 获取闹铃重复类型
    public int getAlarmRepeat() {
        return alarmRepeat;
    }
}
