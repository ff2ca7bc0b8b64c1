/*
 * Base listener for the SDK's playback events that logs each callback under the YuwenPlayerStatus
 * tag and does nothing else. Subclasses override only the events they need and call super first to
 * keep the log. It is abstract even though every listener method has a body.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.ximalaya;

import android.util.Log;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

public abstract class YuwenPlayerStatusController implements IXmPlayerStatusListener {
    public static final String TAG = "YuwenPlayerStatus";

    @Override
    public void onPlayStart() {
        Log.d(TAG, "onPlayStart");
    }

    @Override
    public void onPlayPause() {
        Log.d(TAG, "onPlayPause");
    }

    @Override
    public void onPlayStop() {
        Log.d(TAG, "onPlayStop");
    }

    @Override
    public void onSoundPlayComplete() {
        Log.d(TAG, "onSoundPlayComplete");
    }

    @Override
    public void onSoundPrepared() {
        Log.d(TAG, "onSoundPrepared");
    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        Log.d(TAG, "onSoundeSwitch");
    }

    @Override
    public void onBufferingStart() {
        Log.d(TAG, "onBufferingStart");
    }

    @Override
    public void onBufferingStop() {
        Log.d(TAG, "onBufferingStop");
    }

    @Override
    public void onBufferProgress(int loadProgress) {
        // Only the event name is logged; loadProgress is not included.
        Log.d(TAG, "onBufferProgress");
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        // The position and duration are not logged, only the event name.
        Log.d(TAG, "onPlayProgress");
    }

    @Override
    public boolean onError(XmPlayerException e) {
        Log.d(TAG, "onPlayError");
        return false;
    }
}
