/*
 * Sends the app's HTTP requests through OkHttpUtils and hands the results to a CallBack
 * asynchronously. Most requests first pass their parameter map through appendClientInfoParams,
 * which adds the static clientInfo map and the current grade. setClientInfo must therefore run
 * before those requests if client details are to be included. Responses are parsed into a
 * JSONObject or a list of Suggest objects, and the search and share-config requests share the
 * search URL. Depending on the request, a failure reaches the callback as a null result or is only
 * logged.
 */
package com.youdao.hanyu.network;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenridor.android.TAndroid;
import com.netease.nis.bugrpt.CrashHandler;
import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.model.Suggest;
import com.youdao.hanyu.util.CallBack;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuwenClient {
    /**
     * Shared by every request that goes through appendClientInfoParams; null means no client
     * fields are added.
     */
    private static Map<String, String> clientInfo;

    /**
     * Keeps the map reference as given, so later changes to that map show up in later requests.
     */
    public static void setClientInfo(Map<String, String> map) {
        clientInfo = map;
    }

    /**
     * Adds entries to the given map in place and returns the same map; a null map comes back as
     * null. grade is put last, so it overrides any grade key in clientInfo.
     */
    private static Map<String, String> appendClientInfoParams(Map<String, String> params) {
        if (params != null) {
            if (clientInfo != null) {
                params.putAll(clientInfo);
            }
            params.put("grade", Prop.grade.getStr());
        }

        return params;
    }

    /**
     * The types are joined with commas: "a" and "b" become "a,b", and no types give an empty
     * string.
     */
    public static void searchOnLine(final String key, final CallBack callBack, String... types) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        StringBuilder qTypes = new StringBuilder();
        for (int i = 0; i < types.length; ++i) {
            qTypes.append(types[i]);
            if (i < types.length - 1) qTypes.append(',');
        }
        params.put("types", qTypes.toString());

        OkHttpUtils.get().url(Datar.Url.search.getUrl()).params(appendClientInfoParams(params)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the callback gets null JSON along with the same key and
                        // types.
                        callBack.handle(key, null, types);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JsonUtils.jsonObj(response);
                        // The callback runs before Datar.cacheRefresh stores the same parsed JSON.
                        callBack.handle(key, json, types);
                        Datar.cacheRefresh(key, json, types);
                    }
                });
    }

    public static void suggestOnline(final String q, final CallBack callBack) {
        // Returns without calling the callback when the query has one character or fewer or when
        // there is no network, so callers get no result at all in those cases.
        if (q.length() <= 1 || !TAndroid.isNetAvaiable(App.app)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("q", q);
        params.put("types", "classical");
        OkHttpUtils.get().url(Datar.Url.suggest.getUrl()).addParams(appendClientInfoParams(params)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        callBack.handle(q, null);
                    }

                    @Override
                    public void onResponse(String response) {
                        List<Suggest> suggests = new ArrayList<Suggest>();
                        try {
                            JSONObject rst = new JSONObject(response);
                            // This inner q is the query echoed by the server and is what the
                            // callback receives. Only list entries whose type is classical become
                            // Suggest objects.
                            String q = rst.getString("q");
                            JSONArray lists = rst.getJSONArray("lists");
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject list = lists.getJSONObject(i);
                                if ("classical".equals(list.getString("type"))) {
                                    String search = list.getString("search");
                                    String shortCut = list.getString("shortCut");
                                    Boolean highLightSearch = list.getBoolean("highLightSearch");
                                    JSONArray highLightPosArr = list.getJSONArray("highLightPos");
                                    Set<Integer> highLightPos = new HashSet<Integer>();
                                    for (int posI = 0; posI < highLightPosArr.length(); ++posI) {
                                        highLightPos.add(highLightPosArr.getInt(posI));
                                    }
                                    Suggest suggest = new Suggest(search, 10, q, highLightSearch, search, shortCut, highLightPos);
                                    suggests.add(suggest);
                                }
                            }
                            callBack.handle(q, suggests);
                        } catch (Exception e) {
                            // Any missing key or malformed JSON ends up here. In this catch, q is
                            // the request's own query, because the echoed one is scoped to the try
                            // block. The exception is also uploaded to the crash reporter.
                            callBack.handle(q, null);
                            e.printStackTrace();
                            CrashHandler.uploadCatchedException(e);
                        }
                    }
                });
    }

    public static void typo(final String q, final CallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", q);
        OkHttpUtils.get().url(Datar.Url.typo.getUrl()).addParams(appendClientInfoParams(params)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Errors reach the callback as null, and the error message is sent to the
                        // crash reporter as a user log.
                        callBack.handle(q, null);
                        CrashHandler.uploadUserDefineLog("Typo online get fail", e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        callBack.handle(q, JsonUtils.jsonObj(response));
                    }
                });
    }

    public static void updateShareLogo() {
        // Requests the share logo image with client info appended; errors are only logged.
        OkHttpUtils.get().url(Prop.shareLogoUrl.getStr()).addParams(appendClientInfoParams(new HashMap<String, String>())).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e("k12dict", "get share img Error");
            }

            @Override
            public void onResponse(final Bitmap bitmap) {
                // The bitmap is written on a new thread rather than in the callback. Any existing
                // shareLogo file is deleted first, and the image is saved as PNG, for which
                // Android ignores the quality value of 90. The bitmap is recycled after writing,
                // so it must not be used afterwards.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            Log.d("k12dict", "get share logo img");
                            File file = new File(App.downloadFolder, "shareLogo");
                            if (file.exists()) {
                                file.delete();
                            }

                            FileOutputStream out;
                            try {
                                out = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.flush();
                                out.close();
                                bitmap.recycle();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        });
    }

    public static void survey(final CallBack callBack) {
        // Runs only when the network is available, and unlike the other requests sends no client
        // info or grade. Errors and unparsable responses are only logged and never passed to the
        // callback.
        if (TK12yuwen.isNetAvaiable()) {
            OkHttpUtils.get().url(Datar.Url.survey.getUrl()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.e("k12", "survey error");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        callBack.handle(new JSONObject(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void callForShareConfig(final CallBack callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "param");
        params.put("q", "share_config");
        // Asks the search URL for the share_config parameter block.
        OkHttpUtils.get().url(Datar.Url.search.getUrl()).params(appendClientInfoParams(params)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.e("k12dict", "call for share config Error");
            }

            @Override
            public void onResponse(String response) {
                JSONObject json = JsonUtils.jsonObj(response);
                if (json != null) {
                    JSONObject param = json.optJSONObject("param");
                    if (param != null) {
                        String logo_url = param.optString("logo_url");
                        String share_base_url = param.optString("share_url");
                        // optString yields an empty string for a missing key, so the non-null
                        // check passes whenever param exists, and a missing version reads as 0.
                        // Example: with a stored version of 3, a server version of 4 triggers the
                        // callback and a server version of 3 does not. Neither case logs an error.
                        int versionCode = param.optInt("version");

                        if (logo_url != null) {
                            if (versionCode > Prop.shareVersion.getInt()) {
                                callback.handle(logo_url, share_base_url, versionCode);
                            }

                            return;
                        }
                    }
                }

                // Reached when the body is not JSON or has no param object.
                Log.e("k12dict", "parse share config data Error");
            }
        });
    }
}
