// Stand-in for afinal's AjaxCallBack (not served): request events, delivered on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    /** Least interval in ms between two onLoading calls. */
    public int getRate() {
        // Fixed at 1000 here; in afinal, progress(boolean, int) sets the rate.
        return 1000;
    }

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
