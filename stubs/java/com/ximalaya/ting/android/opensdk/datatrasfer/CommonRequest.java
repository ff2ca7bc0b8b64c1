// Stand-in for the Ximalaya open SDK's request entry (vendor jar, not served): nothing is fetched from Ximalaya; requests answer with an error.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;

import java.util.Map;

public class CommonRequest {
    private static final CommonRequest INSTANCE = new CommonRequest();

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    public void init(Context context, String appSecret) {
    }

    public static void getBatchTracks(final Map<String, String> params, final IDataCallBack<BatchTrackList> callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(-1, "Ximalaya is not available here (ids " + params.get("ids") + ")");
            }
        });
    }
}
