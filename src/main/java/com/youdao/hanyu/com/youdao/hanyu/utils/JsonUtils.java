/*
 * Helpers around org.json that return null or skip the write instead of throwing. phoneJson builds
 * on jsonArr and jsonPut to wrap each phone string in its own object.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.text.TextUtils;

import com.netease.nis.bugrpt.CrashHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    
    public static void jsonPut(JSONObject json, String key, Object val){
        if (val != null){
            try{
                json.put(key, val);
            }catch (Exception e){
                CrashHandler.uploadUserDefineLog("Jsonput fail", "val:"+val);
            }
        }
    }
    
    public static JSONObject jsonObj(String json){
        try{
            // A null input returns null silently; only a parse failure is reported to
            // CrashHandler.
            if (json != null){
                return new JSONObject(json);
            }
        }catch (JSONException e){
            CrashHandler.uploadUserDefineLog("Jsonobj gen fail", "JsonStr:"+json);
        }
        return null;
    }
    
    public static JSONArray jsonArr(String arr){
        // Any exception, including one from a null string, becomes a null result with no report.
        JSONArray json;
        try{
            json = new JSONArray(arr);
        }catch (Exception e){
            json = null;
        }
        return json;
    }
    
    public static JSONArray phoneJson(String phones){
        if (!TextUtils.isEmpty(phones)){
            JSONArray phonesJson = JsonUtils.jsonArr(phones);
            if(phonesJson!=null){
                JSONArray finPhonesJson = new JSONArray();
                JSONObject phoneJson;
                String phone;
                // Empty entries are dropped, so ["123","","456"] gives
                // [{"phone":"123"},{"phone":"456"}]. Empty or unparseable input returns null, but
                // a valid array with no usable entries returns an empty array.
                for(int i=0; i<phonesJson.length(); i++){
                    phone = phonesJson.optString(i);
                    if(!TextUtils.isEmpty(phone)){
                        phoneJson = new JSONObject();
                        JsonUtils.jsonPut(phoneJson, "phone", phone);
                        finPhonesJson.put(phoneJson);
                    }
                }
                return finPhonesJson;
            }
        }
        return null;
    }
}
