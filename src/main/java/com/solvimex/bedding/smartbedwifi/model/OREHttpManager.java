/*
 * Sends asynchronous HTTP requests with OkHttp. post sends a JSON body as application/json in
 * UTF-8, get sends a request with no body, and both add any given headers and log the URL. Each
 * call builds its own OkHttpClient and enqueues the Call, so the method returns at once. The
 * okhttp3 Callback later receives the response or failure on an OkHttp worker thread, not the
 * caller's.
 */
package com.solvimex.bedding.smartbedwifi.model;

import com.tencent.bugly.crashreport.BuglyLog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/*
 * Http请求管理，提供GET,POST等HTTP请求
 */


public class OREHttpManager {

    private static final String TAG = "OREHttpManager";



    private String baseUrl;

    private static MediaType JSONType = MediaType.parse("application/json; charset=utf-8");


    /*
     * POST请求：通过给定的请求头（如果有）和json格式的参数请求给定url
     * 返回结果通过Callback返回
     * Content type：application/json
     */
    public static void post(String url, HashMap<String , String> headers, JSONObject jsonParam, Callback callback) {

        OkHttpClient client = new OkHttpClient();
        // jsonParam must be non-null, since its toString() supplies the body text.
        String jsonString = jsonParam.toString();
        // 去掉json字符串中 "/" 前的反斜杠 (JSONObject writes "/" as "\/"); other escapes stay
        jsonString = jsonString.replace("\\/", "/");
        RequestBody requestBody = RequestBody.create(JSONType, jsonString);

        BuglyLog.i(TAG , "POST http" + url + "param" + jsonParam);

        Request.Builder builder = new Request.Builder().url(url);
        // headers may be null, meaning no extra headers; each map entry becomes one header through
        // addHeader.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.post(requestBody).build();

        Call call = client.newCall(request);

        call.enqueue(callback);
    }


    /*
     * GET请求：通过给定的请求头（如果有）请求给定url
     * 返回结果通过Callback返回
     */

    public static void get(String url, HashMap<String, String> headers, Callback callback) {

        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder().url(url);

        BuglyLog.i(TAG, "Get http" + url);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // With no body set, the built Request uses the GET method by default.
        Request request = builder.build();

        Call call = client.newCall(request);

        call.enqueue(callback);
    }

}
