/*
 * Receives each short-sample buffer read by RecordingTask, plus start, end and error events, all
 * on the recording thread.
 */
package com.netease.speechrecognition;

public interface RecorderListener
{
    public void onAudioData(short[] audioData);

    public void onRecordStart();

    public void onRecordEnd();

    public void onRecordError(int errorCode, int suberror);
}
