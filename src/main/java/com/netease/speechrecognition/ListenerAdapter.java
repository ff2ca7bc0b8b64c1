/*
 * Forwards client events to the app's listener by posting weak-reference tasks to the client's
 * handler, and manages audio focus along the way.
 */
package com.netease.speechrecognition;

import android.media.AudioManager;

class ListenerAdapter implements OnSpeechClientStatusChangeListener
{
    final OnSpeechClientStatusChangeListener listener;

    final SpeechRecognitionClient client;

    ListenerAdapter(SpeechRecognitionClient client, OnSpeechClientStatusChangeListener listener)
    {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onClientStatusChange(int statusCode, String message)
    {
        // The listener is called later on the handler's thread, so it may run after the focus
        // change made below on the calling thread.
        client.mHandler.post(new StatusChangeTask(listener, statusCode, message));
        // Status 8192, sent when recording starts, requests transient music focus, and 8195, the
        // final result, gives focus up.
        if (8192 == statusCode)
        {
            client.mAudioManager.requestAudioFocus(client.mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        else if (8195 == statusCode)
        {
            client.mAudioManager.abandonAudioFocus(client.mOnAudioFocusChangeListener);
        }
    }

    @Override
    public void onError(int errorType, int errorCode)
    {
        // An error gives up focus before it is posted, the same as a final result does.
        client.mAudioManager.abandonAudioFocus(client.mOnAudioFocusChangeListener);
        client.mHandler.post(new ErrorTask(listener, errorType, errorCode));
    }

    @Override
    public void onClientStop()
    {
        client.mHandler.post(new StopTask(listener));
    }
}
