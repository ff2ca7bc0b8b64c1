// Stand-in for okhttputils' callback base (not served). The 3-arg forms are what the library calls; by default they
// hand over to the older forms without the request id, which the older callers (com.youdao.okhttp) override.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Unlike okhttputils, onError and onResponse are not abstract here, and onBefore and onAfter are
 * absent.
 */
public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public void onError(Call call, Exception e, int id) {
        onError(call, e);
    }

    public void onResponse(T response, int id) {
        onResponse(response);
    }

    public void onError(Call call, Exception e) {
    }

    public void onResponse(T response) {
    }

    public void inProgress(float progress, long total, int id) {
    }
}
