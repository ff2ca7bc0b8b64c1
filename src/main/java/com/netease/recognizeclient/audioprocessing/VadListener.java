/*
 * Callbacks for the start of speech and for each run of speech samples.
 */
package com.netease.recognizeclient.audioprocessing;

public abstract interface VadListener
{
    public abstract void onSpeechStart();

    public abstract void onSpeechEnd(short[] audioData);
}
