/*
 * Drives an audio player panel on top of the Ximalaya open SDK. The constructor binds the
 * annotated views, initialises the SDK request client and the player manager, and registers two
 * listener subclasses. Those listeners keep the seek bar, time labels and play icon in step with
 * playback and ad events. start(id) must then be called to wire the play, mode and seek controls
 * and to fetch the tracks for the given id, which begin playing once the batch request succeeds.
 * checkToReleasePlayer stops and tears down the player when the panel is done.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.ximalaya;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.StringUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.seekbarCompat.SeekBarCompat;

import java.util.HashMap;

public class XimalayaClient {
    private static final String TAG = "XimalayaClient";

    // Main play controller
    @ViewId(R.id.listen_go)
    ImageView mPlayBtn;
    @ViewId(R.id.listen_mode)
    ImageView mModeBtn;

    // Seek bar and text
    private boolean mUpdateProgress = true;
    @ViewId(R.id.listen_seekbar)
    SeekBarCompat mSeekBar;
    @ViewId(R.id.record_time_now)
    TextView mPlayTimeNow;
    @ViewId(R.id.record_time_total)
    TextView mPlayTimeTotal;

    // Play instances
    private Context mContext;
    private CommonRequest mXimalaya;
    /**
     * Search word passed to the constructor; it is shown as the track title and sent as the "q"
     * value of every action log.
     */
    private String title;
    private XmPlayerManager mPlayerManager;
    @ViewId(R.id.song_title)
    TextView mSongTitle;

    /**
     * The seek bar is disabled from the moment ad info is requested until the ads finish, so the
     * user cannot seek while ads are handled.
     */
    private YuwenPlayerAdsController yuwenPlayerAdsController = new YuwenPlayerAdsController() {
        @Override
        public void onStartGetAdsInfo() {
            super.onStartGetAdsInfo();
            mSeekBar.setEnabled(false);
        }

        @Override
        public void onCompletePlayAds() {
            super.onCompletePlayAds();
            mSeekBar.setEnabled(true);
        }
    };

    /**
     * Playback listener that mirrors progress and buffering into the seek bar and time labels;
     * each override calls the base method first so its debug log still fires.
     */
    private YuwenPlayerStatusController yuwenPlayerStatusController = new YuwenPlayerStatusController() {
        // Formatted total duration, filled from the first progress callback and reused after that,
        // including when playback completes.
        private String totalTime = null;

        @Override
        public void onSoundPrepared() {
            super.onSoundPrepared();
            mSeekBar.setEnabled(true);
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            super.onPlayProgress(currPos, duration);
            // Formatting happens once; later callbacks only set the cached text again.
            if (totalTime == null) {
                totalTime = StringUtils.getTime(duration);
            }
            mPlayTimeTotal.setText(totalTime);
            mPlayTimeNow.setText(StringUtils.getTime(currPos));
            // Skipped while the user drags the thumb (see the seek bar listener), although the
            // time labels above still update.
            if (mUpdateProgress) {
                // A zero duration would divide by zero below, so the bar is left as it is.
                if (duration == 0) {
                    return;
                }
                // Position as a percentage of the track: currPos 30000 and duration 120000 give
                // 3000000 / 120000 = 25.
                mSeekBar.setProgress((int) ((float) (currPos * 100) / (float) duration));
            }
        }

        @Override
        public void onSoundPlayComplete() {
            super.onSoundPlayComplete();
            // Runs only at the end of the last track in plain list mode, where nothing else will
            // start: the labels reset to zero and the icon goes back to play. In loop mode the
            // player moves on and the UI is left alone.
            if (!mPlayerManager.hasNextSound()
                    && mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_LIST) {
                mPlayTimeTotal.setText(totalTime);
                mPlayTimeNow.setText(StringUtils.getTime(0));
                mPlayBtn.setImageResource(R.drawable.play_icon);
            }
        }

        @Override
        public void onBufferProgress(int position) {
            super.onBufferProgress(position);
            // The buffered position goes to the secondary progress unchanged, without the
            // percentage scaling the primary progress gets.
            mSeekBar.setSecondaryProgress(position);
        }

        @Override
        public void onBufferingStart() {
            super.onBufferingStart();
            // Seeking is blocked while buffering and allowed again when buffering stops or the
            // sound is prepared.
            mSeekBar.setEnabled(false);
        }

        @Override
        public void onBufferingStop() {
            super.onBufferingStop();
            mSeekBar.setEnabled(true);
        }
    };

    public XimalayaClient(Context context, ViewGroup rootView, String searchWord) {
        mContext = context;
        title = searchWord;
        // instance injection
        Injector.inject(this, rootView);
        // init ximalaya player
        mXimalaya = CommonRequest.getInstanse();
        mXimalaya.init(mContext, "YOUR_XIMALAYA_APP_SECRET");
        mPlayerManager = XmPlayerManager.getInstance(mContext);
        mPlayerManager.init();
        // These listeners are the only path from player events back to this panel's views; without
        // them the bar and labels never update.
        mPlayerManager.addPlayerStatusListener(yuwenPlayerStatusController);
        mPlayerManager.addAdsStatusListener(yuwenPlayerAdsController);
    }

    /**
     * Does nothing if the manager was never created; otherwise stops playback, drops the status
     * listener, clears the cache and play list, then releases the manager.
     */
    public void checkToReleasePlayer() {
        if (null != mPlayerManager) {
            mPlayerManager.stop();
            mPlayerManager.removePlayerStatusListener(yuwenPlayerStatusController);
            mPlayerManager.clearPlayCache();
            mPlayerManager.resetPlayList();
            mPlayerManager.release();
        }
    }

    /**
     * True when the manager reports status code 5 or 3; every other code counts as not started.
     */
    public boolean isStart() {
        return mPlayerManager.getPlayerStatus() == 5
                || mPlayerManager.getPlayerStatus() == 3;
    }

    /**
     * id is sent to the batch track request as the "ids" value. The same logmap instance is shared
     * by all click handlers set up here.
     */
    public void start(String id) {
        // control buttons
        mSongTitle.setText(title);
        final HashMap<String, String> logmap = new HashMap<>();
        logmap.put("q", title);
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPlayerManager) {
                    // Status 4 is checked before isPlaying and only calls play, leaving the icon
                    // unchanged; otherwise the button toggles between pause (play icon) and play
                    // (stop icon).
                    if (mPlayerManager.getPlayerStatus() == 4) {
                        mPlayerManager.play();
                        YuwenServerLog.logForAction(ActionLog.classical_audio_play_start, logmap);
                    } else if (mPlayerManager.isPlaying()) {
                        mPlayerManager.pause();
                        mPlayBtn.setImageResource(R.drawable.play_icon);
                        YuwenServerLog.logForAction(ActionLog.classical_audio_play_stop, logmap);
                    } else {
                        mPlayerManager.play();
                        mPlayBtn.setImageResource(R.drawable.stop_icon);
                        YuwenServerLog.logForAction(ActionLog.classical_audio_play_start, logmap);
                    }
                }
            }
        });
        mModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPlayerManager) {
                    // Toggles between plain list mode and list loop; any mode other than plain
                    // list switches back to plain list.
                    if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_LIST) {
                        mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
                        mModeBtn.setImageResource(R.drawable.play_mode_chosen_icon);
                        YuwenServerLog.logForAction(ActionLog.classical_audio_play_repeat_open, logmap);
                        Toast.makeText(mContext, "开启循环播放", Toast.LENGTH_SHORT).show();
                    } else {
                        mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
                        mModeBtn.setImageResource(R.drawable.play_mode_not_chosen_icon);
                        YuwenServerLog.logForAction(ActionLog.classical_audio_play_repeat_close, logmap);
                        Toast.makeText(mContext, "关闭循环播放", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Seek bar touch handler
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks by the fraction of the bar filled: progress 25 of max 100 gives 0.25.
                // Progress updates resume only after the seek has been issued.
                mPlayerManager.seekToByPercent((float) seekBar.getProgress() / (float) seekBar.getMax());
                mUpdateProgress = true;
            }

            // Stops onPlayProgress from moving the thumb while the user is dragging it.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // pause update
                mUpdateProgress = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // fetch the tracks for the sound id and play them
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ids", id);
        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
            @Override
            public void onSuccess(BatchTrackList object) {
                Log.d(TAG, "get sound");
                // Plays the fetched tracks from index 0 and then sets plain list mode, so a loop
                // mode chosen earlier is reset on each successful fetch.
                mPlayerManager.playList(object.getTracks(), 0);
                mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
            }

            @Override
            public void onError(int code, String message) {
                // Failures are only logged; the panel shows no error and nothing plays.
                Log.e(TAG, "not get sound: " + message);
            }
        });
    }


}
