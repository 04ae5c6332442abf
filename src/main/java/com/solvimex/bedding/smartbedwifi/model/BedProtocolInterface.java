package com.solvimex.bedding.smartbedwifi.model;

/**
 * 床指令接口协议
 */
public interface BedProtocolInterface {

    /**
     * getData turns one function code and one subfunction code into a frame. FUNCTION_ codes
     * choose the feature and SUBFUNCTION_ codes choose the action.
     */
    int SUBFUNCTION_NONE = 0;
    //上 下 用于驱动
    int SUBFUNCTION_UP = 1;
    int SUBFUNCTION_DOWN = 2;

    //设备控制 开 关 用于 按摩 闹钟
    int SUBFUNCTION_ON = 3;
    int SUBFUNCTION_OFF = 4;
    //按摩关闭必须先查状态
    int SUBFUNCTION_QUERY = 5;

    int SUBFUNCTION_CALL = 6;
    int SUBFUNCTION_SAVE = 7;

    //强度调节 增 减 用于 按摩强度
    int SUBFUNCTION_INCREASE = 8;
    int SUBFUNCTION_DECREASE = 9;

    /**
     * LEVEL1 to LEVEL3 set an absolute massage level of 1 to 3, instead of stepping it like
     * INCREASE and DECREASE.
     */
    int SUBFUNCTION_LEVEL1 = 10;
    int SUBFUNCTION_LEVEL2 = 11;
    int SUBFUNCTION_LEVEL3 = 12;

    //***************上下 控制 必须配套使用***************
    int FUNCTION_MASSAGE_HEAD = 15;
    int FUNCTION_MASSAGE_FOOT = 16;
    int FUNCTION_MASSAGE = 18;
    //调整时间
    int FUNCTION_MASSAGE_TIME = 19;
    //调整强度
    int FUNCTION_MASSAGE_ALL = 20;

    //调节模式
    int FUNCTION_MASSAGE_WAVE = 17;

    //头 足 联动 设置
    int FUNCTION_MOTOR_TYPE_HEAD = 1;
    int FUNCTION_MOTOR_TYPE_FOOT = 2;
    int FUNCTION_MOTOR_TYPE_UNION = 3;
    int FUNCTION_MOTOR_TYPE_HEADTILT = 4;

    //控制腰臀
    int FUNCTION_MOTOR_TYPE_LUMBAR = 5;
    /**
     * FUNCTION_ codes are switch cases in getData, so each must stay distinct. Hips and memory 2
     * take 22 and 23 because 1 to 21 are already used.
     */
    int FUNCTION_MOTOR_TYPE_HIPS =22;

    //整床归零
    int FUNCTION_MOTOR_TYPE_ALL = 6;

    //记忆坐标类型
    // 平躺 0G 躺看电视 躺读 打呼噜 记忆坐标1 及 记忆坐标2
    int FUNCTION_MEMORY_TYPE_FLAT = 7;
    int FUNCTION_MEMORY_TYPE_ANTI = 8;
    int FUNCTION_MEMORY_TYPE_LOUNGE = 9;

    int FUNCTION_MEMORY_TYPE_MEMORY1 = 10;
    int FUNCTION_MEMORY_TYPE_ZG = 11;
    int FUNCTION_MEMORY_TYPE_TV = 12;
    int FUNCTION_MEMORY_TYPE_MEMORY2 = 23;

    //闹钟
    int FUNCTION_ALARM =13;
    //灯控制
    int FUNCTION_LIGHT = 14;
    //同步设备时间
    int FUNCTION_SET_RTC = 21;
    //获取数据
    byte[] getData(int function,int subFunction,byte[] data);
}
