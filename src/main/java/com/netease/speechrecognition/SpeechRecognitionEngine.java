/*
 * Connects a VoiceRecorder to a RecognitionSession. Recorded buffers go to the session, while
 * session results, session errors and recorder errors go to the RecognizerCallback2 set by
 * setListener. start replaces any earlier session and recorder before capture begins. stop only
 * ends recording, after which onRecordEnd plays the end sound and calls sender.onBegin. release
 * drops the callback and context and ends both parts. The begin and end sounds play on one-shot
 * MediaPlayers that their completion listeners free.
 */
package com.netease.speechrecognition;

import android.content.Context;
import android.media.MediaPlayer;

class SpeechRecognitionEngine implements RecorderListener, RecognitionListener
{
    private Context context;

    private SpeechRecognitionConfig config;

    private VoiceRecorder recorder;

    /**
     * The current session; it is null before start and after release, and then onAudioData and
     * onRecordEnd skip it.
     */
    private RecognizerCallback sender;

    private RecognizerCallback2 callback;
    
    public void setListener(RecognizerCallback2 callback)
    {
        this.callback = callback;
    }

    public void start(Context context, SpeechRecognitionConfig config)
    {
        try
        {
            this.context = context;
            this.config = config;
            // The earlier session is ended and dropped before the new one is built, so buffers
            // read from here on go only to the new session.
            if (sender != null)
            {
                sender.onEnd();
                sender = null;
            }
            // start recognition session
            sender = new RecognitionSession(this.context, this.config, this);
            // Releasing the old recorder only clears its flag, and its capture thread stops and
            // frees its AudioRecord on its own.
            if (recorder != null)
            {
                recorder.release();
                recorder = null;
            }
            // start recording
            recorder = new VoiceRecorder(this.config, this);
            recorder.startRecording();
        }
        catch (SecurityException e)
        {
            // A SecurityException while building the session or recorder is reported as error
            // 16384/16385 instead of being thrown on.
            callback.onError(16384, 16385);
        }
    }

    public void stop()
    {
        // Only ends capture; the session stays open until the recording thread reports
        // onRecordEnd.
        if (recorder != null)
        {
            recorder.stopRecording();
        }
    }

    public void release()
    {
        // The callback is cleared first, so events that arrive after release are dropped by the
        // null checks in the handlers.
        this.context = null;
        this.callback = null;
        if (sender != null)
        {
            sender.onEnd();
            sender = null;
        }
        if (recorder != null)
        {
            recorder.release();
            recorder = null;
        }
    }
    
    private void playBeginSound()
    {
        if (config != null && config.isAllowBeginSound())
        {
            // MediaPlayer.create returns null when the resource cannot be prepared; then no sound
            // plays and nothing needs to be freed.
            MediaPlayer mp = MediaPlayer.create(context, config.getBeginResId());
            if (mp != null) {
                mp.setOnCompletionListener(new BeginSoundCompletionListener(this));
                mp.start();
            }
        }
    }
    
    public void playEndSound()
    {
        if (config != null && config.isAllowEndSound())
        {
            MediaPlayer mp = MediaPlayer.create(context, config.getEndResId());
            if (mp != null) {
                mp.setOnCompletionListener(new EndSoundCompletionListener(this));
                mp.start();
            }
        }
    }
    
    @Override
    public void onRecordStart()
    {
        if (callback != null)
        {
            callback.onStart();
        }
        playBeginSound();
    }

    @Override
    public void onAudioData(short[] data)
    {
        if (sender != null)
        {
            sender.onAudioData(data);
        }
    }

    @Override
    public void onRecordEnd()
    {
        // Both a stop and a read that returns nothing lead here, and this is what triggers
        // sender.onBegin.
        playEndSound();
        if (sender != null)
        {
            sender.onBegin();
        }
    }

    @Override
    public void onRecordError(int errorcode, int subCode)
    {
        if (callback != null)
        {
            callback.onError(errorcode, subCode);
        }        
    }

    @Override
    public void onRecordHead()
    {
        if (callback != null)
        {
            callback.onRecordHead();
        }        
    }

    /**
     * islast is passed on as isFinal, which EngineCallback uses to end the client run.
     */
    @Override
    public void onAssessResult(String msg, boolean islast)
    {
        if (callback != null)
        {
            callback.onResult(msg, islast);
        }        
    }

    @Override
    public void onAssessError(int errorcode, int subCode)
    {
        if (callback != null)
        {
            callback.onError(errorcode, subCode);
        }        
    }
    
}
