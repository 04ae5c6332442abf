/*
 * Turns a function type and mode from BedProtocolInterface into the byte frame sent to the bed.
 * getData routes motor, memory position, light and massage commands through getNormal, which packs
 * a 32-bit command bit mask plus one parameter byte into a 9-byte frame. Clock set and clear,
 * alarm query and time sync use their own fixed-length frames. Every builder fills all bytes but
 * the last and then calls caculeCheckSum, which reads every preceding byte, so the checksum is
 * always written last. The class keeps no state.
 */
package com.solvimex.bedding.smartbedwifi.model;

import java.util.Calendar;
import java.util.Date;

/**
 * 描述：返回各命令需要的字节数据
 */
public class SinoProtocol implements BedProtocolInterface
{
    /**
     * A zero mask packs all four command bytes as zero, and several massage branches in getData
     * produce this same frame when their mode matches no case.
     */
    private static final int STOP_DRIVER = 0x00000000;//停止

    private static final int HEAD_OUT = 0x00000001;//背部伸出
    private static final int HEAD_IN = 0x00000002;//背部收缩
    private static final int FOOT_OUT = 0x00000004;//腿部伸出
    private static final int FOOT_IN = 0x00000008;//腿部收缩
    /**
     * Combined moves are bitwise ORs of single flags: UNION_OUT 0x5 is HEAD_OUT 0x1 | FOOT_OUT
     * 0x4, and UNION_IN 0xA is HEAD_IN 0x2 | FOOT_IN 0x8.
     */
    private static final int UNION_OUT = 0x00000005;//联动伸出
    private static final int UNION_IN = 0x0000000A;//联动收缩
    private static final int WAIST_OUT = 0x00000040;//腰部伸出
    private static final int WAIST_IN = 0x00000080;//腰部收缩
    private static final int HEAD_PUSH_OUT = 0x00000010;//推杆电机背部伸出
    private static final int HEAD_INDENT = 0x00000020;//背部靠背电机下降
    private static final int EXT_MEMORY1 = 0x00002000;
    private static final int EXT_MEMORY2 = 0x00004000;
    private static final int STRECH_MOVE = 0x00040000;//伸展运动开关
    private static final int ZEROG = 0x00001000;//零重力位置
    private static final int MEMORY2 = 0x00002000;//睡眠2
    private static final int MEMORY3 = 0x00004000;//睡眠3
    private static final int MEMORY4 = 0x00008000;//睡眠4
    private static final int MEMORY5 = 0x00010000;//睡眠5
    private static final int FLAT = 0x08000000;//床头床尾回到水平
    private static final int MASSAGE_ALL = 0x00000100;//开启全部按摩，包含默认模式
    private static final int MASSAGE_TIMER = 0x00000200;//定时按摩
    private static final int MASSAGE_WAIST = 0x00400000;//腰部按摩
    private static final int MASSAGE_FEET = 0x00000400;//全身加腿部按摩
    private static final int MASSAGE_HEAD = 0x00000800;//全身加腰部按摩
    private static final int LIGHT_SWITCH = 0x00020000;//上灯键

    private static final int MASSAGE_ON_OFF = 0x04000000;

    /**
     * 0xC00 is MASSAGE_FEET 0x400 and MASSAGE_HEAD 0x800 set together.
     */
    private static final int MASSAGE_INTENSITY = 0x00000C00;
    private static final int INTENSITY_ONE = 0x00080000;
    private static final int INTENSITY_TWO = 0x00100000;
    private static final int INTENSITY_THREE = 0x00200000;
    /**
     * 0x01800000 is MASSAGE_HEAD_MINUS 0x00800000 and MASSAGE_FEET_MINUS 0x01000000 set together.
     */
    private static final int MASSAGE_INTENSITY_MINUS = 0x01800000;

    private static final int MASSAGE_WAVE = 0x10000000;

    private static final int MASSAGE_HEAD_MINUS = 0x00800000;
    private static final int MASSAGE_FEET_MINUS = 0x01000000;
    private static final int MASSAGE_WAIST_MINUS = 0x10000000;
    private static final int MASSAGE_WAVE_MINUS = 0x04000000;


    private static final int MASSAGE_STOPALL = 0x02000000;//全身按摩停止


