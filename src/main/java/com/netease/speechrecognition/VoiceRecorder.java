/*
 * Holds the state of one recording. startRecording sets the volatile flag and starts a
 * RecordingTask thread, which reads buffers through readAudioData and forwards them to the
 * listener. stopRecording and release only clear the flag, and the thread stops and frees the
 * AudioRecord itself.
 */
package com.netease.speechrecognition;

import android.media.AudioRecord;

class VoiceRecorder
{
    private static final String TAG = VoiceRecorder.class.getSimpleName();

    SpeechRecognitionConfig config;

    RecorderListener listener;

    AudioRecord audioRecord;

    /**
     * Volatile so that a flag cleared on the caller's thread is seen by the capture loop.
     */
    volatile boolean recording = false;

    public VoiceRecorder(SpeechRecognitionConfig config, RecorderListener listener)
    {
        if(config == null || listener == null)
        {
            throw new IllegalArgumentException("When creating a VoiceRecorder, VoiceRecorderListener SHOULD NOT be null");
        }

        this.config = config;
        this.listener = listener;
    }

    public void startRecording()
    {
        if (!recording)
        {
            recording = true;
            new Thread(new RecordingTask(this)).start();
        }
        else
        {
            // A second start while still recording reports 20480/20481 instead of starting another
            // thread.
            listener.onRecordError(20480, 20481);
        }
    }

    public void stopRecording()
    {
        if (recording)
        {
            recording = false;
        }
    }

    public void release()
    {
        stopRecording();
    }

    /**
     * 读取音频数据
     */
    final int readAudioData(int bufferSize)
    {
        // bufferSize is in bytes and each sample is a short, hence the halving: a 3200-byte
        // minimum gives 1600 shorts per read.
        short[] buffer = new short[bufferSize / 2];
        int size = audioRecord.read(buffer, 0, buffer.length);
        // A read that finishes after stopRecording is not forwarded, but its size is still
        // returned to the loop.
        if (recording && size > 0)
        {
            listener.onAudioData(buffer);
        }
        return size;
    }
}
