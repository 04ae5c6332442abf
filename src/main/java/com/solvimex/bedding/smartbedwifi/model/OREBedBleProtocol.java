/*
 * Turns an abstract bed command, given as a function code and a sub-function from
 * BedProtocolInterface, into one framed byte packet. getData maps each function to a two-byte
 * command code from the table below and, for massage settings, may replace the payload with a
 * one-byte value; getNormal then lays out the frame and caculeCheckSum fills its checksum byte. A
 * frame is 0xA5, 0x5A, checksum, 0x00, payload length, command high byte, command low byte, then
 * the payload. The class keeps no instance state, so one instance can build any number of packets.
 */
package com.solvimex.bedding.smartbedwifi.model;

import android.util.Log;

import com.solvimex.bedding.smartbedwifi.util.Utils;

public class OREBedBleProtocol implements BedProtocolInterface {

    //查询按摩状态
    private final static int MASSAGE_STATUS = 0x2050;

    //底部电机操作
    private final static short STOP_DRIVER = 0x2000;
    private final static short HEAD_OUT = 0x2001;
    private final static short HEAD_IN = 0x2002;
    private final static short FOOT_OUT = 0x2003;
    private final static short FOOT_IN = 0x2004;
    private final static short UNION_OUT = 0x200B;
    private final static short UNION_IN = 0x200C;
    private final static short BACK_OUT = 0x2005;
    private final static short BACK_IN = 0x2006;
    private final static short WAIST_OUT = 0x2007;
    private final static short WAIST_IN = 0x2008;
    private final static short ANTISNORE = 0x2063;
    private final static short FLAT = 0x2066;

    //0重力模式
    private final static short ZEROG = 0x2060;
    //电视 pc
    private final static short TV_PC = 0x2062;
    //躺着
    private final static short LOUNGE = 0x2061;
    private final static short M1 = 0x2064;
    private final static short M2 = 0x2065;

    //灯光控制
    private final static short LIGHT_SWITCH = 0x2080;

    //头部强度
    private final static int HEAD_INTENSITY = 0x2084;
    //脚部强度
    private final static int FOOT_INTENSITY = 0x2085;

    //脚部加
    private final static int FOOT_INTENSITY_PLUS = 0x2030;
    //脚部减
    private final static int FOOT_INTENSITY_MINUS = 0x2031;

    private final static int HEAD_INTENSITY_PLUS = 0x2020;
    private final static int HEAD_INTENSITY_MINUS = 0x2021;

    //波浪 强度
    private final static int WAVE = 0x2083;
    private final static int INTENSITY = 0x2086;

