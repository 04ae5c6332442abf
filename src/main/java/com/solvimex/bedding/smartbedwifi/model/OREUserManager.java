/*
 * Client-side account operations against a backend: login, registration and reset verification
 * codes by phone or email, registration, password reset and change, renaming, profile lookup and
 * logout. Each request method checks its arguments, builds a JSON body and/or a params map that
 * always carries the device's time zone ID, and passes them with getBaseUrl() plus a path constant
 * to OREHttpManager. The okhttp Callback parses the reply into OREBaseResponseModel. Errno "0" is
 * success; any other non-empty errno is passed on with msg; transport failures become "-1001" and
 * local or parsing failures "-1002". Every result is posted through a main-looper Handler, and the
 * singleton keeps the logged-in OREUserModel mirrored into ConfigManager.
 */
package com.solvimex.bedding.smartbedwifi.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvimex.bedding.smartbedwifi.util.LHGsonUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly built singleton whose only state is the cached current user and a main-looper Handler,
 * so every caller shares one user session and one dispatch target.
 */
public class OREUserManager {
    private static final String TAG = "OREUserManager";

    /**
     * Created during class initialization, so getInstance() needs no locking and always returns
     * this same object.
     */
    private static final OREUserManager ourInstance = new OREUserManager();

    public static OREUserManager getInstance() {
        return ourInstance;
    }

