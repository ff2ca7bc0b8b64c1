// Stand-in for the Ximalaya open SDK's data callback (vendor jar, not served).
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
