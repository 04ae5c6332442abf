/*
 * Holds app-wide settings in one eagerly created instance: the server region, the signed-in user
 * model, alarm hour, minute, repeat, wake type and song, and which bed is selected. init loads
 * each persisted value from one preferences file, falling back to a default where nothing is
 * stored. After that, the persisting setters update the in-memory field and write it back through
 * the helper that init creates, so init must run before any of them. DachengProtocol reads the bed
 * selection and the wake-type constants from here when it builds frames.
 */
package com.solvimex.bedding.smartbedwifi.model;

import android.content.Context;
import android.text.TextUtils;

import com.solvimex.bedding.smartbedwifi.util.LHGsonUtil;
import com.solvimex.bedding.smartbedwifi.util.SharedPreferencesHelper;
import com.tencent.bugly.crashreport.BuglyLog;

public class ConfigManager {
    private final static String TAG = "ConfigManager";
    /**
     * Created when the class loads, so getInstance needs no null check or locking.
     */
    private static ConfigManager instance = new ConfigManager();
    /**
     * Public, mutable and defaulting to Wi-Fi; nothing in this class reads or persists it.
     */
    public OREDeviceConnecionType connecionType = OREDeviceConnecionType.CONNECION_TYPE_WIFI;

    public enum OREDeviceConnecionType{
        CONNECION_TYPE_WIFI,
        CONNECION_TYPE_BLUETOOTH,


    }

    public static ConfigManager getInstance(){
        return instance;
    }

    private Context mContext;
    /**
     * Guards init so the preferences are loaded at most once per process.
     */
    private boolean isInit = false;
    private SharedPreferencesHelper mHelper;
    private final static String fileName = "smartbedwifiConfig";
    private final static String kUser = "usermodel";
    private final static String kRegional = "regional";
    private final static String kAlarmType = "alarmType";
    private final static String kAlarmRepeat = "alarmRepeat";
    private final static String kAlarmSong = "alarmSong";
    private final static String kAlarmSongID = "alarmSongID";

    private final static String kAlarmHour = "alarmHour";
    private final static String kAlarmMin = "alarmMin";

    private final static String kBedSelection = "bedSelection";
    /**
     * Wake types stored under kAlarmType; DachengProtocol.getClockData sends MASSAGE as 1, MEMORY
     * as 2 and every other value, these included, as 0.
     */
    public final static int ALARM_WAKE_TYPE_NONE=0; //无
    public final static int ALARM_WAKE_TYPE_M1    =17; //自定义1
    public final static int ALARM_WAKE_TYPE_LIGHT =18; //灯光
    public final static int ALARM_WAKE_TYPE_M2    =19; //自定义2
    public final static int ALARM_WAKE_TYPE_MEMORY=20; //记忆
    public final static int ALARM_WAKE_TYPE_MASSAGE=9; //按摩
    //region
    public final static int REGIONAL_CHINA = 0;
    public final static int REGIONAL_US = 1;
    public final static int REGIONAL_OTHER = 2;

    /**
     * Expected to be one of the REGIONAL_* values; any other number is still stored and falls into
     * the default branch of the host getters.
     */
    private int region;

    private  String serverAddr;
    private String baseUrl;
    private OREUserModel user;

    private int alarmHour;
    private int alarmMin;
    private int alarmType;
    private int alarmRepeat;
    private String alarmSong;
    private int alarmSongID;
    /**
     * Is 1 before init and is also the default init uses when nothing is stored; DachengProtocol
     * puts it in the last byte of each frame.
     */
    private int bedSelection = 1;

    private ConfigManager(){
    }
    public void init(Context context){
        // Only the first call does anything; a later call with another Context is ignored and
        // keeps the values loaded the first time.
        if (isInit == false){
            isInit = true;
            this.mContext = context;
            mHelper = new SharedPreferencesHelper(mContext, fileName);
            // Each read is cast to the type of its default, so a key must always be written with
            // that same type.
            this.region = (int)mHelper.getSharedPreference(kRegional,REGIONAL_CHINA);
            String userString = (String)mHelper.getSharedPreference(kUser, "");
            // An empty stored string, which includes the empty default on first launch, leaves
            // user null; otherwise the JSON is parsed into an OREUserModel.
            if (TextUtils.isEmpty(userString)){
                user = null;
            } else {
                user = LHGsonUtil.jsonStrToObj(userString, OREUserModel.class);
            }
            // With nothing stored, the alarm starts at hour 12 and minute 12 with repeat 0 and no
            // wake type.
            this.alarmHour = (int)mHelper.getSharedPreference(kAlarmHour,12);
            this.alarmMin = (int)mHelper.getSharedPreference(kAlarmMin,12);
            this.alarmRepeat = (int) mHelper.getSharedPreference(kAlarmRepeat,0);
            this.alarmType = (int) mHelper.getSharedPreference(kAlarmType,ALARM_WAKE_TYPE_NONE);
            this.alarmSong = (String) mHelper.getSharedPreference(kAlarmSong,"none");
            this.alarmSongID = (int) mHelper.getSharedPreference(kAlarmSongID,-1);
            this.bedSelection = (int) mHelper.getSharedPreference(kBedSelection,1);

        }
    }
    public void setBedSelection(int bedSelection){
        // Writes to preferences only when the value differs from the field, so repeating the
        // current value costs no write.
        if(this.bedSelection!=bedSelection){
            this.bedSelection = bedSelection;
            mHelper.put(kBedSelection,this.bedSelection);
        }
    }

