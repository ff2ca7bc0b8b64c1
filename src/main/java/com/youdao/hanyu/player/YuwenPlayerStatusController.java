/*
 * Logs every player status callback under the tag YuwenPlayerStatus as a default implementation of
 * the SDK's status listener. Subclasses extend it and override only the events they need. Progress
 * and buffer callbacks log just the event name and drop their position and duration arguments.
 */
package com.youdao.hanyu.player;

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
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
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

    /**
     * The position argument is not logged, so buffer progress appears only as repeated event
     * names.
     */
    @Override
    public void onBufferProgress(int position) {
        Log.d(TAG, "onBufferProgress");

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        Log.d(TAG, "onPlayProgress");

    }

    @Override
    public boolean onError(XmPlayerException e) {
        // This is logged as onPlayError, not onError, so log searches must use that text.
        Log.d(TAG, "onPlayError");

        // Every exception gets false from this default, and a subclass that handles errors
        // overrides it to choose its own result.
        return false;
    }
}
