/*
 * Encodes bed commands into byte frames. getData takes a function and sub-function code from
 * BedProtocolInterface and returns the frame for the bed currently selected in ConfigManager,
 * which it reads on every call. Most commands become a 7-byte frame carrying a 32-bit action code.
 * Massage levels, alarm settings and clock sync use frames of 5 and 9 bytes, and the two status
 * queries use a bare 2-byte frame. In every longer frame the first byte is the total length minus
 * two and the second is the frame type; an unknown function yields an empty array.
 */
package com.solvimex.bedding.smartbedwifi.model;

import java.util.Calendar;
import java.util.Date;

public class DachengProtocol implements BedProtocolInterface {
    //整床归零
    private static final int STOP_DRIVER = 0;//整床归零
    private static final int HEAD_OUT = 1; //头升
    private static final int HEAD_IN = 2;//头降
    private static final int FOOT_OUT =4;//腿升
    private static final int FOOT_IN =8;//腿降
    /**
     * 5 equals HEAD_OUT|FOOT_OUT (1|4) and 10 equals HEAD_IN|FOOT_IN (2|8), so a linked move sets
     * both single-motor bits in one frame.
     */
    private static final int UNION_OUT = 5;//联动起
    private static final int UNION_IN = 10;//联动落
    private static final int WAIST_OUT =64;//腰臀仰起
    private static final int WAIST_IN =128;//腰臀平躺
    private static final int HEAD_PUSH_OUT =16;//头推出
    private static final int HEAD_INDENT =32;//头缩回
    private static final int MEMORY2 =8192; //记忆坐标2
    private static final int EXT_MEMORY1=8192; //ext 记忆坐标1
    private static final int EXT_MEMORY2=16384; //ext 记忆坐标2
    private static final int MEMORY3 =16384; //记忆坐标3
    private static final int MEMORY4 =32768; //记忆坐标4
    private static final int MEMORY5 =65536; //记忆坐标5
    private static final int ZEROG =4096; //零重力
    private static final int FLAT =134217728; //全平躺
    private static final int LIGHT_SWITCH =131072;//灯光控制
    private static final int STRECH_MOVE =262144;//伸展模式
    private static final int MASSAGE_FEET=1024;//按摩足
    private static final int MASSAGE_FEET_MINUS =16777216;//按摩足减
    private static final int MASSAGE_HEAD =2048;//按摩头
    private static final int MASSAGE_HEAD_MINUS =8388608;//按摩头减
    private static final int MASSAGE_WAIST =4194304;//按摩腰
    private static final int MASSAGE_WAIST_MINUS =268435456;//按摩腰减
    private static final int MASSAGE_ALL =268435456;//按摩全部
    private static final int MASSAGE_ON_OFF =67108864;//开关按摩
    private static final int MASSAGE_TIMER =536870912;//计时
    private static final int MASSAGE_TIMER_MINUS =1048576;//计时减
    private static final int MASSAGE_WAVE =67108864;//按摩样式波浪
    private static final int MASSAGE_WAVE_MINUS =524288;//按摩样式波浪减
    private static final int MASSAGE_STOPALL =33554432;

