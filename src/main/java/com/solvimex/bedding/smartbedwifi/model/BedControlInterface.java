package com.solvimex.bedding.smartbedwifi.model;

//床基础操作接口
public interface BedControlInterface {

    /**
     * 驱动类型
     * HEADTILT： 头部倾斜
     * LUMBAR：腰
     * HIPS：臀部
     * UNION：联动
     */
    int MOTOR_TYPE_HEAD = 1;
    /**
     * Values 1 to 5 equal the FUNCTION_MOTOR_TYPE_ codes of BedProtocolInterface, but HIPS is 6
     * here and 22 there. Motor types must therefore be mapped, not passed straight to getData.
     */
    int MOTOR_TYPE_FOOT = 2;
    int MOTOR_TYPE_UNION = 3;
    int MOTOR_TYPE_HEADTILT = 4;
    int MOTOR_TYPE_LUMBAR = 5;
    int MOTOR_TYPE_HIPS = 6;

    /**
     * 激活相关，第一次使用APP必须激活配对
     * 使用activate激活配对
     */
    void activate();

    /**
     * 驱动开始运动
     * @param type 驱动类型
     */
    void motorUp(int type);

    /**
     * 驱动结束运动，如果是Up开头方法调用必须调用该方法，否则驱动一直运动
     */
    void motorStop();

    /**
     * 驱动反向运动
     * @param type 驱动类型
     */
    void motorDown(int type);

    /**
     * 记忆位置类型
     * FLAT: 平躺
     * ANTI：防鼾
     * LOUNGE：躺读
     * TV：看电视
     * ZG：零重力
     * MEMORY1：自定义1
     */
    int MEMORY_TYPE_FLAT = 1;
    /**
     * These are not the FUNCTION_MEMORY_TYPE_ codes: FLAT is 1 here and 7 there. Their order also
     * differs from the list above, so map each value by name before building a command.
     */
    int MEMORY_TYPE_ANTI = 2;
    int MEMORY_TYPE_LOUNGE = 3;
    int MEMORY_TYPE_MEMORY1 = 4;
    int MEMORY_TYPE_ZG = 5;
    int MEMORY_TYPE_TV = 6;
    int MEMORY_TYPE_MEMORY2 = 7;

    /**
     * 保存记忆位置，该方法保存是床对应的位置
     * 调用saveMemory必须确定床已经调整到指定位置
     * @param type 记忆位置类型
     */
    void saveMemory(int type);

    /**
     * 记忆位置回归
     * @param type 记忆位置类型
     */
    void callMemory(int type);

    /**
     * 打开灯光
     */
    void turnOnLight();

    /**
     * 关闭灯光
     */
    void turnOffLight();

    /**
     * 打开按摩
     * 连续调节按摩等级、时间、频率,然后调用该方法，开始按摩
     */
    void turnOnMassage();

    /**
     * 关闭按摩
     */
    void turnOffMassage();

    /**
     * 询问按摩寄存器
     * 在 turnOnMassage方法调用，监听到设备状态在on状态下调用该方法，
     * 在 turnOffMassage方法调用，监听到设备状态在off状态下调用该方法，
     */
    void queryMassageStatus();

    /**
     * 询问床行程寄存器
     */
    void queryAlarmStatus();

    /**
     * 开 闹钟
     * @param paras 闹钟开关时间
     */
    void turnOnAlarm(byte[] paras);

    /**
     * 关 闹钟
     * @param paras 闹钟开关时间
     */
    void turnOffAlarm(byte[] paras);

    //同设备通讯相关
    boolean isAvailable();

    //调用setOperateCallback设定操作的回调
    void setOperateCallback(DeviceOperateCallback callback);

    //调用setStatusCallback设定设备状态的回调
    void setStatusCallback(DeviceStatusCallback callback);

    //在页面onDestroy的地方调用，防止内存泄露
    void disconnect();

    //扫描设备，获取并连接设备
    void setDeviceScanCallback(DeviceScanCallback callback);

    //设备连接通知
    void setDeviceConnectCallback(DeviceConnectCallback callback);

    //按摩等级请求从1到3，调用 turnOnMassage才会发送
    int MASSAGE_INTENSITY_0 =0;
    int MASSAGE_INTENSITY_1 =1;
    int MASSAGE_INTENSITY_2 =2;
    int MASSAGE_INTENSITY_3 =3;
    void setMassageIntensity(int intensity);

    //按摩时间从1到3，调用 turnOnMassage才会发送
    int MASSAGE_TIME_10 =1;
    /**
     * The MASSAGE_TIME_ names end in 10, 20 and 30, but the values are levels 1 to 3. Send the
     * value, not the number in the name.
     */
    int MASSAGE_TIME_20 =2;
    int MASSAGE_TIME_30 =3;
    void setMassageTime(int time);

    //按摩模式从 MASSAGE_MODE_0到MASSAGE_MODE_3，调用 turnOnMassage才会发送
    int MASSAGE_MODE_0 =0;
    /**
     * MASSAGE_MODE_ and MASSAGE_INTENSITY_ start at 0, while MASSAGE_TIME_ and MASSAGE_TYPE_ start
     * at 1. Keep this in mind when checking ranges.
     */
    int MASSAGE_MODE_1 =1;
    int MASSAGE_MODE_2 =2;
    int MASSAGE_MODE_3 =3;
    void setMassageMode(int mode);

    //按摩类型从1到3
    int MASSAGE_TYPE_HEAD =1;
    int MASSAGE_TYPE_FOOT =2;
    int MASSAGE_TYPE_UNION =3;
    void setMassageHeadIntensity(int intensity);
    void setMassageFootIntensity(int intensity);
    //设置按摩时间调节增加
    void massageTimeIncrease();
    //设置按摩时间调节减小
    void massageTimeDecrease();
    //设置按摩等级调节增加
    void massageIntensityIncrease();
    //设置按摩等级调节减小
    void massageIntensityDecrease();
    //设置按摩类型按摩头调节增加
    void massageHeadIntensityIncrease();
    //设置按摩类型按摩头调节减小
    void massageHeadIntensityDecrease();
    //设置按摩类型按摩脚调节增加
    void massageFootIntensityIncrease();
    //设置按摩类型按摩脚调节减小
    void massageFootIntensityDecrease();
    //设置按摩模式调节增加
    void massageModeIncrease();
    //设置按摩模式调节减小
    void massageModeDecrease();
}
