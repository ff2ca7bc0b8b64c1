/*
 * Plays audio from a URL through one shared MediaPlayer. Each call resets the player, stopping any
 * current sound, and playback starts once asynchronous preparation finishes. Errors while setting
 * the source are printed and that playback is skipped.
 */
package com.youdao.hanyu.util;

import android.media.MediaPlayer;

public class PronusUtil {
    public static final String UrlDictVoice = "http://dict.youdao.com/dictvoice?le=chn&word=";
    public static MediaPlayer mediaPlayer = new MediaPlayer(); // Android 多媒体框架内含的播放器对象

    public static void pronusPlay(String url) {
        try {
            // setDataSource is only allowed in the idle state, so the reset has to come before it.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Returns at once; the prepared listener above starts playback later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