    /**
     * In-memory copy of the logged-in user. Null means either logged out or not yet read from
     * ConfigManager, and getCurrentUser() resolves the second case lazily.
     */
    private OREUserModel currentUser = null;
    /**
     * Bound to the main looper when the singleton is built. Each OREHttpCallback call in this
     * class is posted through it, so success and failure handlers run on the UI thread whatever
     * thread delivers the network result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    //设置当前登录用户信息,null代表登出
    private void setCurrentUser(OREUserModel user){
        // Sets the cache and persists the same object through ConfigManager in one step, so the
        // two do not diverge; passing null clears both.
        currentUser = user;
        ConfigManager.getInstance().setUser(currentUser);
    }
    //当前账号信息
    private OREUserModel getCurrentUser(){
        // A null cache falls back to ConfigManager. If that also returns null, the field stays
        // null and the lookup repeats on the next call.
        if (currentUser==null) {
            currentUser = ConfigManager.getInstance().getUser();
        }

        return currentUser;
    }

    private String getBaseUrl(){
        // Read on every request rather than cached, so a base URL changed in ConfigManager applies
        // to the next call. Every path constant below begins with "/", so the base is joined
        // without adding a separator.
        return ConfigManager.getInstance().getBaseUrl();
    }

    private OREUserManager() {
        // The stored user is not loaded here; the first getCurrentUser() call reads it from
        // ConfigManager.
        currentUser = null;
    }

    public void clear(){
        // Local sign-out only: drops the cached and persisted user without contacting the server.
        // logout() talks to the server but leaves this state alone.
        setCurrentUser(null);
    }

    public static String LOGIN_URL = "/user/login";

    /**
     * Accepts a user ID, phone or email in a single "user" field. On errno "0" it builds an
     * OREUserModel from the response data, stores it as the current user and passes the raw data
     * object to the callback.
     */
    public void login(String user_id_phone_or_email, String password, final OREHttpCallback callback){

        // An empty identifier or password returns at once, with no request and no callback call,
        // so callers waiting for a result must check these themselves.
        if (TextUtils.isEmpty(user_id_phone_or_email) || TextUtils.isEmpty(password)) {
            return;
        }

        // Builds the request body. A JSONException here is reported as -1002 on the main thread,
        // the same code used for unreadable responses.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", user_id_phone_or_email);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        // The device's default time zone ID, for example "Europe/Berlin", goes into params on
        // every request in this class.
        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        String url = getBaseUrl() + LOGIN_URL;
        // OkHttp calls onFailure for transport errors and onResponse for any HTTP reply whatever
        // its status code. Success is therefore judged only by the errno in the body.
        OREHttpManager.post(url, params, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // Network or I/O failures become -1001 with the exception's message. The exception
                // parameter is final so the posted Runnable can read it after this method returns.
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
                // An OkHttp response body can be read only once, so it is kept as a string and
                // reused for both the Gson parse and the JSONObject parse of the user data.
                String content = response.body().string();
                // Logs the OkHttp Response summary, such as the status code and URL, not the body.
                BuglyLog.i(TAG,"登录结果:"+response.toString());

                // Gson maps only the shared envelope fields (errno, msg). The user payload is
                // parsed separately from the same content below.
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(content,OREBaseResponseModel.class);
                // Parsing and storing the user both sit inside this check, so a login made with a
                // null callback leaves the current user unchanged.
                if (callback != null) {
                    // A reply passes only with a non-null envelope and non-empty errno and msg,
                    // even when it reports success. For example, {"errno":"0","msg":""} is
                    // reported as -1002.
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    // Only the exact string "0" counts as success. Any other errno, for example
                    // "1", goes to the callback together with the server's msg.
                    if (resp.errno.equals("0")) {
                        //解析用户信息
                        final OREUserModel user = new OREUserModel();

                        JSONObject data;
                        try {
                            // Expects data.user_id and data.token at the top level and email,
                            // phone and user_name under data.info. getString and getJSONObject
                            // throw on a missing key, which lands in the catch as -1002 and leaves
                            // the current user unchanged.
                            data = new JSONObject(content).getJSONObject("data");
                            user.id = data.getString("user_id");
                            user.token = data.getString("token");

                            JSONObject info = data.getJSONObject("info");
                            user.email = info.getString("email");
                            user.phone = info.getString("phone");
                            user.user_name = info.getString("user_name");

                            BuglyLog.i(TAG,"用户信息:"+user.toString());
                            // Tags later crash reports with the id of the user who just logged in.
                            CrashReport.setUserId(user.id);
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

                        // The user is persisted before success is posted, so code in
                        // callback.onResponse already sees the new user through ConfigManager.
                        setCurrentUser(user);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The callback receives the whole data object (user_id, token,
                                // info), not the OREUserModel built from it.
                                callback.onResponse(data);
                            }
                        });

                    } else {
                        // Server-side rejection: errno and msg pass through unchanged. resp is
                        // final so the Runnable can read them later on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }

            }
        });
    }

    public static String REG_CODE_PHONE = "/code/reg/phone";
    /**
     * Asks the server to send a registration code to a phone number. It follows login's flow but
     * stores nothing and calls onResponse with null on errno "0".
     */
    public void sendCodeWithMobile(String phone, final OREHttpCallback callback){
        // An empty phone returns without a request or a callback call. Only emptiness is checked,
        // not the number's format.
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        String url = getBaseUrl() + REG_CODE_PHONE;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                // Logs only the response summary; the body is read once in the next line and not
                // kept.
                BuglyLog.i(TAG,"发送后手机验证码结果:"+response.toString());
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(response.body().string(),OREBaseResponseModel.class);

                if (callback != null) {
                    // Same envelope rule as login: a missing errno or empty msg gives -1002 even
                    // if the server meant success.
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    // Success carries no payload for the caller, so onResponse gets null.
                    if (resp.errno.equals("0")) {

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
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }
            }
        });
    }

    public static String REG_CODE_EMAIL = "/code/reg/email";
    /**
     * Email version of sendCodeWithMobile. The body holds only an "email" key, and only emptiness
     * is checked before sending.
     */
    public void sendCodeWithEmail(String email, final OREHttpCallback callback){
        if (TextUtils.isEmpty(email)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        String url = getBaseUrl() + REG_CODE_EMAIL;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                // Unlike the phone version, the body string is kept so the full content can be
                // logged as well as parsed.
                String content = response.body().string();
                BuglyLog.i(TAG,"发送邮箱验证码结果:"+content);
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(content,OREBaseResponseModel.class);

                if (callback != null) {
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    // On errno "0" the callback gets null; other errno values arrive with the
                    // server's msg.
                    if (resp.errno.equals("0")) {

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
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }

            }
        });
    }

    public static String REGISTER_EMAIL = "/user/register/email";
    /**
     * Registers an account by email with a password and a verification code. Success is reported
     * with null, and no user is stored, because only login sets the current user.
     */
    public void registerWithEmail(String email,String password,String code, final OREHttpCallback callback){
        // All three fields must be non-empty; otherwise it returns without a request or a callback
        // call.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)|| TextUtils.isEmpty(code)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }


        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        String url = getBaseUrl() + REGISTER_EMAIL;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                BuglyLog.i(TAG,"重置邮箱密码结果:"+response.toString());
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(response.body().string(),OREBaseResponseModel.class);
                if (callback != null) {
                    // An unparsable or incomplete envelope is reported as -1002 before errno is
                    // inspected.
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    // On success the current user stays as it was; the caller only learns that
                    // registration went through.
                    if (resp.errno.equals("0")) {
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
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }
            }
        });
    }

    public static String REGISTER_PHONE = "/user/register/phone";
    /**
     * Phone version of registerWithEmail: the same three-field body with "phone", "password" and
     * "code" keys, and the same null result on success.
     */
    public void registerWithMobile(String phone,String password,String code, final OREHttpCallback callback){
        // Any empty argument ends the call silently, before the body is built.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        String url = getBaseUrl() + REGISTER_PHONE;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                BuglyLog.i(TAG,"重置手机密码结果:"+response.toString());
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(response.body().string(),OREBaseResponseModel.class);
                if (callback != null) {
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    // Success yields onResponse(null); the new account is not logged in here.
                    if (resp.errno.equals("0")) {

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
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }

            }
        });
    }

    public static String RESET_CODE_PHONE = "/code/reset/phone";
    /**
     * Requests a password-reset code by phone at the reset path instead of the registration path.
     * Validation and reporting are the same as in sendCodeWithMobile.
     */
    public void sendResetCodeWithMobile(String phone, final OREHttpCallback callback){
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        String url = getBaseUrl() + RESET_CODE_PHONE;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                BuglyLog.i(TAG,"重置验证码手机结果:"+response.toString());
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(response.body().string(),OREBaseResponseModel.class);

                if (callback != null) {
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    // Errno "0" gives onResponse(null); any other errno gives onFailure with the
                    // server's values.
                    if (resp.errno.equals("0")) {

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
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }
            }
        });
    }

    public static String RESET_CODE_EMAIL = "/code/reset/email";
    /**
     * Email version of sendResetCodeWithMobile. Like sendCodeWithEmail, it logs the full body
     * content instead of the response summary.
     */
    public void sendResetCodeWithEmail(String email, final OREHttpCallback callback){
        if (TextUtils.isEmpty(email)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        String url = getBaseUrl() + RESET_CODE_EMAIL;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                String content = response.body().string();
                BuglyLog.i(TAG,"重置验证码邮箱结果:"+content);
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(content,OREBaseResponseModel.class);

                if (callback != null) {
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    // Success gives a null payload; failure passes the server's errno and msg
                    // through.
                    if (resp.errno.equals("0")) {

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
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }

            }
        });
    }

    public static String RESET_PASSWORD = "/user/reset/password";
    /**
     * Sets a new password using an identifier under the "user" key, as in login, plus a
     * verification code. It neither logs in nor changes the stored user.
     */
    public void resetPasswrod(String user,String password,String code, final OREHttpCallback callback){

        // An empty user, password or code returns before any request is made.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", user);
            jsonObject.put("password", password);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        String url = getBaseUrl() + RESET_PASSWORD;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                BuglyLog.i(TAG,"重置密码结果:"+response.toString());
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(response.body().string(),OREBaseResponseModel.class);
                if (callback != null) {
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    // Success is reported with null, and the cached and persisted user are
                    // untouched.
                    if (resp.errno.equals("0")) {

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
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });

                    }
                }
            }
        });
    }

    public static final String USER_INFO = "/user/get/info";
    /**
     * Fetches profile fields for a logged-in user, authenticated by id and token in params. It
     * writes email, user_name and phone back into the passed object before persisting it.
     */
    public void queryUserInfo(final OREUserModel user, final OREHttpCallback callback){

        // isVaild() decides whether the user can be sent. A null or invalid user returns without a
        // request or a callback call.
        if (user == null || !user.isVaild()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        // Authenticated calls send userid and token in the params map next to the time zone.
        params.put("userid", user.id);
        params.put("token", user.token);

        String url = getBaseUrl() + USER_INFO;
        // Sent with OREHttpManager.get, which takes only the params map and no body.
        OREHttpManager.get(url, params, new Callback() {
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

                String content = response.body().string();
                BuglyLog.i(TAG,"查询用户信息结果:"+content);

                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(content,OREBaseResponseModel.class);
                if (callback != null) {
                    // Same envelope check as the other calls; a failure here stops before the
                    // profile is parsed.
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    if (resp.errno.equals("0")) {
                        JSONObject info = null;
                        try {
                            // Here data holds the profile fields directly, unlike login, where
                            // they sit under data.info.
                            info = new JSONObject(content).getJSONObject("data");

                            // The passed object is changed in place. If a later key is missing,
                            // fields already set keep their new values, ConfigManager is not
                            // updated and -1002 is posted.
                            user.email = info.getString("email");
                            user.user_name = info.getString("user_name");
                            user.phone = info.getString("phone");

                            // Persists through ConfigManager directly instead of setCurrentUser,
                            // so the cached currentUser field is not reassigned here.
                            ConfigManager.getInstance().setUser(user);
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

                        // info is assigned twice, so it is not effectively final; this final copy
                        // lets the Runnable capture it.
                        final JSONObject finalInfo = info;
                        if (finalInfo != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse( finalInfo);
                                }
                            });
                        }

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }
            }
        });
    }

    public static final String LOG_OUT = "/user/logout";
    /**
     * Server-side logout using the user's id and token. It leaves the cached and persisted user in
     * place; clear() is what drops them locally.
     */
    public void logout(OREUserModel user, final OREHttpCallback callback){

        // A null or invalid user ends the call with no request and no callback call.
        if (user == null || !user.isVaild()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("userid", user.id);
        params.put("token", user.token);

        String url = getBaseUrl() + LOG_OUT;
        OREHttpManager.get(url, params, new Callback() {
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
                BuglyLog.i(TAG,"登出结果:"+response.toString());
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(response.body().string(),OREBaseResponseModel.class);
                if (callback != null) {
                    // An incomplete envelope is reported as -1002 before errno is read.
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return ;
                    }

                    // Errno "0" is reported with a null payload.
                    if (resp.errno.equals("0")) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse( null);
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }
            }
        });
    }

    public static String MODIFY_PASSWORD = "/user/";
    public static final String CHANGE_PWD = "/user/change/password";
    /**
     * Changes the password of a logged-in user. The old and new passwords go in the body and id
     * and token in params, and on success the current user is cleared.
     */
    public void changePwd(OREUserModel user,String oldPwd,String newPwd, final OREHttpCallback callback){
        // Both passwords are checked before the user. Any failing check returns silently, without
        // a request or a callback call.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            return;
        }

        if (user == null || !user.isVaild()) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldpassword", oldPwd);
            jsonObject.put("newpassword", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        // Authentication travels in params as in queryUserInfo, while the password pair stays in
        // the JSON body.
        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("userid", user.id);
        params.put("token", user.token);

        String url = getBaseUrl() + CHANGE_PWD;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                String content = response.body().string();
                BuglyLog.i(TAG,"修改密码结果:"+content);
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(content,OREBaseResponseModel.class);
                if (callback != null) {
                    // Missing errno or empty msg is reported as -1002, and the stored user is kept
                    // in that case.
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return;
                    }

                    if (resp.errno.equals("0")) {

                        // Clears the cached and persisted user before notifying, so ConfigManager
                        // returns no user by the time onResponse runs. This runs only when a
                        // callback was supplied, since it sits inside the callback check.
                        setCurrentUser(null);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(null);
                            }
                        });

                    } else {
                        // A rejected change keeps the current user and forwards the server's errno
                        // and msg.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }
            }
        });
    }

    public static final String CHANGE_NAME = "/user/rename";
    /**
     * Renames the logged-in user through a body holding "user_name". Success is reported with
     * null, and the local OREUserModel's user_name is not changed here; queryUserInfo is the
     * method here that writes it back.
     */
    public void changeName(OREUserModel user,String newName, final OREHttpCallback callback){

        // An empty new name is checked before the user, and either failing check returns silently.
        if (TextUtils.isEmpty(newName)) {
            return;
        }

        if (user == null || !user.isVaild()) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("-1002","Unknow Error");
                    }
                });
            }
            return;
        }

        // Sends the same authentication params as changePwd, with the new name in the body.
        HashMap<String, String> params = new HashMap<>();
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("userid", user.id);
        params.put("token", user.token);

        String url = getBaseUrl() + CHANGE_NAME;
        OREHttpManager.post(url, params, jsonObject, new Callback() {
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
                String content = response.body().string();
                BuglyLog.i(TAG,"修改名称结果:"+content);
                final OREBaseResponseModel resp = LHGsonUtil.jsonStrToObj(content,OREBaseResponseModel.class);
                if (callback != null) {
                    // An unparsable or incomplete envelope gives -1002 and skips the errno check.
                    if (resp == null || TextUtils.isEmpty(resp.errno) || TextUtils.isEmpty(resp.msg)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("-1002", "Unknow Error");
                            }
                        });
                        return ;
                    }

                    // Only errno "0" counts as success. Any other value, for example "1", is
                    // forwarded with the server's msg.
                    if (resp.errno.equals("0")) {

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
                                callback.onFailure(resp.errno, resp.msg);
                            }
                        });
                    }
                }
            }
        });
    }

}
