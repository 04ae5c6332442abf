/*
 * Wraps one private SharedPreferences file, chosen by name at construction, and picks the typed
 * put or get call from the runtime type of the value or default. A single Editor is created once
 * and reused by every write, and each write commits synchronously before returning.
 */
package com.solvimex.bedding.smartbedwifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesHelper {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context, String file_name){
        sharedPreferences = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    //添加key-values
    public void put(String key,Object value){
        // Branch order picks the typed setter. Any other type, such as Double, is stored as its
        // toString() text. A null value reaches value.toString() in the last branch, which throws
        // NullPointerException.
        if (value instanceof String){
            editor.putString(key,(String)value);
        }else if((value instanceof Integer)){
            editor.putInt(key,(Integer)value);
        }else if((value instanceof Boolean)){
            editor.putBoolean(key,(Boolean) value);
        }else if((value instanceof Float)){
            editor.putFloat(key,(Float) value);
        }else if((value instanceof Long)){
            editor.putLong(key,(Long)value);
        }else {
            editor.putString(key,value.toString());
        }
        // commit() writes on the calling thread and returns only after the write finishes.
        editor.commit();
    }
    //获取Values
    public Object getSharedPreference(String key,Object default_object){

        // The default's type picks the getter, so pass a default of the stored type: a default of
        // 0 reads an int. A key stored as another type makes the getter throw ClassCastException.
        // A null default reads the key as a String, falling back to null.
        if(default_object instanceof String){
            return sharedPreferences.getString(key,(String)default_object);
        }else if((default_object instanceof Integer)){
            return sharedPreferences.getInt(key,(Integer) default_object);
        }else if((default_object instanceof Boolean)){
            return sharedPreferences.getBoolean(key,(Boolean) default_object);
        }else if((default_object instanceof Float)){
            return sharedPreferences.getFloat(key,(Float) default_object);
        }else if((default_object instanceof Long)){
            return sharedPreferences.getLong(key,(Long) default_object);
        }else {
            return sharedPreferences.getString(key,null);
        }

    }
    //清除指定key
    public void remove(String key) {
        // Uses the shared editor, so this commit also applies any edits still pending on it.
        editor.remove(key);
        editor.commit();
    }
    //清除所有Data
    public void clear(){
        editor.clear();
        editor.commit();
    }
    //查询某个key是否已经存在
    public Boolean contain(String key) {
        return sharedPreferences.contains(key);
    }
    //返回所有键值对
    public Map<String,?> getAll(){
        return sharedPreferences.getAll();
    }
}