    //按摩开关
    private final static int MASSAGE_SWITCH = 0x2081;
    //定时
    private final static int MASSAGE_TIMER = 0x2082;
    //波形
    //波形+
    private final static int WAVE_PLUS = 0x2070;
    //波形-
    private final static int WAVE_MINUS = 0x2071;
    //强度
    //强度+
    private final static int INTENSITY_PLUS = 0x2096;
    //强度-
    private final static int INTENSITY_MINUS = 0x2097;
    /**
     * Motor functions pick the OUT code when args equals SUBFUNCTION_UP and the IN code for any
     * other args; stop, memory presets and light send a fixed code with the caller's data
     * unchanged.
     */
    @Override
    public byte[] getData(int function, int args, byte[] data) {

        byte[] ret = new byte[0];
        switch (function) {
            //头部顶升
            case FUNCTION_MOTOR_TYPE_HEAD: {
                ret = getNormal(
                        args == SUBFUNCTION_UP ? HEAD_OUT : HEAD_IN,
                        data);
                break;
            }
            //脚部顶升
            case FUNCTION_MOTOR_TYPE_FOOT: {
                ret = getNormal(
                        args == SUBFUNCTION_UP ? FOOT_OUT : FOOT_IN,
                        data);
                break;
            }
            //腰部顶升
            case FUNCTION_MOTOR_TYPE_UNION: {
                ret = getNormal(
                        args == SUBFUNCTION_UP ? UNION_OUT : UNION_IN,
                        data);
                break;
            }
            //背部顶升
            case FUNCTION_MOTOR_TYPE_HEADTILT: {
                ret = getNormal(
                        args == SUBFUNCTION_UP ? BACK_OUT : BACK_IN,
                        data);
                break;
            }
            //腰部微调
            case FUNCTION_MOTOR_TYPE_LUMBAR: {
                ret = getNormal(
                        args == SUBFUNCTION_UP ? WAIST_OUT : WAIST_IN,
                        data);
                break;
            }
            case FUNCTION_MOTOR_TYPE_ALL: {
                ret = getNormal(STOP_DRIVER, data);
                break;
            }
            // Memory presets ignore args; the caller's data, which may be null, goes out as the
            // payload.
            case FUNCTION_MEMORY_TYPE_ZG: {
                ret = getNormal(ZEROG, data);
                break;
            }
            case FUNCTION_MEMORY_TYPE_ANTI: {
                ret = getNormal(ANTISNORE, data);
                break;
            }
            case FUNCTION_MEMORY_TYPE_LOUNGE: {
                ret = getNormal(LOUNGE, data);
                break;
            }
            case FUNCTION_MEMORY_TYPE_MEMORY1: {
                ret = getNormal(M1, data);
                break;
            }
            case FUNCTION_MEMORY_TYPE_TV: {
                ret = getNormal(TV_PC, data);
                break;
            }
           case FUNCTION_MEMORY_TYPE_FLAT: {
                ret = getNormal(FLAT, data);
                break;
            }
            //灯光开关
            case FUNCTION_LIGHT: {
                ret = getNormal(LIGHT_SWITCH, data);
                break;
            }

            //按摩头部强度调整
            case FUNCTION_MASSAGE_HEAD: {
                // The foot, wave and overall intensity cases below follow the same pattern:
                // INCREASE and DECREASE send the plus or minus code with the caller's data, LEVEL1
                // to LEVEL3 keep the base code and send a one-byte level, and any other args sends
                // STOP_DRIVER. E.g. LEVEL2 here gives command 0x2084 with payload {0x02}.
                int sendFunction = HEAD_INTENSITY;
                switch (args) {
                    case SUBFUNCTION_INCREASE:
                        sendFunction = HEAD_INTENSITY_PLUS;
                        break;
                    case SUBFUNCTION_DECREASE:
                        sendFunction = HEAD_INTENSITY_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        data = new byte[]{0x1};
                        break;
                    case SUBFUNCTION_LEVEL2:
                        data = new byte[]{0x2};
                        break;
                    case SUBFUNCTION_LEVEL3:
                        data = new byte[]{0x3};
                        break;
                    default:
                        sendFunction = STOP_DRIVER;
                        break;
                }
                ret = getNormal((short) sendFunction, data);
                break;
            }

            //按摩脚部强度调整
            case FUNCTION_MASSAGE_FOOT: {
                int sendFunction = FOOT_INTENSITY;
                switch (args) {
                    case SUBFUNCTION_INCREASE:
                        sendFunction = FOOT_INTENSITY_PLUS;
                        break;
                    case SUBFUNCTION_DECREASE:
                        sendFunction = FOOT_INTENSITY_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        data = new byte[]{0x1};
                        break;
                    case SUBFUNCTION_LEVEL2:
                        data = new byte[]{0x2};
                        break;
                    case SUBFUNCTION_LEVEL3:
                        data = new byte[]{0x3};
                        break;
                    default:
                        sendFunction = STOP_DRIVER;
                        break;
                }
                ret = getNormal((short) sendFunction, data);
                break;
            }

            case FUNCTION_MASSAGE_WAVE: {
                int sendFunction = WAVE;
                switch (args) {
                    case SUBFUNCTION_INCREASE:
                        sendFunction = WAVE_PLUS;
                        break;
                    case SUBFUNCTION_DECREASE:
                        sendFunction = WAVE_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        data = new byte[]{0x1};
                        break;
                    case SUBFUNCTION_LEVEL2:
                        data = new byte[]{0x2};
                        break;
                    case SUBFUNCTION_LEVEL3:
                        data = new byte[]{0x3};
                        break;
                    default:
                        sendFunction = STOP_DRIVER;
                        break;
                }
                ret = getNormal((short) sendFunction, data);
                break;
            }


            //按摩开关
            case FUNCTION_MASSAGE: {
                // ON and OFF keep MASSAGE_SWITCH and send payload 1 or 0, QUERY sends
                // MASSAGE_STATUS with the caller's data, and any other args sends STOP_DRIVER.
                int sendFunction = MASSAGE_SWITCH;
                switch (args) {
                    case SUBFUNCTION_ON: {
                        data = new byte[]{0x1};
                        break;
                    }
                    case SUBFUNCTION_OFF:
                        data = new byte[]{0x0};
                        break;
                    case SUBFUNCTION_QUERY:
                        // MASSAGE_STATUS is an int and is narrowed to short at the getNormal call
                        // below; its value fits in a short, so nothing is lost.
                        sendFunction = MASSAGE_STATUS;
                        break;
                    default:
                        sendFunction = STOP_DRIVER;
                        break;
                }
                ret = getNormal((short) sendFunction, data);
                break;
            }

            //强度
            case FUNCTION_MASSAGE_ALL: {
                int sendFunction = INTENSITY;
                switch (args) {
                    case SUBFUNCTION_INCREASE:
                        sendFunction = INTENSITY_PLUS;
                        break;
                    case SUBFUNCTION_DECREASE:
                        sendFunction = INTENSITY_MINUS;
                        break;
                    case SUBFUNCTION_LEVEL1:
                        data = new byte[]{0x1};
                        break;
                    case SUBFUNCTION_LEVEL2:
                        data = new byte[]{0x2};
                        break;
                    case SUBFUNCTION_LEVEL3:
                        data = new byte[]{0x3};
                        break;
                    default:
                        sendFunction = STOP_DRIVER;
                        break;
                }
                ret = getNormal((short) sendFunction, data);
                break;
            }

            case FUNCTION_MASSAGE_TIME: {

                // Only the three levels are accepted here, with one-byte payloads 0x0A, 0x14 and
                // 0x1E; increase, decrease and any other args fall into the default and send
                // STOP_DRIVER.
                int sendFunction = MASSAGE_TIMER;
                switch (args) {
                    case SUBFUNCTION_LEVEL1:
                        data = new byte[]{0xa};
                        break;
                    case SUBFUNCTION_LEVEL2:
                        data = new byte[]{0x14};
                        break;
                    case SUBFUNCTION_LEVEL3:
                        data = new byte[]{0x1e};
                        break;
                    default:
                        sendFunction = STOP_DRIVER;
                        break;
                }
                ret = getNormal((short) sendFunction, data);
                break;
            }
            // An unhandled function leaves ret as the empty array set above, so callers get zero
            // bytes rather than null.
            default:
                break;
        }
        return ret;
    }


