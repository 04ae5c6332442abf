package com.solvimex.bedding.smartbedwifi.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * @description: json转换工具类
 */
public class LHGsonUtil {

    /**
     * json字符串转成对象
     * @param str
     * @param type
     * @param <T>
     * @return
     */
    // 返回的是泛型，类型还不确定，用T代替
    public static <T> T jsonStrToObj(String str, Class<T> type) {
        Gson gson = new Gson();
        T t = null;
        try {
            // Invalid JSON for the type leaves t null; the JsonSyntaxException is only printed,
            // never rethrown to the caller.
            t = gson.fromJson(str, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 对象转化为json字符串
     * @param obj
     * @return
     */
    public static String objToJsonStr(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

}
