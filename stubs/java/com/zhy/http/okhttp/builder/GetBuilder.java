// Stand-in for okhttputils' GET builder (not served): parameters go into the query string.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        Request.Builder request = new Request.Builder().tag(tag);
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        // The library throws at build time for a null url; this passes the error to RequestCall
        // instead.
        if (parsed == null) {
            return new RequestCall(null, id, new IllegalArgumentException("bad url: " + url));
        }
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue());
        }
        return new RequestCall(request.url(b.build()).get().build(), id, null);
    }
}
