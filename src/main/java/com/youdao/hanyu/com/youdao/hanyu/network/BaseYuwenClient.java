/*
 * Shared networking base. Every request is sent as an asynchronous POST form through OkHttpUtils.
 * Results reach a YuwenCallBack as a STATE plus the payload. Client identity parameters live in
 * static state set once through setClientInfo and are merged into request maps by
 * appendClientInfoParams. checkServerStatusCode then interprets the server's JSON envelope.
 */
package com.youdao.hanyu.com.youdao.hanyu.network;

import android.graphics.Bitmap;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class BaseYuwenClient {
    /**
     * Static and shared by every caller. setClientInfo swaps the reference without copying, so
     * later edits to the passed map are visible here.
     */
    protected static Map<String, String> clientInfo;

    static public void setClientInfo (Map<String, String> clientInfo) {
        BaseYuwenClient.clientInfo = clientInfo;
    }

    /**
     * Mutates and returns the same map. The grade is put after the client info, so it overrides
     * any grade key there. For example, clientInfo {grade:a, v:1} merged into {q:x} gives {q:x,
     * v:1, grade:<stored grade>}. A null map returns null without reading LocalStorage.
     */
    static public Map<String, String> appendClientInfoParams(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        if (clientInfo != null) {
            params.putAll(clientInfo);
        }
        params.put("grade", LocalStorage.grade.getStr());
        return params;
    }

    static public enum STATE {
        SUCCESS,
        FAIL,
    }

    /**
     * A null parse result fails. A missing err key reads as 0 through optInt, so it counts as
     * success.
     */
    static public boolean checkServerStatusCode(String response) {
        JSONObject jsonObject = JsonUtils.jsonObj(response);
        return jsonObject != null && jsonObject.optInt("err") == 0;
    }

    /**
     * Asynchronous. The callback fires once, with FAIL and a null payload on error, or with
     * SUCCESS and the raw body. The exception is discarded, and a null callback is skipped.
     */
    protected static void OkHttpPostStringResponse(String url, Map<String, String> params, final YuwenCallBack callBack) {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url);
        postFormBuilder.params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.handle(STATE.FAIL, null);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (callBack != null) {
                            callBack.handle(STATE.SUCCESS, response);
                        }
                    }
                });
    }

    /**
     * Also sends a POST form. The body is decoded by BitmapCallback, and the callback receives the
     * Bitmap as its payload.
     */
    protected static void OkHttpGetBitmapResponse(String url, Map<String, String> params, final YuwenCallBack callBack) {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url);
        postFormBuilder.params(params)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.handle(STATE.FAIL, null);
                        }
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        if (callBack != null) {
                            callBack.handle(STATE.SUCCESS, response);
                        }
                    }
                });
    }


    /**
     * Identical to OkHttpPostStringResponse, sending a POST form with a string result.
     */
    protected static void OkHttpGetStringResponse(String url, Map<String, String> params, final YuwenCallBack callBack) {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url);
        postFormBuilder.params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.handle(STATE.FAIL, null);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (callBack != null) {
                            callBack.handle(STATE.SUCCESS, response);
                        }
                    }
                });
    }
}