    //服务器支持按摩强度1 2 3
    private static final int MASSAGE_INTENSITY =3072;//按摩强度 必须配套
    /**
     * 3072 is MASSAGE_FEET|MASSAGE_HEAD (1024+2048), and 25165824 is
     * MASSAGE_FEET_MINUS|MASSAGE_HEAD_MINUS (16777216+8388608), so an overall intensity step sets
     * the head and foot bits together.
     */
    private static final int MASSAGE_INTENSITY_MINUS = 25165824;//按摩强度 必须配套
    /**
     * The three direct levels are consecutive single bits: bit 19, bit 20 and bit 21.
     */
    private static final int INTENSITY_ONE =524288;//按摩强度 必须配套
    private static final int INTENSITY_TWO = 1048576;//按摩强度 必须配套
    private static final int INTENSITY_THREE =2097152;//按摩强度 必须配套
    @Override
    public byte[] getData(int function, int subFunction,byte[] data) {
        byte[] result = new byte[]{};
        // Read on each call so that a bed switch applies to the very next frame.
        int currentBed = ConfigManager.getInstance().getBedSelection();
        switch (function){
            //手动上升 手动下降 单管电机
            case FUNCTION_MOTOR_TYPE_HEAD://
                // Any sub-function other than SUBFUNCTION_UP, NONE included, selects the lowering
                // or retracting action; the same holds for every motor case here and for HIPS
                // further down.
                result = getNormal(subFunction == SUBFUNCTION_UP ? HEAD_OUT:HEAD_IN,currentBed);
                break;
            case FUNCTION_MOTOR_TYPE_FOOT:
                result = getNormal(subFunction == SUBFUNCTION_UP ? FOOT_OUT : FOOT_IN,currentBed);
                break;
            case FUNCTION_MOTOR_TYPE_UNION:
                result = getNormal(subFunction == SUBFUNCTION_UP ? UNION_OUT : UNION_IN,currentBed);
                break;
            case FUNCTION_MOTOR_TYPE_HEADTILT:
                result = getNormal(subFunction == SUBFUNCTION_UP ? HEAD_PUSH_OUT : HEAD_INDENT,currentBed);
                break;
            case FUNCTION_MOTOR_TYPE_LUMBAR:
                result = getNormal(subFunction == SUBFUNCTION_UP ? WAIST_OUT : WAIST_IN,currentBed);
                break;

            case FUNCTION_MOTOR_TYPE_ALL:
                // Resetting the whole bed sends the zero action, the same frame as STOP_DRIVER.
                result = getNormal(STOP_DRIVER,currentBed);
                break;
            case FUNCTION_MEMORY_TYPE_FLAT:
                result = getNormal(FLAT,currentBed);
                break;
            case FUNCTION_MEMORY_TYPE_LOUNGE:
                result = getNormal(EXT_MEMORY1,currentBed);
                break;
            case FUNCTION_MEMORY_TYPE_MEMORY1:
                result = getNormal(EXT_MEMORY1,currentBed);
                break;
            case FUNCTION_MEMORY_TYPE_ZG:
                result = getNormal(ZEROG,currentBed);
                break;
            case FUNCTION_MEMORY_TYPE_TV:
                result = getNormal(EXT_MEMORY2,currentBed);
                break;
            case FUNCTION_MEMORY_TYPE_ANTI:
                result = getNormal(MEMORY4,currentBed);
                break;
            case FUNCTION_ALARM:
                // ON needs data with at least four elements, read as hour, minute, second and wake
                // type. OFF sends an all-zero alarm whose enable byte is 0. Any other sub-function
                // asks for alarm status. Example: ON with {7, 30, 0, 20} gives hour 0x07, minute
                // 0x30, wake type 2 and enable 1.
                result = subFunction == SUBFUNCTION_ON ? getClockData(data[0],data[1],data[2],data[3])
                        :subFunction ==SUBFUNCTION_OFF ? getClockData(0,0,0,0) : getQueryAlarmData();
                break;
            case FUNCTION_LIGHT:
                result = getNormal(LIGHT_SWITCH,currentBed);
                break;
            case FUNCTION_MASSAGE_HEAD:
                // Increase and decrease send a single step action, LEVEL1 to LEVEL3 send a
                // direct-level frame with massage type 2, and anything else sends the zero action.
                // The foot, wave and time cases follow the same pattern with types 3, 4 and 1.
                switch (subFunction){
                    case SUBFUNCTION_INCREASE:
                        result = getNormal(MASSAGE_HEAD,currentBed);
                        break;
                    case SUBFUNCTION_DECREASE:
                        result = getNormal(MASSAGE_HEAD_MINUS,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL1:
                        result = getMassageData(2,1,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL2:
                        result = getMassageData(2,2,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL3:
                        result = getMassageData(2,3,currentBed);
                        break;
                    default:
                        result = getNormal(STOP_DRIVER,currentBed);
                        break;
                }
                break;
            case FUNCTION_MASSAGE_FOOT:
                switch (subFunction){
                    case SUBFUNCTION_INCREASE:
                        result = getNormal(MASSAGE_FEET,currentBed);
                        break;
                    case SUBFUNCTION_DECREASE:
                        result = getNormal(MASSAGE_FEET_MINUS,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL1:
                        result = getMassageData(3,1,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL2:
                        result = getMassageData(3,2,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL3:
                        result = getMassageData(3,3,currentBed);
                        break;
                    default:
                        result = getNormal(STOP_DRIVER,currentBed);
                        break;
                }
                break;

            case FUNCTION_MASSAGE_WAVE:
                switch (subFunction){
                    case SUBFUNCTION_INCREASE:
                        result = getNormal(MASSAGE_WAVE,currentBed);
                        break;
                    case SUBFUNCTION_DECREASE:
                        result = getNormal(MASSAGE_WAVE_MINUS,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL1:
                        result = getMassageData(4,1,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL2:
                        result = getMassageData(4,2,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL3:
                        result = getMassageData(4,3,currentBed);
                        break;
                    default:
                        result = getNormal(STOP_DRIVER,currentBed);
                        break;
                }
                break;
            case FUNCTION_MASSAGE:
                // Only SUBFUNCTION_QUERY is told apart here; ON and OFF both produce the same
                // MASSAGE_ALL action frame.
                result = subFunction == SUBFUNCTION_QUERY?getQueryData():getNormal(MASSAGE_ALL,currentBed);
                break;
            case FUNCTION_MASSAGE_TIME:
                switch (subFunction){
                    case SUBFUNCTION_INCREASE:
                        result = getNormal(MASSAGE_TIMER,currentBed);
                        break;
                    case SUBFUNCTION_DECREASE:
                        result = getNormal(MASSAGE_TIMER_MINUS,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL1:
                        result = getMassageData(1,1,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL2:
                        result = getMassageData(1,2,currentBed);
                        break;
                    case SUBFUNCTION_LEVEL3:
                        result = getMassageData(1,3,currentBed);
                        break;
                    default:
                        result = getNormal(STOP_DRIVER,currentBed);
                        break;
                }
                break;
            case FUNCTION_MASSAGE_ALL:
                // Starts at zero, so an unmatched sub-function still yields a 7-byte frame with an
                // empty action field rather than an empty array.
                int massageAllOffset = STOP_DRIVER;
                switch (subFunction){
                    case SUBFUNCTION_INCREASE:
                        massageAllOffset = MASSAGE_INTENSITY;
                        break;
                    case SUBFUNCTION_DECREASE:
                        massageAllOffset = MASSAGE_INTENSITY_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        massageAllOffset = INTENSITY_ONE;
                        break;
                    case SUBFUNCTION_LEVEL2:
                        massageAllOffset = INTENSITY_TWO;
                        break;
                    case SUBFUNCTION_LEVEL3:
                        massageAllOffset = INTENSITY_THREE;
                        break;
                    default:
                        break;
                }
                result = getNormal(massageAllOffset,currentBed);
                break;
            case FUNCTION_SET_RTC:
                // Ignores both subFunction and data; the frame comes from the current clock.
                result = getCurrentTimeData();
                break;
            case FUNCTION_MOTOR_TYPE_HIPS:
                // HPS_OUT is 0x0100, so its 1 lands in bytes[4] of the frame and the other action
                // bytes stay 0.
                result  =getNormal(subFunction == SUBFUNCTION_UP ? HPS_OUT:HPS_IN,currentBed);
                break;
            case FUNCTION_MEMORY_TYPE_MEMORY2:
                result = getNormal(EXT_MEMORY2,currentBed);
                break;
            // Leaves result as the empty array, so callers receive a frame of length 0.
            default:
        }
        return result;
    }

    private static final int HPS_OUT = 0x0100;
    private static final int HPS_IN = 0x0200;

    //查询按摩状态
    private byte[] getQueryData(){
        byte[] bytes = new byte[2];
        bytes[0] = 0x00;
        bytes[1] = (byte)0xB0;
        return bytes;
    }

    /**
     * A 9-byte frame of type 0x04 whose BCD fields run year, month, day, weekday, hour, minute,
     * second; bytes[5] is filled before bytes[4], but each field has a fixed position.
     */
    private byte[] getCurrentTimeData(){
        byte[] bytes = new byte[9];
        bytes[0] =  (byte) 0x07;//crc 头长度
        bytes[1] =  (byte) 0x04;//crc 头类型

        // Calendar.getInstance uses the default time zone, so the bed is set to the phone's local
        // wall-clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());  //时间  

        int year = calendar.get(calendar.YEAR) ;
        int month = calendar.get(calendar.MONTH);
        int day = calendar.get(calendar.DATE);
        int hour = calendar.get(calendar.HOUR_OF_DAY) ;
        int week = calendar.get(calendar.DAY_OF_WEEK);
        int minute	= calendar.get(calendar.MINUTE) ;
        int second =calendar.get(Calendar.SECOND);
        // Year minus 2000 fits one BCD byte only for results 0 to 99. Calendar.MONTH counts from
        // 0, hence the +1. DAY_OF_WEEK runs from 1 for Sunday to 7, so week-1 gives 0 to 6.
        bytes[2] =  (byte) DecimaltoBcd(year-2000);
        bytes[3] =  (byte)DecimaltoBcd(month+1);
        bytes[5] =  (byte)DecimaltoBcd(week-1);
        bytes[4] =  (byte)DecimaltoBcd(day);
        bytes[6] =  (byte)DecimaltoBcd(hour);
        bytes[7] =  (byte)DecimaltoBcd(minute);
        bytes[8] =  (byte)DecimaltoBcd(second);
        return bytes;
    }

    /**
     * Reads the decimal digits as hex: 45 becomes "45", then 0x45 (69). An odd digit count gets a
     * leading zero first, so 7 becomes "07" and then 0x07, which keeps the value. Inputs above 99
     * give more than one byte, for example 123 becomes "0123" and then 0x123, and callers then
     * keep only the low byte by casting.
     */
    public int DecimaltoBcd(int input)
    {
        String combined = String.valueOf(input);
        if (combined.length() % 2 == 1) {
            combined = "0" + combined;
        }
        return Integer.parseInt(combined, 16);

    }

    //查询闹钟返回
    private byte[] getQueryAlarmData(){
        byte[] bytes = new byte[2];
        bytes[0] = 0x00;
        bytes[1] = (byte)0xC0;
        return bytes;
    }

    private byte caculeCheckSum(byte[] data){
        int sum = 0;
        for (int i = 0;i<data.length-1;i++){
            sum += data[i];
        }
        return (byte) ~((byte) (sum & 0xff));
    }

    /**
     * A 5-byte frame of type 0x03 holding the massage type (getData passes 1 for time, 2 for head,
     * 3 for foot and 4 for wave), then a level from 1 to 3, then the bed; only the low byte of
     * each argument is kept.
     */
    private byte[] getMassageData(int type,int level,int bedSelection){
        byte[] bytes = new byte[5];
        bytes[0] = (byte) 0x03;//crc 头长度

        bytes[1] = (byte) 0x03;//crc 头类型
        bytes[2] = (byte) (type&0xFF);//功能常量
        bytes[3] = (byte) (level&0xFF);//功能常量
        bytes[4] = (byte) (bedSelection & 0xff);//床选择
        return bytes;
    }
    /**
     * Stores v big-endian in bytes 2 to 5. For example, LIGHT_SWITCH 131072 = 0x00020000 gives 00
     * 02 00 00, and FLAT 134217728 = 0x08000000 gives 08 00 00 00. The bed number goes in the last
     * byte unconverted.
     */
    private byte[] getNormal(int v,int bedSelection){
        byte[] bytes = new byte[7];
        bytes[0] = (byte) 0x05;//crc 头长度
        bytes[1] = (byte) 0x02;//crc 头类型
        bytes[5] = (byte) (v&0xFF);//功能常量
        bytes[4] = (byte) (v>>8&0xFF);//功能常量
        bytes[3] = (byte) (v>>16&0xFF);//功能常量
        bytes[2] = (byte) (v>>24&0xFF);//功能常量
        bytes[6] = (byte) (bedSelection & 0xff);//床选择
        return bytes;
    }

    /**
     * A frame of type 0x05. The second is sent raw, while the wake type, hour, minute and bed are
     * BCD-encoded, so bed 12 goes out as 0x12 here but as 12 in getNormal; beds 0 to 9 encode the
     * same either way. Byte 6 is always 0.
     */
    private byte[] getClockData(int h,int m,int s,int mode){
        byte[] bytes = new byte[9];
        bytes[0] = (byte) 0x07;//crc 头长度
        bytes[1] = (byte) 0x05;//crc 头类型
        bytes[2] = (byte) (s);//功能常量
        // Only the massage and memory wake types reach the bed, as 1 and 2; light, both custom
        // types and none are all sent as 0.
        int mType = mode == ConfigManager.ALARM_WAKE_TYPE_MASSAGE ? 1 : mode ==ConfigManager.ALARM_WAKE_TYPE_MEMORY ? 2 : 0;
        bytes[3] = (byte) DecimaltoBcd(mType);//功能常量
        bytes[4] = (byte) DecimaltoBcd((h));
        bytes[5] = (byte) DecimaltoBcd((m));
        bytes[6] = (byte) 0x00;
        // The enable flag is 0 only when hour, minute, second and mode are all zero, which is
        // exactly the frame the OFF branch builds.
        bytes[7] = (byte) (h == 0 && m == 0 && s == 0&&mode==0 ? 0 : 1);
        bytes[8] = (byte)DecimaltoBcd(ConfigManager.getInstance().getBedSelection());
        return bytes;
    }
}
