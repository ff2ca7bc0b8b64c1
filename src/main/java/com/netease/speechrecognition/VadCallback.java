/*
 * Passes VadListener events into the session. A speech start is reported to the session's listener
 * as a record head, and each finished speech segment goes to the session's encoder when one is
 * set.
 */
package com.netease.speechrecognition;

import com.netease.recognizeclient.audioprocessing.VadListener;

class VadCallback implements VadListener
{
    final RecognitionSession session;

    VadCallback(RecognitionSession session)
    {
        this.session = session;
    }

    @Override
    public void onSpeechStart()
    {
        if (session.listener != null)
        {
            session.listener.onRecordHead();
        }
    }

    @Override
    public void onSpeechEnd(short[] audioData)
    {
        if (session.encoder != null)
        {
            session.encoder.encode(audioData);
        }
    }
}