    /*
     * type :命令类型
     * mode:命令参数，调节类命令中1为伸出，其它为收缩
     */
    @Override
    public byte[] getData(int type, int mode , byte[] data)
    {

        // Starts empty, so a type matched by no case returns a zero-length array rather than null.
        byte[] sendbytes = new byte[0];
        switch (type)
        {

            case FUNCTION_SET_RTC:
                sendbytes= getCurrentTimeData();
                break;
            //头部调节
            case FUNCTION_MOTOR_TYPE_HEAD:
                // Example: SUBFUNCTION_UP gives HEAD_OUT, so frame bytes 3 to 6 are 01 00 00 00
                // and byte 7 is 0.
                sendbytes = getNormal( mode == SUBFUNCTION_UP ? HEAD_OUT :HEAD_IN,0);
                break;
            //脚部调节
            case FUNCTION_MOTOR_TYPE_FOOT:
                sendbytes = getNormal( mode == SUBFUNCTION_UP ? FOOT_OUT :FOOT_IN,0);
                break;
            //理疗调节
            case FUNCTION_MOTOR_TYPE_UNION:
                sendbytes = getNormal( mode == SUBFUNCTION_UP ? UNION_OUT :UNION_IN,0);
                break;
            //仰卧(头，脚回到水平)
            case FUNCTION_MOTOR_TYPE_HEADTILT:
                sendbytes = getNormal( mode == SUBFUNCTION_UP? HEAD_PUSH_OUT :HEAD_INDENT,0);
                break;
            //坐立(腰部调节)
            case FUNCTION_MOTOR_TYPE_LUMBAR:
                sendbytes = getNormal( mode == SUBFUNCTION_UP ?WAIST_OUT:WAIST_IN,0);
                break;
            //停止
            case FUNCTION_MOTOR_TYPE_ALL:
                // Sends the all-zero mask whatever the mode.
                sendbytes = getNormal(STOP_DRIVER,0);
                break;
            //回到水平
            case FUNCTION_MEMORY_TYPE_FLAT:
                // FLAT 0x08000000 lands in frame byte 6 as 0x08, with the other command bytes 0.
                sendbytes = getNormal(FLAT,0);
                break;
            //趴卧(聊天)
            case FUNCTION_MEMORY_TYPE_LOUNGE:
                sendbytes = getNormal( MEMORY2,0);
                break;
            // 综合理疗(memory4)
            case FUNCTION_MEMORY_TYPE_ANTI:
                sendbytes = getNormal( MEMORY4,0);
                break;
            //伸展运动(memory5)
            case FUNCTION_MEMORY_TYPE_MEMORY1:
                // Sends the MEMORY5 bit 0x00010000, which packs into byte 5 as 0x01.
                sendbytes = getNormal( MEMORY5,0);
                break;

//            腰椎保护
            case FUNCTION_MEMORY_TYPE_ZG:
                sendbytes = getNormal( ZEROG,0);
                break;
            //智能调节(memory3)
            case FUNCTION_MEMORY_TYPE_TV:
                sendbytes = getNormal( MEMORY3,0);
                break;


//            设置闹钟
            case FUNCTION_ALARM:
                // 3 闹钟设置 4 清除闹钟 其它 查询
                if (mode == SUBFUNCTION_ON) {
                    // data must hold at least 4 bytes: hour, minute, week, type.
                    sendbytes = getClockData(data[0], data[1], data[2], data[3]);
                } else if (mode == SUBFUNCTION_OFF) {
                    // Clearing sends the same 16-byte clock frame with hour, minute, week and type
                    // all zero.
                    sendbytes = getClockData(0, 0, 0, 0);
                } else {
                    // Any mode other than SUBFUNCTION_ON and SUBFUNCTION_OFF queries the alarm,
                    // and data is not read.
                    sendbytes = getQueryAlarmData();
                }
                break;
//            灯键
            case FUNCTION_LIGHT:
                // The same light bit is sent for every mode, so the frame carries no on or off
                // state.
                sendbytes = getNormal(LIGHT_SWITCH ,0);
                break;
            //按摩强度
            case FUNCTION_MASSAGE_ALL:
                // Starts at 0, so a mode outside the five cases sends an all-zero command, byte
                // for byte the stop frame.
                int intensityCommand = 0;
                switch (mode) {
                    case SUBFUNCTION_INCREASE:
                        // Packed by getNormal as byte 4 = 0x0C, with the other command bytes 0.
                        intensityCommand = MASSAGE_INTENSITY;
                        break;
                    case SUBFUNCTION_DECREASE:
                        // Packed as byte 5 = 0x80 and byte 6 = 0x01.
                        intensityCommand = MASSAGE_INTENSITY_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        // The level codes are shared with the head and foot cases, so a level
                        // frame from any of the three is identical.
                        intensityCommand = INTENSITY_ONE;
                        break;
                    case SUBFUNCTION_LEVEL2:
                        intensityCommand = INTENSITY_TWO;
                        break;
                    case SUBFUNCTION_LEVEL3:
                        intensityCommand = INTENSITY_THREE;
                        break;
                }
                sendbytes = getNormal(intensityCommand,0);
                break;
            //按摩脉冲，档位放在第二个数据字节
            case FUNCTION_MASSAGE_WAVE:
                // Increase and the three levels all keep MASSAGE_WAVE and differ only in frame
                // byte 7. For example, SUBFUNCTION_LEVEL2 gives byte 6 = 0x10 and byte 7 = 0x80.
                int waveCommand = MASSAGE_WAVE;
                int waveLevel = 0;
                switch (mode) {
                    case SUBFUNCTION_INCREASE:
                        break;
                    case SUBFUNCTION_DECREASE:
                        waveCommand = MASSAGE_WAVE_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        waveLevel = 0x40;
                        break;
                    case SUBFUNCTION_LEVEL2:
                        waveLevel = 0x80;
                        break;
                    case SUBFUNCTION_LEVEL3:
                        waveLevel = 0xC0;
                        break;
                    default:
                        // An unmatched mode clears the command and leaves the level 0, so all data
                        // bytes are zero.
                        waveCommand = 0;
                        break;
                }
                sendbytes = getNormal(waveCommand,waveLevel);
                break;
            //定时按摩，档位放在第二个数据字节
            case FUNCTION_MASSAGE_TIME:
                int timerCommand = MASSAGE_TIMER;
                // Defaults to 0x80 because SUBFUNCTION_LEVEL2 keeps this value without setting it,
                // while LEVEL1 and LEVEL3 override it with 0x40 and 0xC0.
                int timerLevel = 0x80;
                switch (mode) {
                    case SUBFUNCTION_LEVEL1:
                        timerLevel = 0x40;
                        break;
                    case SUBFUNCTION_LEVEL2:
                        break;
                    case SUBFUNCTION_LEVEL3:
                        timerLevel = 0xC0;
                        break;
                    default:
                        // Any other mode, increase and decrease included, zeroes both the command
                        // and the level byte.
                        timerCommand = 0;
                        timerLevel = 0;
                        break;
                }
                sendbytes = getNormal(timerCommand, timerLevel);
                break;
            //全部按摩
            case FUNCTION_MASSAGE:
                // SUBFUNCTION_QUERY sends the raw mask 3 in byte 3. Every other mode sends
                // MASSAGE_ALL 0x100, packed as byte 4 = 0x01.
                sendbytes = getNormal(mode == SUBFUNCTION_QUERY ? 3 : MASSAGE_ALL, 0);
                break;
            //头部按摩
            case FUNCTION_MASSAGE_HEAD:
                int headCommand = 0;
                switch (mode) {
                    case SUBFUNCTION_INCREASE:
                        // Increase and decrease use head-specific bits, while the levels use the
                        // shared INTENSITY codes.
                        headCommand = MASSAGE_HEAD;
                        break;
                    case SUBFUNCTION_DECREASE:
                        headCommand = MASSAGE_HEAD_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        headCommand = INTENSITY_ONE;
                        break;
                    case SUBFUNCTION_LEVEL2:
                        headCommand = INTENSITY_TWO;
                        break;
                    case SUBFUNCTION_LEVEL3:
                        headCommand = INTENSITY_THREE;
                        break;
                }
                sendbytes = getNormal(headCommand,0);
                break;
            //脚部按摩
            case FUNCTION_MASSAGE_FOOT:
                int feetCommand = 0;
                switch (mode) {
                    case SUBFUNCTION_INCREASE:
                        // Same pattern as the head case, with MASSAGE_FEET 0x400 and
                        // MASSAGE_FEET_MINUS 0x01000000 for increase and decrease.
                        feetCommand = MASSAGE_FEET;
                        break;
                    case SUBFUNCTION_DECREASE:
                        feetCommand = MASSAGE_FEET_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        feetCommand = INTENSITY_ONE;
                        break;
                    case SUBFUNCTION_LEVEL2:
                        feetCommand = INTENSITY_TWO;
                        break;
                    case SUBFUNCTION_LEVEL3:
                        feetCommand = INTENSITY_THREE;
                        break;
                }
                sendbytes = getNormal(feetCommand,0);
                break;
        }

        return sendbytes;
    }

