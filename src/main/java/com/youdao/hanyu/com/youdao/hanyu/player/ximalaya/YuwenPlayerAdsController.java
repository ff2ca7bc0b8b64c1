/*
 * Base listener for the SDK's ad events, where every callback only writes a debug line under the
 * YuwenPlayerAds tag. It is abstract although it implements every method, so users subclass it,
 * override the events they care about and call super to keep the log.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.ximalaya;

import android.util.Log;

import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;

public abstract class YuwenPlayerAdsController implements IXmAdsStatusListener {
    public final static String TAG = "YuwenPlayerAds";

    @Override
    public void onStartPlayAds(Advertis advertis, int position) {
        Log.d(TAG, "onStartPlayAds, Ad:" + advertis.getName() + ", pos:" + position);
    }

    @Override
    public void onStartGetAdsInfo() {
        Log.d(TAG, "onStartGetAdsInfo");
    }

    @Override
    public void onGetAdsInfo(AdvertisList advertisList) {
        // Logs only whether a list arrived, not its contents.
        Log.d(TAG, "onGetAdsInfo " + (advertisList != null));
    }

    @Override
    public void onError(int what, int extra) {
        Log.d(TAG, "onError what:" + what + ", extra:" + extra);
    }

    @Override
    public void onCompletePlayAds() {
        Log.d(TAG, "onCompletePlayAds");
    }

    @Override
    public void onAdsStopBuffering() {
        Log.d(TAG, "onAdsStopBuffering");
    }

    @Override
    public void onAdsStartBuffering() {
        Log.d(TAG, "onAdsStartBuffering");
    }
}
