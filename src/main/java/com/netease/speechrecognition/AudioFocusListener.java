/*
 * Reacts to audio focus changes for a SpeechRecognitionClient: a permanent or transient loss stops
 * recognition and gives up focus, while a gain or a loss that allows ducking leaves recognition
 * untouched.
 */
package com.netease.speechrecognition;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
{
    final SpeechRecognitionClient client;

    AudioFocusListener(SpeechRecognitionClient client)
    {
        this.client = client;
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
        case AudioManager.AUDIOFOCUS_GAIN:
            break;
        // Recognition is stopped before focus is abandoned, using the client's own registered
        // focus listener rather than this object.
        case AudioManager.AUDIOFOCUS_LOSS:
            client.stopSpeechRecognition();
            client.mAudioManager.abandonAudioFocus(client.mOnAudioFocusChangeListener);
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            client.stopSpeechRecognition();
            client.mAudioManager.abandonAudioFocus(client.mOnAudioFocusChangeListener);
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            break;
        default:
            break;
        }
    }
}
