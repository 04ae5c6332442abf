/*
 * Keeps the signed-in user's bound bed devices and the selected one in a single shared instance,
 * and sends bed commands either over a TCP socket to the device's IP or through server HTTP calls.
 * The HTTP methods each check their input, send the user id, token and time zone as query
 * parameters, and post the outcome to the main thread through an OREHttpCallback. Command methods
 * build a frame with mProtocol, then send it over the socket when isAvailable() holds and
 * otherwise through control(). Status frames come from the socket's onReceive or from queryStatus,
 * and handleData decodes them into the selected device before telling the inherited status or
 * operate callbacks. activate() must run after a device is selected, because it connects to that
 * device's ip.
 */
package com.solvimex.bedding.smartbedwifi.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solvimex.bedding.smartbedwifi.util.LHGsonUtil;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClient;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClientCallback;
import com.solvimex.bedding.smartbedwifi.util.socket.ORESocketClientConfig;
import com.tencent.bugly.crashreport.BuglyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OREDeviceManager extends OREBaseDeviceManager {
    private static final String TAG = "OREDeviceManager";
    /**
     * Eager singleton; the private constructor runs once at class load, so the socket client and
     * its config exist before any getInstance() call.
     */
    private static final OREDeviceManager ourInstance = new OREDeviceManager();
    /**
     * Every HTTP result, connection event and most decoded status events are posted through this
     * handler, so listeners run on the main thread; the motor repeat loop also runs here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Endpoint paths appended to getBaseUrl() by the HTTP methods; they are public and not final,
     * so any code can repoint an endpoint at runtime.
     */
    public static String RENAME_DEVICE = "/device/rename";
    public static String BIND_DEVICE = "/device/bind";
    public static String DEVICE_DELETE = "/device/unbind";
    public static String CONTROL_URL = "/device/tt_download";
    public static String DEVICE_INFO = "/device/get/netinfo";
    public static String DEVICE_STATUS = "/device/get/status";
    public static String DEVICE_TYPE = "/device/set/type";
    public static String GET_BIND_DEVICE = "/devices/100/1";
    /**
     * Filled only by getBindDevice and trimmed by deleteDevice; the instance is replaced on each
     * refresh, so a reference kept from getBindedDevices() can go stale.
     */
    private List<OREDeviceModel> bindedDevices = new ArrayList<>();
    /**
     * Cached position of selectDevice in bindedDevices, -1 meaning none; getSelectedDeviceIndex
     * recomputes it by id because a list refresh can move the device.
     */
    private int selectedDeviceIndex = -1;
    private OREDeviceModel selectDevice;
    /**
     * Frame most recently built by a command method; mMotorRunnable and the delayed stop runnable
     * read this field when they run, not when they are posted, so they send whatever frame is
     * stored at that moment.
     */
    private byte[] data;
    /**
     * Shared HTTP callback for commands that fall back to control(); it turns server failures into
     * onOperateFailed reports for the selected device with operation code 7, and ignores success.
     */
    private OREHttpCallback controlHttpCallback = new OREHttpCallback() {
        @Override
        public void onFailure(String errno, String errmsg) {
            // The checks are independent and not else-chained, so an error that matches both a
            // message test and an errno test triggers more than one onOperateFailed call.
            if (errmsg.equals("Invalid token") && operateCallback != null){
                operateCallback.onOperateFailed(selectDevice, 7, DeviceOperateCallback.ERROR_CODE_NO_PERMISSION, "");
            }
            if (errmsg.equals("Device offline") && operateCallback != null) {
                operateCallback.onOperateFailed(selectDevice, 7, DeviceOperateCallback.ERROR_CODE_DEVICE_OFFLINE, "");
            }
            // Errno "-1001" is what the HTTP methods emit for an IOException, so it maps to the
            // network error; "-1002" is their code for unparsable or incomplete replies.
            if (errno.endsWith("-1001") && operateCallback != null){
                operateCallback.onOperateFailed(selectDevice, 7, DeviceOperateCallback.ERROR_CODE_NETWORK, "");
            }
            if (errno.endsWith("-1002") && operateCallback != null){
                operateCallback.onOperateFailed(selectDevice, 7, DeviceOperateCallback.ERROR_CODE_UNKNOW, "");
            }
        }

        @Override
        public void onResponse(JSONObject result) {

        }
    };
    /**
     * Resends the current data frame every 300 ms until some method calls
     * removeCallbacks(mMotorRunnable); holding a motor button is modelled by this repeat loop, and
     * each command method removes it first so at most one loop runs.
     */
    private Runnable mMotorRunnable = new Runnable() {
        @Override
        public void run() {
            sendCmd(data);

            // Re-posting itself is what makes the loop; without this line the frame would go out
            // once.
            mainHandler.postDelayed(this, 300L);
        }
    };
    /**
     * Posted by callMemory 5.2 s after a memory recall starts; if motorStop has not cancelled it
     * by then, it reports the recall as finished using saveMemoryOperateCode.
     */
    private Runnable saveMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            if (operateCallback != null){
                operateCallback.onOperateSuccess(selectDevice, saveMemoryOperateCode);
            }
        }
    };
    /**
     * Operate code chosen by callMemory for the recalled position, read later by
     * saveMemoryRunnable.
     */
    private int saveMemoryOperateCode;



    //当前TCP链接
    private ORESocketClient socketClient;
    public static OREDeviceManager getInstance() {
        return ourInstance;
    }

    private OREDeviceManager() {
        // Socket settings: 5000 ms to connect, 32 * 1000 = 32000 ms read timeout, and Nagle
        // disabled so short command frames go out at once.
        socketClient = new ORESocketClient(new ORESocketClientConfig.Builder()
                .setConnectTimeout(5000)
                .setReadTimeout(32 * 1000)
                .setTcpNoDelay(true)
                .build());
    }

    private String getBaseUrl() {
        return ConfigManager.getInstance().getBaseUrl();
    }


    /**
     * Drops the selection without calling statusCallback, unlike setSelectedDeviceIndex(-1), which
     * notifies listeners.
     */
    public void clear() {
        this.selectDevice = null;
        this.selectedDeviceIndex = -1;
    }

    public List<OREDeviceModel> getBindedDevices() {
        return bindedDevices;
    }

    /**
     * Looks the selected device up by id and caches its position; for list [A, B] with B selected
     * it stores and returns 1. When there is no selection or the id is no longer listed, the
     * previous cached value is returned unchanged.
     */
    public int getSelectedDeviceIndex() {
        for (int i = 0; i < bindedDevices.size(); i++) {
            if (selectDevice != null && bindedDevices.get(i).getId().equals(selectDevice.getId())) {
                return (selectedDeviceIndex = i);
            }
        }
        return selectedDeviceIndex;
    }

    /**
     * Linear search by id with contentEquals; returns null when no bound device matches, which
     * callers such as queryStatus treat as nothing to update.
     */
    public OREDeviceModel getDevice(String deviceId) {
        for (OREDeviceModel device :
                bindedDevices) {
            if (device.getId().contentEquals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public OREDeviceModel getSelectedDevice() {
        return selectDevice;
    }

    /**
     * Passing -1 clears the selection and notifies; another index changes the selection only when
     * it differs from the cached one and is below the list size, so re-selecting the current index
     * sends no notification.
     */
    public void setSelectedDeviceIndex(int selectedDeviceIndex) {
        if (selectedDeviceIndex == -1) {
            this.selectedDeviceIndex = selectedDeviceIndex;
            this.selectDevice = null;
            if (statusCallback != null) {
                statusCallback.onSelectDeviceChange(this.selectDevice);
            }
        }
        // For -1 this test is false after the block above, since the cached index has just become
        // -1, so a clear reports once.
        if (this.selectedDeviceIndex != selectedDeviceIndex && selectedDeviceIndex < getBindedDevices().size()) {
            this.selectedDeviceIndex = selectedDeviceIndex;
            this.selectDevice = getBindedDevices().get(this.selectedDeviceIndex);
            BuglyLog.i(TAG,"WiFi:///选中设备" + selectedDeviceIndex + getBindedDevices().get(this.selectedDeviceIndex).getId() + "-=-=" + selectDevice.getId()+"电机数" + selectDevice.getMotorNumber());
            if (statusCallback != null) {
                statusCallback.onSelectDeviceChange(this.selectDevice);
            }
        }
    }

    //获取已绑定的设备
    public void getBindDevice(final OREUserModel user, final OREHttpCallback callback) {
        // An absent or invalid user returns at once without calling the callback, so callers get
        // no reply at all in that case.
        if (user == null || !user.isVaild()) {
            return;
        }

        // The same three query parameters go with every server call in this class: the device's
        // default time zone id, the user id and the session token.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("timezone", TimeZone.getDefault().getID());
        parmas.put("userid", user.id);
        parmas.put("token", user.token);


        // OkHttp runs this callback on a worker thread, so each outcome is handed to mainHandler
        // before the caller's callback is invoked.
        OREHttpManager.get(getBaseUrl() + GET_BIND_DEVICE, parmas, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Transport failures are reported as errno "-1001" with the exception's localized
                // message.
                e.printStackTrace();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1001", e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the raw text is kept and parsed twice: first
                // into OREBaseResponseModel for errno and msg, then again below for the data
                // array.
                String jsonStr = response.body().string();
                BuglyLog.i(TAG, "当前绑定的设备:" + jsonStr);
                final OREBaseResponseModel responseModel = LHGsonUtil.jsonStrToObj(jsonStr, OREBaseResponseModel.class);
                if (callback != null) {
                    // A reply that fails to parse or lacks errno or msg is reported as "-1002";
                    // this whole branch sits inside the callback null check, so with a null
                    // callback the device list is not refreshed.
                    if (responseModel == null || TextUtils.isEmpty(responseModel.errno) || TextUtils.isEmpty(responseModel.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                    } else {
                        // Errno "0" is success; any other value goes back to the caller with the
                        // server's own errno and msg.
                        if (responseModel.errno.equals("0")) {
                            JsonParser jp = new JsonParser();
                            JsonElement je = jp.parse(jsonStr);
                            JsonObject jo = je.getAsJsonObject();
                            // The data array is read with Gson's tree API and mapped to
                            // OREDeviceModel objects through a TypeToken, because a generic List
                            // type cannot be passed as a plain class.
                            JsonArray jsonArray = jo.getAsJsonArray("data");

                            Gson gson = new Gson();
                            try {
                                // Replaces the cached list with a new instance; the selection
                                // index is not recomputed here, only on the next
                                // getSelectedDeviceIndex call.
                                bindedDevices = gson.fromJson(jsonArray, new TypeToken<List<OREDeviceModel>>() {
                                }.getType());
                                // Entries matching the selected device are swapped for the
                                // selected object itself, so state gathered on it, such as ip and
                                // massage settings, survives the refresh and selectDevice stays a
                                // member of the list.
                                for (int i = 0; i < bindedDevices.size(); i++) {
                                    if (bindedDevices.get(i).isEqual(selectDevice)){
                                        bindedDevices.set(i, selectDevice);
                                    }
                                }

                            }catch (JsonSyntaxException e){
                                e.printStackTrace();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure("-1002", "Unknow Error");
                                    }
                                });
                                // Returning here keeps onResponse from also firing after the
                                // failure has been posted.
                                return;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Success carries no payload; callers read the refreshed list
                                    // through getBindedDevices().
                                    callback.onResponse(null);
                                }
                            });

                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(responseModel.errno, responseModel.msg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server to bind deviceId to the user; an empty id or invalid user returns with no
     * callback, and the local list is not touched, so a getBindDevice refresh is needed to see the
     * new device.
     */
    public void bindDevice(final OREUserModel user, final String deviceId, final OREHttpCallback callback) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (user == null || !user.isVaild()) {
            return;
        }

        // org.json put only throws for invalid keys or numbers, but the failure path still reports
        // "-1002" and stops before any request is sent.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002", "Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("timezone", TimeZone.getDefault().getID());
        parmas.put("userid", user.id);
        parmas.put("token", user.token);


        // The JSON body carries device_id while credentials travel as query parameters; the reply
        // is handled exactly as in the other HTTP calls.
        OREHttpManager.post(getBaseUrl() + BIND_DEVICE, parmas, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1001", e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                BuglyLog.i(TAG, "绑定设备结果:" + jsonStr);
                final OREBaseResponseModel responseModel = LHGsonUtil.jsonStrToObj(jsonStr, OREBaseResponseModel.class);
                if (callback != null) {
                    if (responseModel == null || TextUtils.isEmpty(responseModel.errno) || TextUtils.isEmpty(responseModel.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                    } else {
                        if (responseModel.errno.equals("0")) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(null);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(responseModel.errno, responseModel.msg);
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    /**
     * Renames a device on the server; both the id and the new name must be non-empty, and the
     * cached OREDeviceModel keeps its old name until the list is fetched again.
     */
    public void renameDevice(final OREUserModel user, final String deviceId, final String name, final OREHttpCallback callback) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(name)) {
            return;
        }
        if (user == null || !user.isVaild()) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("device_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002", "Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("timezone", TimeZone.getDefault().getID());
        parmas.put("userid", user.id);
        parmas.put("token", user.token);


        OREHttpManager.post(getBaseUrl() + RENAME_DEVICE, parmas, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1001", e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                BuglyLog.i(TAG, "重命名结果:" + jsonStr);
                final OREBaseResponseModel responseModel = LHGsonUtil.jsonStrToObj(jsonStr, OREBaseResponseModel.class);
                if (callback != null) {
                    if (responseModel == null || TextUtils.isEmpty(responseModel.errno) || TextUtils.isEmpty(responseModel.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                    } else {
                        if (responseModel.errno.equals("0")) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(null);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(responseModel.errno, responseModel.msg);
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    /**
     * Stores the bed type for a device on the server under bed_type; the type value is passed
     * through unchecked, and success brings no payload.
     */
    public void setDeviceType(final OREUserModel user, final String deviceId, final int type, final OREHttpCallback callback) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (user == null || !user.isVaild()) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("bed_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002", "Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("timezone", TimeZone.getDefault().getID());
        parmas.put("userid", user.id);
        parmas.put("token", user.token);


        OREHttpManager.post(getBaseUrl() + DEVICE_TYPE, parmas, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1001", e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                BuglyLog.i(TAG, "设置设备类型:" + jsonStr);
                final OREBaseResponseModel responseModel = LHGsonUtil.jsonStrToObj(jsonStr, OREBaseResponseModel.class);
                if (callback != null) {
                    if (responseModel == null || TextUtils.isEmpty(responseModel.errno) || TextUtils.isEmpty(responseModel.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                    } else {
                        if (responseModel.errno.equals("0")) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(null);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(responseModel.errno, responseModel.msg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }


    /**
     * Fetches network info for a device and copies ip, mac, wifi and bssid into the cached model;
     * the ip set here is what activate() and isAvailable() use for the socket.
     */
    public void queryInfoStatus(final OREUserModel user, final String deviceID,final OREHttpCallback callback) {
        if(TextUtils.isEmpty(deviceID)) {
            return;
        }
        if(user == null || !user.isVaild()) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceID);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002", "Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("timezone", TimeZone.getDefault().getID());
        parmas.put("userid", user.id);
        parmas.put("token", user.token);


        OREHttpManager.post(getBaseUrl() + DEVICE_INFO, parmas, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if(callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1001", e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                BuglyLog.i(TAG,"获取设备信息:" + jsonStr);
                final OREBaseResponseModel responseModel = LHGsonUtil.jsonStrToObj(jsonStr,OREBaseResponseModel.class);
                if(callback != null) {
                    if (responseModel == null || TextUtils.isEmpty(responseModel.errno) || TextUtils.isEmpty(responseModel.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                    } else {
                        if(responseModel.errno.equals("0")) {
                            JSONObject jsonObject = null;

                            // When the device is not in the cached list, nothing is parsed and the
                            // caller's onResponse receives null instead of the data object.
                            OREDeviceModel deviceModel = getDevice(deviceID);
                            if (deviceModel != null) {
                                BuglyLog.i(TAG, "更新的设备" + deviceModel.getId() + "-=-" + deviceID);
                                try {
                                    // getString throws when any of the four keys is missing, which
                                    // is reported as "-1002"; fields already copied before the
                                    // missing key keep their new values.
                                    jsonObject = new JSONObject(jsonStr).getJSONObject("data");
                                    deviceModel.ip = jsonObject.getString("ip");
                                    deviceModel.mac = jsonObject.getString("mac");
                                    deviceModel.wifi = jsonObject.getString("wifi");
                                    deviceModel.bssid = jsonObject.getString("bssid");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFailure("-1002", "Unknow Error");
                                        }
                                    });
                                    return;
                                }
                            }

                            // A final copy is needed because the anonymous Runnable can only
                            // capture effectively final locals.
                            final JSONObject finalJsonObject = jsonObject;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    callback.onResponse(finalJsonObject);
                                }
                            });
                        }else{
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(responseModel.errno,responseModel.msg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Polls online state and the latest device frame through the server, so status can be read
     * when no socket is open.
     */
    public void queryStatus(final OREUserModel user, final String deviceID,final OREHttpCallback callback) {
        if(TextUtils.isEmpty(deviceID)) {
            return;
        }
        if(user == null || !user.isVaild()) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceID);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002", "Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("timezone", TimeZone.getDefault().getID());
        parmas.put("userid", user.id);
        parmas.put("token", user.token);


        OREHttpManager.post(getBaseUrl() + DEVICE_STATUS, parmas, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if(callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1001", e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                BuglyLog.i(TAG,"获取设备状态:" + jsonStr);
                final OREBaseResponseModel responseModel = LHGsonUtil.jsonStrToObj(jsonStr,OREBaseResponseModel.class);
                if(callback != null) {
                    if (responseModel == null || TextUtils.isEmpty(responseModel.errno) || TextUtils.isEmpty(responseModel.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                    } else {
                        if(responseModel.errno.equals("0")) {
                            JSONObject jsonObject = null;

                            // Only a device found in the cached list is updated; otherwise
                            // onResponse gets null.
                            OREDeviceModel deviceModel = getDevice(deviceID);
                            if (deviceModel != null) {
                                BuglyLog.i(TAG, "更新的设备" + deviceModel.getId() + "-=-" + deviceID);
                                try {
                                    jsonObject = new JSONObject(jsonStr).getJSONObject("data");
                                    deviceModel.is_online = jsonObject.getString("is_online");
                                    // The peripherals string is passed to handleData as bytes,
                                    // which parses it as JSON with a tt_upload hex field, so
                                    // server status and socket frames share one decoder; that
                                    // decoder writes into selectDevice, not into deviceModel.
                                    handleData(jsonObject.getString("peripherals").getBytes());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFailure("-1002", "Unknow Error");
                                        }
                                    });
                                    return;
                                }
                            }

                            final JSONObject finalJsonObject = jsonObject;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    callback.onResponse(finalJsonObject);
                                }
                            });
                        }else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(responseModel.errno, responseModel.msg);
                                }
                            });
                        }
                    }

                }
            }
        });
    }

    /**
     * Sends one command frame, given as hex text, to the device through the server; this is the
     * fallback path every command method uses when isAvailable() is false.
     */
    public void control(OREUserModel user, String deviceId, String data, final OREHttpCallback callback) {
        if(TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(data)) {
            return;
        }
        if(user == null || !user.isVaild()) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            // putOpt omits the key when the value is null; data is already known to be non-empty
            // here, so cmd is always present.
            jsonObject.putOpt("cmd", data);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002", "Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("timezone", TimeZone.getDefault().getID());
        parmas.put("userid", user.id);
        parmas.put("token", user.token);


        // Outcomes follow the shared pattern: "-1001" for transport errors, "-1002" for unusable
        // replies, the server errno otherwise.
        OREHttpManager.post(getBaseUrl() + CONTROL_URL, parmas, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if(callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1001", e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                BuglyLog.i(TAG,"控制设备:" + jsonStr);
                final OREBaseResponseModel responseModel = LHGsonUtil.jsonStrToObj(jsonStr,OREBaseResponseModel.class);
                if(callback != null) {
                    if (responseModel == null || TextUtils.isEmpty(responseModel.errno) || TextUtils.isEmpty(responseModel.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                    } else {
                        if(responseModel.errno.equals("0")) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(null);
                                }
                            });

                        }else{
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(responseModel.errno,responseModel.msg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

  /**
   * A successful unbind also removes the device from the cached list and clears the selection
   * when it was the selected device.
   */
  public void deleteDevice(OREUserModel user, final String deviceID,final OREHttpCallback callback) {
        // An empty id or invalid user returns without calling back, and nothing is removed
        // locally.
        if (TextUtils.isEmpty(deviceID)) {
            return;
        }
        if (user == null || !user.isVaild()) {
            return;
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceID);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002", "Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("timezone", TimeZone.getDefault().getID());
        parmas.put("userid", user.id);
        parmas.put("token", user.token);


        OREHttpManager.post(getBaseUrl() + DEVICE_DELETE, parmas, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1001", e.getLocalizedMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                BuglyLog.i(TAG, "删除设备结果:" + jsonStr);
                final OREBaseResponseModel responseModel = LHGsonUtil.jsonStrToObj(jsonStr, OREBaseResponseModel.class);
                if (callback != null) {
                    if (responseModel == null || TextUtils.isEmpty(responseModel.errno) || TextUtils.isEmpty(responseModel.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                    } else {
                        if (responseModel.errno.equals("0")) {
                            // Iterates over a copy so that removing from bindedDevices does not
                            // throw ConcurrentModificationException; every entry with the id is
                            // removed, duplicates included.
                            List<OREDeviceModel> list = new ArrayList<>(bindedDevices);
                            for (OREDeviceModel deviceModel :
                                    list) {
                                if (deviceModel.getId().equals(deviceID)) {
                                    bindedDevices.remove(deviceModel);
                                    BuglyLog.i(TAG, "删除设备");
                                }
                            }
                            // If the removed device was selected, the selection is cleared
                            // directly, without the statusCallback notification that
                            // setSelectedDeviceIndex(-1) would send.
                            if (selectDevice != null && selectDevice.getId().equals(deviceID)) {
                                selectedDeviceIndex = -1;
                                selectDevice = null;
                            }

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(null);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(responseModel.errno, responseModel.msg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }



    /**
     * Decodes a JSON payload whose tt_upload field holds a hex frame, and writes the result into
     * selectDevice. The first bytes of the frame choose the format: header bytes 165 and 90 mark a
     * binary frame routed by an action code, hex starting "ed80" carries alarm settings, and
     * anything else is read as one hex digit per setting.
     */
    private void handleData(byte[] data) {

        // Decoded with the platform default charset; a payload that is not JSON or lacks tt_upload
        // hits the catch and is dropped without any callback.
        String content = new String(data);
        String hex = "";
        try {
            // Lower-casing lets the "ed" and "80" prefix tests below match regardless of how the
            // device writes hex letters.
            hex = new JSONObject(content).getString("tt_upload").toLowerCase();

        }catch (JSONException e){
            return;
        }

        if(hex != null) {
            byte[] setData = ORESocketClient.hexStringToByte(hex);
            BuglyLog.i(TAG,"收到数据" + hex);
            // Decoded values are stored on the selected device, so frames arriving with no
            // selection are discarded.
            if (selectDevice == null) {
                return;
            }

            // Five characters are the least the digit branch reads, through substring(4, 5).
            if (hex.length() < 5) {
                return;
            }
            // Masking with 0xFF compares the bytes unsigned; without it a byte of 165 would read
            // as a negative number and never match.
            if ((setData[0] & 0xFF) == (165) && (setData[1] & 0xFF) == 90) {

                // Builds a 16-bit code from bytes 5 and 6: bytes 0x20 and 0x50 give (0x20 << 8) +
                // 0x50 = 0x2050. Java bytes are signed, so the sum equals the listed codes only
                // while byte 6 is below 0x80, which holds for every case here.
                int actionCode = (setData[5] << 8) + setData[6];
                // Captured now so that the posted notifications still name this device even if the
                // selection changes before they run.
                final OREDeviceModel decodedDevice = selectDevice;
                switch (actionCode) {

                    // Massage status frame: bytes 8 and 9 are head and foot intensity, 10 the time
                    // step, 11 the wave, 12 the light flag and 13 the massage flag.
                    case 0x2050:
                        // Byte 13 is the highest index read, so fewer than 14 bytes cannot be
                        // decoded and the frame is dropped.
                        if (setData.length < 14) return;
                        selectDevice.setHeadIntensity(setData[8]);
                        selectDevice.setFootIntensity(setData[9]);
                        // Time step 1, 2 or 3 maps to 10, 20 or 30 minutes; any other value,
                        // including 0, stores 0.
                        switch (setData[10]) {
                            case 0x01:
                                selectDevice.setMassageTime(10);
                                break;
                            case 0x02:
                                selectDevice.setMassageTime(20);
                                break;
                            case 0x03:
                                selectDevice.setMassageTime(30);
                                break;
                            default:
                                selectDevice.setMassageTime(0);
                        }
                        selectDevice.setMassageWave(setData[11]);
                        selectDevice.setLightOn((setData[12] > 0));
                        selectDevice.setMassageOn(setData[13] > 0);
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (statusCallback != null) {
                                    statusCallback.onStatusChange(decodedDevice, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                                }
                            }
                        });
                        break;
                    // Codes 0x2060 to 0x2064 each confirm one saved memory position and report it
                    // through operateCallback on the main thread; unlisted codes are ignored.
                    case 0x2063:
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(decodedDevice, DeviceOperateCallback.OPERATE_MEMORY_TYPE_ANTI_SAVE);
                                }
                            }
                        });
                        break;
                    case 0x2061:
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(decodedDevice, DeviceOperateCallback.OPERATE_MEMORY_TYPE_LOUNGE_SAVE);
                                }
                            }
                        });
                        break;
                    case 0x2064:
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(decodedDevice, DeviceOperateCallback.OPERATE_MEMORY_TYPE_MEMORY1_SAVE);
                                }
                            }
                        });
                        break;
                    case 0x2060:
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(decodedDevice, DeviceOperateCallback.OPERATE_MEMORY_TYPE_ZG_SAVE);
                                }
                            }
                        });
                        break;

                    case 0x2062:
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (operateCallback != null) {
                                    operateCallback.onOperateSuccess(decodedDevice, DeviceOperateCallback.OPERATE_MEMORY_TYPE_TV_SAVE);
                                }
                            }
                        });
                        break;
                    default:
                }
            } else if (hex.substring(0, 2).endsWith("ed") && hex.substring(2, 4).endsWith("80")) {
                // Alarm frame: bytes 3 to 6 hold hour, minute, repeat and type, and the frame is
                // converted again here rather than reusing setData.
                BuglyLog.i(TAG, "闹钟数据" + ORESocketClient.hexStringToByte(hex));
                byte[] alarmData = ORESocketClient.hexStringToByte(hex);
                selectDevice.alarmHour = alarmData[3];
                selectDevice.alarmMin = alarmData[4];
                selectDevice.alarmRepeat = alarmData[5];
                selectDevice.alarmType = alarmData[6];
                // An all-zero alarm means no alarm is set, so the alarm counts as off; any
                // non-zero field turns it on.
                if (selectDevice.alarmHour == 0 && selectDevice.alarmMin == 0 && selectDevice.alarmRepeat == 0 && selectDevice.alarmType == 0) {
                    selectDevice.setAlarmOn(false);
                } else {
                    selectDevice.setAlarmOn(true);
                }


                // This branch calls statusCallback directly instead of posting it, so listeners
                // run on the thread that delivered the data, the socket reader or an OkHttp
                // worker.
                if (statusCallback != null) {
                    statusCallback.onStatusChange(selectDevice, DeviceStatusCallback.DEVICE_STATUS_ALARM);
                }
            }else{

                // Digit format, one hex digit per setting: digit 0 is the time step, 1 head, 2
                // foot, 3 light and 4 wave. For "25413": time 20, head 3, foot 2, light on, wave
                // 2.
                String step = hex.substring(0, 1);
                switch(step) {
                    case "1": selectDevice.setMassageTime(10); break;
                    case "2": selectDevice.setMassageTime(20); break;
                    case "3": selectDevice.setMassageTime(30); break;
                    default: selectDevice.setMassageTime(0);
                }
                // Head levels come in pairs: digits 1 and 2 give 1, 3 and 4 give 2, 5 and 6 give
                // 3, and anything else gives 0; the foot digit uses the same table.
                String headInfo = hex.substring(1, 2);
                switch(headInfo) {
                    case "1": selectDevice.setHeadIntensity(1); break;
                    case "2": selectDevice.setHeadIntensity(1); break;
                    case "3": selectDevice.setHeadIntensity(2); break;
                    case "4": selectDevice.setHeadIntensity(2); break;
                    case "5": selectDevice.setHeadIntensity(3); break;
                    case "6": selectDevice.setHeadIntensity(3); break;
                    default: selectDevice.setHeadIntensity(0);
                }
                String footInfo = hex.substring(2, 3);
                switch(footInfo) {
                    case "1": selectDevice.setFootIntensity(1); break;
                    case "2": selectDevice.setFootIntensity(1); break;
                    case "3": selectDevice.setFootIntensity(2); break;
                    case "4": selectDevice.setFootIntensity(2); break;
                    case "5": selectDevice.setFootIntensity(3); break;
                    case "6": selectDevice.setFootIntensity(3); break;
                    default: selectDevice.setFootIntensity(0);
                }
                // Wave digits 1 to 4 map to 0 to 3; any other digit also gives 0, so it cannot be
                // told apart from digit 1.
                String massageInfo = hex.substring(4, 5);
                switch(massageInfo) {
                    case "1": selectDevice.setMassageWave(0); break;
                    case "2": selectDevice.setMassageWave(1); break;
                    case "3": selectDevice.setMassageWave(2); break;
                    case "4": selectDevice.setMassageWave(3); break;
                    default: selectDevice.setMassageWave(0);
                }
                // The light is on only when digit 3 is "1".
                String lightInfo = hex.substring(3, 4);
                selectDevice.setLightOn(lightInfo.endsWith("1"));

                // The device is copied to a final local so the posted Runnable reports this
                // instance even if selectDevice changes before it runs.
                final OREDeviceModel digitModel = selectDevice;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCallback != null) {
                            statusCallback.onStatusChange(digitModel, DeviceStatusCallback.DEVICE_STATUS_MASSAGE);
                        }
                    }
                });
            }

        }
    }


    /**
     * Wraps a protocol frame as {"tt_download": hex} and writes the JSON bytes to the socket; it
     * does not check the connection, so callers test isAvailable() first where they need the HTTP
     * fallback.
     */
    private void sendCmd(byte[] data) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // The socket frame uses the key tt_download, while the HTTP control() body puts the
            // same hex under cmd.
            jsonObject.put("tt_download", ORESocketClient.bytesToHexString(data));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        BuglyLog.i(TAG,"发送命令" + jsonObject.toString());
        socketClient.send(jsonObject.toString().getBytes());
    }

    @Override
    public boolean isAvailable() {
        // True only when a device is selected, the socket reports connected, and its remote IP
        // equals that device's ip; a socket still connected to a previously selected bed therefore
        // counts as unavailable, and commands fall back to HTTP.
        return selectDevice != null && socketClient.isConnect() && !TextUtils.isEmpty(socketClient.getRemoteIp()) && socketClient.getRemoteIp().equals(selectDevice.ip);
    }

    /**
     * Opens the socket to the selected device: it replaces the socket callback, drops any current
     * connection, then connects to the device ip on port 9090. With no selection it only reports
     * onConnectFailed with a null device.
     */
    @Override
    public void activate() {
        BuglyLog.i(TAG,"开始连接" + (selectDevice != null ? selectDevice.getId() : null));

        if(selectDevice == null) {
            if (mDeviceConnectCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceConnectCallback.onConnectFailed(selectDevice);
                    }
                });
            }
            return;
        }
        // Each activate() installs a fresh callback; every event reads selectDevice when the
        // posted Runnable runs, so it reports whichever device is selected at that moment.
        socketClient.setCallback(new ORESocketClientCallback() {
            @Override
            public void onConnectSuccess(ORESocketClient client) {
                if(mDeviceConnectCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceConnectCallback.onConnectSuccessed(selectDevice);
                        }
                    });
                }
            }

            @Override
            public void onConnectFailed(ORESocketClient client) {
                if(mDeviceConnectCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceConnectCallback.onConnectFailed(selectDevice);
                        }
                    });
                }
            }

            @Override
            public void onDisconnect(ORESocketClient client) {
                // Disconnects are reported only while the inherited disconnectBySelf flag is set
                // by disconnect(); the flag is reset on the first report, so other socket drops
                // produce no onDisconnect.
                if(disconnectBySelf) {
                    disconnectBySelf = false;
                    if (mDeviceConnectCallback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceConnectCallback.onDisconnect(selectDevice);
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceive(ORESocketClient client, byte[] data) {
                // Socket data goes through the same handleData decoder as the server status
                // payload.
                handleData(data);
            }

            @Override
            public void onWriteFailed(ORESocketClient client, byte[] data) {

            }
        });

        // Called before connect so that a previous connection is closed first; this also sets
        // disconnectBySelf, so closing the old link is reported through onDisconnect.
        disconnect();

        // Needs selectDevice.ip, normally filled by queryInfoStatus.
        socketClient.connect(selectDevice.ip,9090,null);
    }

    /**
     * Marks the coming disconnect as requested by the app so onDisconnect reports it.
     */
    @Override
    public void disconnect() {
        disconnectBySelf = true;
        socketClient.disconnect();
    }

    /**
     * Starts moving the chosen motor down; the frame repeats every 300 ms over the socket until
     * motorStop or another command cancels the loop. This path never checks isAvailable() and has
     * no HTTP fallback.
     */
    @Override
    public void motorDown(int type) {
        // Stops any running repeat loop first, so two frames are never repeated at once.
        mainHandler.removeCallbacks(mMotorRunnable);
        switch (type) {
            case MOTOR_TYPE_HEAD:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HEAD, BedProtocolInterface.SUBFUNCTION_DOWN, null);
                break;
            case MOTOR_TYPE_FOOT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_FOOT, BedProtocolInterface.SUBFUNCTION_DOWN, null);
                break;
            case MOTOR_TYPE_UNION:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_UNION, BedProtocolInterface.SUBFUNCTION_DOWN, null);

                break;
            case MOTOR_TYPE_HEADTILT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HEADTILT, BedProtocolInterface.SUBFUNCTION_DOWN, null);

                break;
            case MOTOR_TYPE_LUMBAR:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_LUMBAR, BedProtocolInterface.SUBFUNCTION_DOWN, null);

                break;
        }
        // An unknown motor type leaves data as it was, so the previous frame, if any, is repeated.
        if (data == null || data.length <= 0) {
            return;
        }else{
            mainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Cancels the repeat loop and any pending memory-done report, then sends one stop-all frame
     * 100 ms later, over the socket only.
     */
    @Override
    public void motorStop() {
        mainHandler.removeCallbacks(mMotorRunnable);
        mainHandler.removeCallbacks(saveMemoryRunnable);
        // This overwrites data, so a repeat loop that slipped through would now resend the stop
        // frame instead of the move frame.
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_ALL, BedProtocolInterface.SUBFUNCTION_NONE, null);
        if (data == null || data.length <= 0) {
            return;
        }
        // The delayed runnable reads the data field when it runs, so it sends whichever frame is
        // stored at that moment.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCmd(data);
            }
        },100L);
    }

    /**
     * Mirror of motorDown with the up subfunction: same repeat loop, same socket-only path and
     * same handling of unknown types.
     */
    @Override
    public void motorUp(int type) {
        mainHandler.removeCallbacks(mMotorRunnable);

        switch (type) {
            case MOTOR_TYPE_HEAD:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HEAD, BedProtocolInterface.SUBFUNCTION_UP, null);
                break;
            case MOTOR_TYPE_FOOT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_FOOT, BedProtocolInterface.SUBFUNCTION_UP, null);
                break;
            case MOTOR_TYPE_UNION:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_UNION, BedProtocolInterface.SUBFUNCTION_UP, null);

                break;
            case MOTOR_TYPE_HEADTILT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_HEADTILT, BedProtocolInterface.SUBFUNCTION_UP, null);

                break;
            case MOTOR_TYPE_LUMBAR:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MOTOR_TYPE_LUMBAR, BedProtocolInterface.SUBFUNCTION_UP, null);

                break;
        }
        if (data == null || data.length <= 0) {
            return;
        }else{
            mainHandler.post(mMotorRunnable);
        }
    }

    /**
     * Recalls a stored bed position and records which save code saveMemoryRunnable will report.
     */
    @Override
    public void callMemory(int type) {
        // An unknown type leaves both data and saveMemoryOperateCode as they were, so the previous
        // recall frame can be sent again.
        mainHandler.removeCallbacks(mMotorRunnable);
        switch (type) {
            case MEMORY_TYPE_FLAT:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_FLAT, BedProtocolInterface.SUBFUNCTION_CALL, null);
                this.saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_FLAT_SAVE;
                break;
            case MEMORY_TYPE_ANTI:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_ANTI, BedProtocolInterface.SUBFUNCTION_CALL, null);
                this.saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_ANTI_SAVE;
                break;
            case MEMORY_TYPE_LOUNGE:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_LOUNGE, BedProtocolInterface.SUBFUNCTION_CALL, null);
                this.saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_LOUNGE_SAVE;
                break;
            case MEMORY_TYPE_MEMORY1:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_MEMORY1, BedProtocolInterface.SUBFUNCTION_CALL, null);
                this.saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_MEMORY1_SAVE;
                break;
            case MEMORY_TYPE_ZG:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_ZG, BedProtocolInterface.SUBFUNCTION_CALL, null);
                this.saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_ZG_SAVE;
                break;
            case MEMORY_TYPE_TV:
                data = mProtocol.getData(BedProtocolInterface.FUNCTION_MEMORY_TYPE_TV, BedProtocolInterface.SUBFUNCTION_CALL, null);
                this.saveMemoryOperateCode = DeviceOperateCallback.OPERATE_MEMORY_TYPE_TV_SAVE;
                break;
        }
        if (data == null || data.length <= 0) {
            return;
        }else{
            // Over the socket the frame repeats every 300 ms and success is assumed after 1000 * 5
            // + 200 = 5200 ms unless motorStop runs first; the HTTP path sends once and never
            // calls saveMemoryRunnable.
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
                mainHandler.postDelayed(saveMemoryRunnable, 1000 * 5 + 200);
            }else{
                // The fallback reads selectDevice.getId() directly, so a device must be selected
                // before this call.
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void saveMemory(int type) {

    }


    /**
     * Asks the device for its massage state; the reply comes back through handleData. It goes over
     * the socket only, with no isAvailable() check.
     */
    @Override
    public void queryMassageStatus() {
        sendCmd(mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE, BedProtocolInterface.SUBFUNCTION_QUERY, null));

    }

    /**
     * Over the socket the light frame is fed into the 300 ms repeat loop and keeps being resent
     * until another command cancels it; without a socket to the selected device it is sent once
     * through control().
     */
    @Override
    public void turnOnLight() {
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_LIGHT, BedProtocolInterface.SUBFUNCTION_ON, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void turnOffLight() {
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_LIGHT, BedProtocolInterface.SUBFUNCTION_ON, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    /**
     * Same send pattern as the light commands: a repeating socket frame, or one HTTP control()
     * call when the socket is not on the selected device.
     */
    @Override
    public void turnOnMassage() {
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE, BedProtocolInterface.SUBFUNCTION_ON, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void turnOffMassage() {
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE, BedProtocolInterface.SUBFUNCTION_OFF, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void massageTimeDecrease() {

    }

    @Override
    public void massageTimeIncrease() {

    }

    /**
     * Minutes 10, 20 and 30 map to protocol levels 1 to 3; for 20 the frame carries
     * SUBFUNCTION_LEVEL2. Other values leave value at 0 and are still passed to mProtocol.getData.
     */
    @Override
    public void setMassageTime(int time) {
        int value = 0;
        switch (time) {
            case 10:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL1;
                break;
            case 20:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL2;
                break;
            case 30:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL3;
                break;
        }
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_TIME, value, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void massageHeadIntensityDecrease() {

    }

    @Override
    public void massageHeadIntensityIncrease() {

    }

    /**
     * Intensity 1 to 3 maps to LEVEL1 to LEVEL3 on FUNCTION_MASSAGE_ALL; other levels send value
     * 0.
     */
    @Override
    public void setMassageIntensity(int level) {
        int value = 0;
        switch (level) {
            case 1:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL1;
                break;
            case 2:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL2;
                break;
            case 3:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL3;
                break;
        }
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_ALL, value, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void setMassageHeadIntensity(int level) {

    }

    /**
     * Steps intensity up through the protocol's increase subfunction; the device applies the step
     * itself.
     */
    @Override
    public void massageIntensityIncrease() {
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_ALL, BedProtocolInterface.SUBFUNCTION_INCREASE, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void massageFootIntensityDecrease() {

    }

    @Override
    public void massageFootIntensityIncrease() {

    }

    @Override
    public void massageIntensityDecrease() {
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_ALL, BedProtocolInterface.SUBFUNCTION_DECREASE, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void setMassageFootIntensity(int level) {

    }

    /**
     * Mode 1 to 3 maps to LEVEL1 to LEVEL3 on the wave function; any other mode sends value 0.
     */
    @Override
    public void setMassageMode(int mode) {
        int value = 0;
        switch (mode) {
            case 1:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL1;
                break;
            case 2:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL2;
                break;
            case 3:
                value = BedProtocolInterface.SUBFUNCTION_LEVEL3;
                break;
        }
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_WAVE, value, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    /**
     * Steps the massage wave down through the device's decrease subfunction, using the same
     * socket-or-HTTP send as the other massage commands.
     */
    @Override
    public void massageModeDecrease() {
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_WAVE, BedProtocolInterface.SUBFUNCTION_DECREASE, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    @Override
    public void massageModeIncrease() {
        mainHandler.removeCallbacks(mMotorRunnable);
        data = mProtocol.getData(BedProtocolInterface.FUNCTION_MASSAGE_WAVE, BedProtocolInterface.SUBFUNCTION_INCREASE, null);
        if (data == null || data.length <= 0) {
            return;
        }else{
            if (isAvailable()) {
                mainHandler.post(mMotorRunnable);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(data), controlHttpCallback);
            }
        }
    }

    /**
     * Alarm commands pass param through to mProtocol.getData to build the frame, use a local frame
     * instead of the shared data field, and send it once rather than through the repeat loop.
     */
    @Override
    public void turnOffAlarm(byte[] param) {
        byte[] setData = mProtocol.getData(BedProtocolInterface.FUNCTION_ALARM, BedProtocolInterface.SUBFUNCTION_OFF, param);
        // An empty or null frame sends nothing; otherwise the socket is used when available, and
        // control() through the server when not.
        if (setData != null && setData.length > 0) {
            if (isAvailable()) {
                sendCmd(setData);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(setData), controlHttpCallback);
            }
        }
    }

    /**
     * Same one-shot send as turnOffAlarm with the on subfunction; the param bytes go into the
     * frame as given.
     */
    @Override
    public void turnOnAlarm(byte[] param) {
        byte[] setData = mProtocol.getData(BedProtocolInterface.FUNCTION_ALARM, BedProtocolInterface.SUBFUNCTION_ON, param);
        if (setData != null && setData.length > 0) {
            if (isAvailable()) {
                sendCmd(setData);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(setData), controlHttpCallback);
            }
        }
    }

    /**
     * The reply is decoded by handleData's alarm branch, which updates the selected device's alarm
     * fields and alarm flag.
     */
    @Override
    public void queryAlarmStatus() {
        byte[] setData = mProtocol.getData(BedProtocolInterface.FUNCTION_ALARM, BedProtocolInterface.SUBFUNCTION_QUERY, null);
        if (setData != null && setData.length > 0) {
            if (isAvailable()) {
                sendCmd(setData);
            }else{
                control(ConfigManager.getInstance().getUser(), selectDevice.getId(), ORESocketClient.bytesToHexString(setData), controlHttpCallback);
            }
        }
    }
}
