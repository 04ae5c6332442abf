/*
 * Sends Wi-Fi credentials and a server address to a device over TCP and reports back the device id
 * the device answers with. startConfig builds a JSON object of ssid, bssid, password, server_ip
 * and port, stores it in sendStr, installs a socket callback and connects to the fixed ip and port
 * through the network returned by OREWifiInfo.getWifiNetwork. Once connected, the stored JSON is
 * written; the reply is parsed for device_id, and a connect, write or parse failure or an
 * unexpected disconnect ends the run with onFinishConfig(false, null). mState is shared by every
 * socket callback: it moves from FINISHED to CONNECTING to CONFIGING and back to FINISHED, and
 * startConfig is ignored until it is FINISHED again. setCallback should come before startConfig,
 * because events are dropped while no callback is set.
 */
package com.solvimex.bedding.smartbedwifi.model;

import android.content.Context;
import android.os.Handler;

import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClientCallback;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClientConfig;
import com.solvimex.bedding.smartbedwifi.util.socket.OREWifiInfo;
import com.tencent.bugly.crashreport.BuglyLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接上设备热点，开始进行配网
 */

public class OREApManager {

    private static OREApManager ourInstance;
    private static final String TAG="OREApManager";

    private static final String ip=System.getProperty("smartbed.ap", "192.168.4.1"); // -Dsmartbed.ap=<host>: the set-up stand-in on this machine
    private static final int port=5050;

    public static final int CONFIG_STATE_FINISHED=0;//配置未开始
    public static final int CONFIG_STATE_CONNECTING=1;//配置正在连接中
    public static final int CONFIG_STATE_CONFIGING=2;//配置正在配置中

    /**
     * Run state, one of the CONFIG_STATE_ values; as an int field it starts at 0, which is
     * CONFIG_STATE_FINISHED, so the first startConfig is accepted.
     */
    private int mState;
    private OREApManagerCallback mCallback;
    private Handler readTimeoutHandler;
    private Runnable readTimeoutRunnable=new Runnable() {
        @Override
        public void run() {
        }
    };
    private ORESocketClient mSocketClient;
    private String sendStr;
    private Context mContext;

    /**
     * Creates the single instance lazily under a class lock with a second null check; only the
     * Context from the first call is kept, and later calls return the same instance and ignore
     * their argument.
     */
    public static OREApManager getInstance(Context context) {
        if (ourInstance == null) {
            synchronized (OREApManager.class) {
                if (ourInstance == null) {
                    ourInstance = new OREApManager(context);
                }
            }
        }
        return ourInstance;
    }

    private  OREApManager(Context context){
        mContext=context;
        // One socket client is reused for every configuration run, and each startConfig replaces
        // its callback.
        mSocketClient=new ORESocketClient(new ORESocketClientConfig.Builder()
                .setConnectTimeout(10000)
                .setReadTimeout(15000)
                .setTcpNoDelay(true)
                .build());
    }