    //同步当前时间
    private byte[] getCurrentTimeData() {
        // Ten bytes: three header bytes, six time fields in bytes 3 to 8, and the checksum in byte
        // 9.
        byte[] tempbytes = new byte[10];
        tempbytes[0] = (byte) 0xE7; // 发送
        tempbytes[1] = (byte) 0x80;
        tempbytes[2] = (byte) 0x1;

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // The year is sent as an offset from 1900 and the month zero-based as Calendar returns it,
        // so January is 0; the + 0 terms leave values unchanged. Each value keeps only its low 8
        // bits.
        tempbytes[3] = (byte) (year - 1900);
        tempbytes[4] = (byte) (month + 0);
        tempbytes[5] = (byte) (day + 0);
        tempbytes[6] = (byte) (hour + 0);
        tempbytes[7] = (byte)(min + 0);
        tempbytes[8] = (byte)(second + 0);
        tempbytes[9] = caculeCheckSum(tempbytes);
        return tempbytes;
    }

    private byte[] getQueryAlarmData() {
        byte[] tempbytes = new byte[5];
        tempbytes[0] = (byte) 0xE2; // 发送
        tempbytes[1] = (byte) 0x80;
        tempbytes[2] = (byte) 0x3;
        tempbytes[3] = (byte) 0x00;
        // Worked checksum: 0xE2 + 0x80 + 0x03 + 0x00 = 0x165, whose low byte 0x65 inverted gives
        // 0x9A.
        tempbytes[4] = caculeCheckSum(tempbytes);
        return tempbytes;
    }

