/*
 * Funnels both normal completion and playback errors from a MediaPlayer into one onPlayFinish hook
 * that subclasses can override.
 */
package com.youdao.hanyu.com.youdao.hanyu.player;

import android.media.MediaPlayer;

public abstract class PlayListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private boolean isFinished;

	/**
	 * 播放结束（播放成功或播放出错）
	 */
	public void onPlayFinish() {
		if (!isFinished) {
			isFinished = true;
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		onPlayFinish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onPlayFinish();
		// Returning false reports the error as unhandled, so MediaPlayer then also calls
		// onCompletion.
		return false;
	}

}
