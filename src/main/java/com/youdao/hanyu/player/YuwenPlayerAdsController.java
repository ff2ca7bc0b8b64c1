/*
 * Logs every ad-playback callback of the player SDK's ad status listener under the tag
 * YuwenPlayerAds and does nothing else. The class is abstract, so subclasses override only the
 * callbacks they act on and inherit logging for the rest. A subclass that overrides a callback
 * without calling super loses that log line.
 */
package com.youdao.hanyu.player;

import android.util.Log;

import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;

public abstract class YuwenPlayerAdsController implements IXmAdsStatusListener {
    public static final String TAG = "YuwenPlayerAds";

    @Override
    public void onStartPlayAds(Advertis ad, int position) {
        // The ad must be non-null, since getName is called on it directly.
        Log.d(TAG, "onStartPlayAds, Ad:" + ad.getName() + ", pos:" + position);
    }

    @Override
    public void onStartGetAdsInfo() {
        Log.d(TAG, "onStartGetAdsInfo");
    }

    @Override
    public void onGetAdsInfo(AdvertisList adSoundList) {
        // Logs only whether a list arrived, not its contents.
        Log.d(TAG, "onGetAdsInfo " + (adSoundList != null));
    }

    @Override
    public void onError(int what, int extra) {
        Log.d(TAG, "onError " + "what:" + what + ", extra:" + extra);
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