    public int getBedSelection(){
        return this.bedSelection;
    }

    public void setRegion(int region){
        if (this.region != region){
            this.region = region;
            mHelper.put(kRegional,this.region);
        }
    }
    //设置模式
    private boolean isEdit = false;
    /**
     * Kept only in memory, so it is false again in each new process.
     */
    public boolean isEdit(){
        return isEdit;
    }
    public void setEdit(boolean isEdit){
        if (this.isEdit != isEdit){
            this.isEdit = isEdit;
        }
    }
    public int getRegion(){
        return this.region;
    }

    /**
     * Keeps the given object and persists its JSON right away; getUser returns that same instance.
     */
    public void setUser(OREUserModel user) {
        this.user = user;
        String userString = LHGsonUtil.objToJsonStr(this.user);
         mHelper.put(kUser,userString);
    }
    /**
     * Re-serializes the held user, so changes made to its fields in place reach storage.
     */
    public void refreshUser(){
        String userString = LHGsonUtil.objToJsonStr(this.user);
        mHelper.put(kUser,userString);
    }

    public OREUserModel getUser() {
        return user;
    }

    /**
     * The region picks one of three hosts, and any unrecognized region shares the US host. If the
     * smartbed.server system property is set, its value replaces the host and port 2300 is kept.
     * baseUrl is rebuilt on every call, so a setRegion takes effect on the next call.
     */
    public String getBaseUrl() {
        switch (region){
            case REGIONAL_CHINA:
                baseUrl = "http://203.0.113.10:2300";

                break;
            case REGIONAL_US:
                baseUrl = "http://203.0.113.20:2300";

                break;
            case REGIONAL_OTHER:
                baseUrl = "http://203.0.113.30:2300";

                break;
            default:
                baseUrl = "http://203.0.113.20:2300";
        }
        // -Dsmartbed.server=<host> points runs and tests on this machine at the stand-in server
        String server = System.getProperty("smartbed.server");
        if (server != null) baseUrl = "http://" + server + ":2300";
        return baseUrl;
    }

    /**
     * Same region mapping as getBaseUrl but returns the bare host, without scheme or port; the
     * smartbed.server property wins when it is set.
     */
    public String getServerAddr() {
        switch (region){
            case REGIONAL_CHINA:
                serverAddr = "203.0.113.10";
                break;
            case REGIONAL_US:
                serverAddr = "203.0.113.20";
                break;
            case REGIONAL_OTHER:
                serverAddr = "203.0.113.30";
                break;
            default:
                serverAddr = "203.0.113.20";
        }
        return System.getProperty("smartbed.server", serverAddr);
    }

    public int getAlarmHour(){
        return this.alarmHour;
    }

    public void setAlarmHour(int h){
        if(h!=this.alarmHour){
            this.alarmHour=h;
            mHelper.put(kAlarmHour,this.alarmHour);
        }
    }

    public int getAlarmMin(){
        return this.alarmMin;
    }
    public void setAlarmMin(int m){
        if(m!=this.alarmMin){
            this.alarmMin=m;
            mHelper.put(kAlarmMin,this.alarmMin);
        }
    }

    public int getAlarmRepeat(){
        return this.alarmRepeat;
    }

    public void setAlarmRepeat(int alarmRepeat) {
        if (alarmRepeat!=this.alarmRepeat) {
            this.alarmRepeat = alarmRepeat;
            BuglyLog.i(TAG,"设置闹钟重复"+alarmRepeat);
            mHelper.put(kAlarmRepeat, this.alarmRepeat);
        }
    }
    public int getAlarmType(){
        return this.alarmType;
    }

    public void setAlarmType(int alarmType) {
        if(alarmType!=this.alarmType) {
            this.alarmType=alarmType;
            mHelper.put(kAlarmType,this.alarmType);
        }
    }

    public String getAlarmSong(){
        return this.alarmSong;
    }

    public void setAlarmSong(String song) {
        if (song!=this.alarmSong) {
            this.alarmSong = song;
            mHelper.put(kAlarmSong, this.alarmSong);
        }
    }

    public int getAlarmSongID(){
            return this.alarmSongID;
    }

    public void setAlarmSongID(int songID) {
        if (songID!=this.alarmSongID) {
            this.alarmSongID = songID;
            mHelper.put(kAlarmSongID, this.alarmSongID);
        }
    }


}