    public void startConfig(String ssid,String bssid,String password,String serverIP,String serverPort){
        if(mState!=CONFIG_STATE_FINISHED){
            return;
        }
        BuglyLog.i(TAG,"开始配网");
        // Set before any socket work so that another startConfig made during this run returns
        // early at the check above.
        mState=CONFIG_STATE_CONNECTING;
        if(mCallback!=null){
            mCallback.onStartConfig();
        }
        mSocketClient.setCallback(new ORESocketClientCallback() {
            @Override
            public void onConnectSuccess(ORESocketClient client) {
                BuglyLog.i(TAG,"连接成功");
                if(mCallback!=null){
                    mCallback.onConnectSuccess();
                }
                BuglyLog.i(TAG,"写入数据");
                mState=CONFIG_STATE_CONFIGING;
                // sendStr was assigned before connect was called, so it holds the JSON built by
                // the startConfig call that opened this connection.
                client.send(sendStr.getBytes());
            }

            @Override
            public void onConnectFailed(ORESocketClient client) {
                BuglyLog.i(TAG,"连接失败");
                mState=CONFIG_STATE_FINISHED;
                if(mCallback!=null){
                    mCallback.onFinishConfig(false,null);
                }
            }

            @Override
            public void onDisconnect(ORESocketClient client) {
                // Only a drop while a run is active reports failure; cancel and onWriteFailed set
                // FINISHED before they disconnect, so if their disconnect leads here no second
                // onFinishConfig is sent.
                if(mState!=CONFIG_STATE_FINISHED){
                    mState=CONFIG_STATE_FINISHED;
                    if(mCallback!=null){
                        mCallback.onFinishConfig(false,null);
                    }
                }
            }

            @Override
            public void onWriteFailed(ORESocketClient client, byte[] data) {
                // State is set to FINISHED before disconnect so the resulting disconnect is not
                // reported as a separate failure.
                mState=CONFIG_STATE_FINISHED;
                BuglyLog.i(TAG,"写入失败");
                mSocketClient.disconnect();
                if(mCallback!=null){
                    mCallback.onFinishConfig(false,null);
                }
            }

            @Override
            public void onReceive(ORESocketClient client, byte[] data) {
                String str="";
                try {
                    str= new String(data,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    mSocketClient.disconnect();
                    mState=CONFIG_STATE_FINISHED;
                    if(mCallback!=null){
                        mCallback.onFinishConfig(false,null);
                    }
                }
                BuglyLog.i(TAG,"收到的数据:"+str);
                String deviceid="";
                // The whole reply must arrive in this one chunk as a JSON object with a string
                // device_id, e.g. {"device_id":"abc"} gives onFinishConfig(true, "abc"); a missing
                // key or text that is not a JSON object throws JSONException and the run ends as a
                // failure.
                try {
                    JSONObject object=new JSONObject(str);
                    deviceid=object.getString("device_id");
                    mSocketClient.disconnect();
                    mState=CONFIG_STATE_FINISHED;
                    if(mCallback!=null){
                        mCallback.onFinishConfig(true,deviceid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mSocketClient.disconnect();
                    mState=CONFIG_STATE_FINISHED;
                    if(mCallback!=null){
                        mCallback.onFinishConfig(false,null);
                    }
                }

            }
        });

        JSONObject object=new JSONObject();
        try {
            // The port goes into the JSON as the string the caller passed, not as a number.
            object.put("ssid",ssid)
                    .put("bssid",bssid)
                    .put("password",password)
                    .put("server_ip",serverIP)
                    .put("port",serverPort);
        } catch (JSONException e) {
            e.printStackTrace();
            mSocketClient.disconnect();
            mState=CONFIG_STATE_FINISHED;
            if(mCallback!=null){
                mCallback.onFinishConfig(false,null);
            }
        }
        sendStr=object.toString();
        // The outcome of this attempt is reported only through the callback installed above.
        mSocketClient.connect(ip,port, OREWifiInfo.getWifiNetwork(mContext));
    }

    /**
     * Sets FINISHED before disconnecting so onDisconnect, if it follows, sees a finished run and
     * reports nothing; a cancel made here sends no onFinishConfig.
     */
    public void cancel(){
        mState=CONFIG_STATE_FINISHED;
        mSocketClient.disconnect();
    }

    /**
     * A null argument is ignored, so a listener can be replaced but not cleared; an equal listener
     * leaves the field as it is.
     */
    public void setCallback(OREApManagerCallback callback){
        if(callback!=null){
            if(!callback.equals(mCallback)){
                mCallback=callback;
            }
        }
    }

    /**
     * onStartConfig fires inside startConfig before connecting, onConnectSuccess before the JSON
     * is written, and onFinishConfig when the run ends, with the device id on success or null on
     * failure.
     */
    public interface OREApManagerCallback{
        void onStartConfig();
        void onConnectSuccess();
        //返回设备id
        void onFinishConfig(boolean success,String deviceID);
    }

}