    /**
     * A null arg is treated as an empty payload and gives a 7-byte frame. The command is written
     * high byte first, e.g. 0x2084 becomes 0x20 then 0x84.
     */
    private byte[] getNormal(short function, byte[] arg) {
        int len = 0;
        if (arg != null) {
            len = arg.length;
        }
        byte[] ret = new byte[7 + len];
        ret[0] = (byte) 0xa5;
        ret[1] = 0x5a;
        // ret[2] is a placeholder while the frame is filled; caculeCheckSum starts at index 3, so
        // it never enters the sum.
        ret[2] = 0;
        ret[3] = 0;
        ret[4] = (byte) len;
        ret[5] = (byte) (function >> 8 & 0xff);
        ret[6] = (byte) (function & 0xff);
        for (int i = 0; i < len; i++) {
            ret[i + 7] = arg[i];
        }
        // The checksum must be computed after every other byte is written, since it covers index 3
        // to the end of the frame.
        ret[2] = caculeCheckSum(ret);
        Log.e("9929", "当前数据" + Utils.byte2hex(ret));
        return ret;
    }


    /**
     * Adds the bytes from index 3 to the end, keeps the low 8 bits and inverts them. E.g.
     * STOP_DRIVER with no payload: 0x00+0x00+0x20+0x00 = 0x20, inverted 0xDF; head intensity level
     * 2 (00 01 20 84 02): 0x01+0x20+0x84+0x02 = 0xA7, inverted 0x58.
     */
    private byte caculeCheckSum(byte[] data) {
        int sum = 0;
        for (int i = 3; i < data.length; i++) {
            // Bytes are added as signed values, e.g. 0x84 as -124, but masking the total with 0xff
            // afterwards gives the same low byte as an unsigned sum.
            sum = sum + data[i];
        }
        sum = (sum & 0xff);
        return (byte) ~(byte) sum;
    }
}
