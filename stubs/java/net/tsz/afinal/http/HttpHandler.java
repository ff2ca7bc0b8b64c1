// Stand-in for afinal's HttpHandler (not served): a running request that can be cancelled.
package net.tsz.afinal.http;

import okhttp3.Call;

public class HttpHandler<T> {
    private final Call call;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (call.isCanceled()) return false;
        call.cancel();
        return true;
    }
}
