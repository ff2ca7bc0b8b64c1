/*
 * Stops and frees the one-shot MediaPlayer that played the end sound once playback completes; the
 * engine field is stored but not read here.
 */
package com.netease.speechrecognition;

import android.media.MediaPlayer;

class EndSoundCompletionListener implements MediaPlayer.OnCompletionListener
{
    final SpeechRecognitionEngine engine;

    EndSoundCompletionListener(SpeechRecognitionEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        mediaPlayer.stop();
        mediaPlayer.release();
    }
}