    //组合普通协议
    private byte[] getNormal(int data,int data2)
    {
        // Layout: three fixed header bytes, the 32-bit command lowest byte first in bytes 3 to 6,
        // the parameter in byte 7 and the checksum in byte 8. For example, STRECH_MOVE 0x00040000
        // gives bytes 3 to 6 as 00 00 04 00.
        byte[] tempbytes = new byte[9];
        tempbytes[0] = (byte) 0xE6; // 发送
        tempbytes[1] = (byte) 0xFE;
        tempbytes[2] = (byte) 0x16;
        tempbytes[3] = (byte) ((data >> 0)&0xff);
        tempbytes[4] = (byte) ((data >> 8)&0xff);
        tempbytes[5] = (byte) ((data >> 16)&0xff);
        tempbytes[6] = (byte) ((data >> 24)&0xff);
        // Only the low 8 bits of data2 are kept, so it is meant to be 0 to 0xFF; the wave and
        // timer levels 0x40, 0x80 and 0xC0 fit.
        tempbytes[7] = (byte)(data2);
        tempbytes[8] = caculeCheckSum(tempbytes);
        return tempbytes;
    }

    //    设置闹铃
    // iHour 时 iMinute 分 iWeek 星期 iType 闹铃类型
    private byte[] getClockData(int iHour, int iMinute, int iWeek, int iType) {
        // Sixteen bytes: header in 0 to 2, hour, minute, week and type in 3 to 6, zeros in 7 to
        // 14, and the checksum in 15. Each argument keeps only its low 8 bits.
        byte[] data = new byte[16];
        data[0] = (byte)0xED;
        data[1] = (byte)0x80;
        data[2] = (byte)0x3;

        data[3] = (byte)iHour;
        data[4] = (byte)iMinute;
        data[5] = (byte)iWeek;
        data[6] = (byte)iType;

        for (int i = 7;i <= 14; ++i) {
            data[i] = 0x00;
        }
        data[15] = caculeCheckSum(data);

        return data;
    }

    //计算校验位
    private byte  caculeCheckSum(byte[] byteData)
    {
        int dataSum = 0;
        // Sums every byte except the last, which is the checksum slot itself, so the array must
        // already be its final length. Java bytes are signed, so 0xE2 adds -30, but the 0xFF mask
        // below yields the same low byte as an unsigned sum.
        for (int i = 0; i < byteData.length - 1; i++) {
            dataSum += byteData[i];
        }
        // The result is the bitwise inverse of this low byte, so the low byte of the sum plus the
        // checksum is always 0xFF, as in 0x65 + 0x9A.
        dataSum = dataSum & 0x000000ff;

        //校验位为累加和取反
        return  (byte)(~(byte)dataSum);


    }

}
