/*
 * Hooks for the start and end of recognition and for each block of audio samples.
 */
package com.netease.speechrecognition;

abstract class RecognizerCallback {
    public abstract void onBegin();
    public abstract void onEnd();

    public abstract void onAudioData(short[] data);
}
