/*
 * Runnable that feeds one sample array to a VAD's processFrame on its worker thread.
 */
package com.netease.recognizeclient.audioprocessing;

class VadTask
    implements Runnable
{
    final NetEaseVad vad;
    final short[] samples;

    VadTask(NetEaseVad vad, short[] samples)
    {
        this.vad = vad;
        this.samples = samples;
    }

    @Override
    public void run()
    {
        this.vad.processFrame(this.samples);
    }
}
