// Stand-in for the Ximalaya open SDK's player (vendor jar, not served): plays the tracks' URLs through android.media.MediaPlayer.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {
    /** Player states as getPlayerStatus reports them. */
    public static final int STATE_IDLE = 0, STATE_PREPARED = 2, STATE_STARTED = 3, STATE_STOPPED = 4,
            STATE_PAUSED = 5, STATE_COMPLETED = 6, STATE_ERROR = 7, STATE_PREPARING = 9;

    private static XmPlayerManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> statusListeners = new ArrayList<>();
    private final List<IXmAdsStatusListener> adsListeners = new ArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
    private MediaPlayer player;
    private int index = -1;
    private int status = STATE_IDLE;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null || status != STATE_STARTED) return;
            int pos = player.getCurrentPosition(), duration = player.getDuration();
            for (IXmPlayerStatusListener l : listeners()) l.onPlayProgress(pos, duration);
            handler.postDelayed(this, 1000);
        }
    };

    private XmPlayerManager() {
    }

    /**
     * The context is ignored here, whereas the SDK's player manager uses it to reach its player
     * service.
     */
    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) instance = new XmPlayerManager();
        return instance;
    }

    /**
     * This is empty here, unlike the SDK, where init starts and connects to the player service.
     * This class needs no setup because playIndex creates its MediaPlayer on first use.
     */
    public void init() {
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener l) {
        if (!statusListeners.contains(l)) statusListeners.add(l);
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener l) {
        statusListeners.remove(l);
    }

    /**
     * Ad listeners are kept, but no code here ever calls them, so no ad events arrive. The SDK
     * reports ad fetching and ad playback through these listeners.
     */
    public void addAdsStatusListener(IXmAdsStatusListener l) {
        if (!adsListeners.contains(l)) adsListeners.add(l);
    }

    private List<IXmPlayerStatusListener> listeners() {
        return new ArrayList<>(statusListeners);
    }

    public int getPlayerStatus() {
        return status;
    }

    public boolean isPlaying() {
        return status == STATE_STARTED;
    }

    public XmPlayListControl.PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        playMode = mode;
    }

    public boolean hasNextSound() {
        return index + 1 < playList.size();
    }

    public void playList(List<Track> tracks, int startIndex) {
        playList.clear();
        if (tracks != null) playList.addAll(tracks);
        playIndex(startIndex);
    }

    private void playIndex(int i) {
        if (i < 0 || i >= playList.size()) return;
        PlayableModel last = index >= 0 && index < playList.size() ? playList.get(index) : null;
        index = i;
        handler.removeCallbacks(progress);
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    status = STATE_PREPARED;
                    for (IXmPlayerStatusListener l : listeners()) {
                        l.onBufferingStop();
                        l.onSoundPrepared();
                    }
                    play();
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    for (IXmPlayerStatusListener l : listeners()) l.onBufferProgress(percent);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    status = STATE_COMPLETED;
                    handler.removeCallbacks(progress);
                    for (IXmPlayerStatusListener l : listeners()) l.onSoundPlayComplete();
                    if (hasNextSound()) {
                        playIndex(index + 1);
                    } else if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
                        playIndex(0);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    fail("media error " + what + "/" + extra);
                    return true;
                }
            });
        }
        Track track = playList.get(i);
        for (IXmPlayerStatusListener l : listeners()) {
            l.onSoundSwitch(last, track);
            l.onBufferingStart();
        }
        try {
            player.reset();
            player.setDataSource(track.getPlayUrl32());
            status = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    private void fail(String message) {
        status = STATE_ERROR;
        handler.removeCallbacks(progress);
        for (IXmPlayerStatusListener l : listeners()) l.onError(new XmPlayerException(message));
    }

    public void play() {
        if (player != null && (status == STATE_PREPARED || status == STATE_PAUSED)) {
            player.start();
            status = STATE_STARTED;
            for (IXmPlayerStatusListener l : listeners()) l.onPlayStart();
            handler.post(progress);
        } else if (status != STATE_PREPARING && status != STATE_STARTED && index >= 0) {
            playIndex(index);
        }
    }

    public void pause() {
        if (player != null && status == STATE_STARTED) {
            player.pause();
            status = STATE_PAUSED;
            handler.removeCallbacks(progress);
            for (IXmPlayerStatusListener l : listeners()) l.onPlayPause();
        }
    }

    public void stop() {
        if (player != null && (status == STATE_STARTED || status == STATE_PAUSED || status == STATE_PREPARED
                || status == STATE_COMPLETED)) {
            player.stop();
            status = STATE_STOPPED;
            handler.removeCallbacks(progress);
            for (IXmPlayerStatusListener l : listeners()) l.onPlayStop();
        }
    }

    public void seekToByPercent(float percent) {
        if (player != null && (status == STATE_STARTED || status == STATE_PAUSED || status == STATE_PREPARED)) {
            player.seekTo((int) (percent * player.getDuration()));
        }
    }

    /** Nothing is cached: tracks are streamed from their URL. */
    public void clearPlayCache() {
    }

    public void resetPlayList() {
        playList.clear();
        index = -1;
    }

    public void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        status = STATE_IDLE;
        synchronized (XmPlayerManager.class) {
            if (instance == this) instance = null;
        }
    }
}
