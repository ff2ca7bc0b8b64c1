// Stand-in for the Ximalaya open SDK's request entry (vendor jar, not served): a batch of ids answers one track per id, its audio on the replacement server.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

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
                String ids = params.get("ids");
                if (ids == null || ids.trim().isEmpty()) {
                    callBack.onError(-1, "no ids");
                    return;
                }
                BatchTrackList list = new BatchTrackList();
                for (String id : ids.split(",")) {
                    Track track = new Track();
                    track.setPlayUrl32("http://static.example/ximalaya/" + id.trim() + ".wav");
                    list.getTracks().add(track);
                }
                callBack.onSuccess(list);
            }
        });
    }
}
