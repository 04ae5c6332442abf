/*
 * Callers implement both: onResponse gets the server's JSON, onFailure the failing result and
 * error text.
 */
package com.solvimex.bedding.smartbedwifi.model;

import org.json.JSONObject;

/*
 * 请求结果回调
 * 成功回调包含服务器返回的内容。
 * 失败回调包含错误的页面或错误描述。
 */

public interface OREHttpCallback {

    public void onResponse(JSONObject data);

    public void onFailure(String result, String error);

}
