// Stand-in for afinal's FinalHttp (not served): GET, form/multipart POST and file download over okhttp3.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Failed requests are not retried here, unlike afinal's FinalHttp, which retries them.
 */
public class FinalHttp {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public void configTimeout(int timeout) {
        client = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
    }

    public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            fail(callBack, new IllegalArgumentException("bad url: " + url), 0);
            return;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) b.addQueryParameter(e.getKey(), e.getValue());
        }
        sendString(new Request.Builder().url(b.build()).get().build(), callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        RequestBody body;
        try {
            body = body(params);
        } catch (IOException e) {
            fail(callBack, e, 0);
            return;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            fail(callBack, new IllegalArgumentException("bad url: " + url), 0);
            return;
        }
        sendString(new Request.Builder().url(parsed).post(body).build(), callBack);
    }

    public HttpHandler<File> download(String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
        final File file = new File(target);
        final long have = isResume && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (have > 0) request.header("Range", "bytes=" + have + "-");
        Call call = client.newCall(request.build());
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) fail(callBack, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callBack, new IOException(response.message()), response.code());
                        return;
                    }
                    boolean append = have > 0 && response.code() == 206;
                    long done = append ? have : 0;
                    long length = response.body().contentLength();
                    final long count = length < 0 ? -1 : done + length;
                    long last = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            long now = SystemClock.uptimeMillis();
                            if (now - last >= callBack.getRate()) {
                                last = now;
                                loading(callBack, count, done);
                            }
                        }
                    }
                    loading(callBack, count < 0 ? done : count, done);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    if (!call.isCanceled()) fail(callBack, e, 0);
                } finally {
                    response.close();
                }
            }
        });
        return new HttpHandler<>(call);
    }

    private RequestBody body(AjaxParams params) throws IOException {
        if (params == null) return new FormBody.Builder().build();
        if (params.streamParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) form.add(e.getKey(), e.getValue());
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.urlParams.entrySet()) multi.addFormDataPart(e.getKey(), e.getValue());
        for (Map.Entry<String, InputStream> e : params.streamParams.entrySet()) {
            byte[] data = readAll(e.getValue());
            multi.addFormDataPart(e.getKey(), e.getKey(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), data));
        }
        return multi.build();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void sendString(Request request, final AjaxCallBack<String> callBack) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callBack, new IOException(response.message()), response.code());
                        return;
                    }
                    final String s = response.body().string();
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(s);
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, e, 0);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void loading(final AjaxCallBack<?> callBack, final long count, final long current) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private static void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, t.getMessage());
            }
        });
    }

    private static void onMain(Runnable r) {
        MAIN.post(r);
    }
}
