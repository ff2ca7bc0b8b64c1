// Stand-in for okhttputils' built request (not served): runs it on okhttp3, sync or with a callback.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private final Exception buildError;

    public RequestCall(Request request, int id, Exception buildError) {
        this.request = request;
        this.id = id;
        this.buildError = buildError;
    }

    public Response execute() throws IOException {
        if (buildError != null) throw new IOException(buildError);
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }

    /**
     * Unlike okhttputils, a null callback is not swapped for a default, and onBefore and onAfter
     * are never called.
     */
    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        if (buildError != null) {
            utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, buildError, id);
                }
            });
            return;
        }
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, id);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) throw new IOException("Canceled");
                    if (!response.isSuccessful()) throw new IOException("request failed, response's code is : " + response.code());
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (final Exception e) {
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, id);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
