/*
 * Runs voice activity detection over incoming 16-bit audio and reports speech to a VadListener.
 * processAsync queues each array onto a single worker thread, which calls processFrame in arrival
 * order, so the buffer and counters are only touched by that thread. Until the native detector
 * reports where speech starts, frames are held in a queue trimmed to about three seconds. Once it
 * does, the listener gets onSpeechStart and then the buffered audio from that offset on, and each
 * later frame goes straight to onSpeechEnd. close stops further work; the native detector is
 * released only in finalize.
 */
package com.netease.recognizeclient.audioprocessing;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetEaseVad
{
    /**
     * Buffer cap in samples, three times the sample rate, e.g. 48000 at 16000 Hz.
     */
    private int bufferSize;
    private long nativeHandle;
    private AtomicBoolean closed = new AtomicBoolean(false);
    private BlockingQueue audioQueue;
    private ExecutorService executor;
    /**
     * Samples currently held in audioQueue.
     */
    private int totalSamples;
    /**
     * Samples trimmed from the front of the queue before speech starts; used to shift the
     * detector's offset, which counts from the first sample it ever saw, onto the queue.
     */
    private int droppedSamples;
    private int frameCounter;
    /**
     * Set once speech starts and never cleared, so every later frame skips buffering.
     */
    private boolean speechDetected;
    private VadListener listener;
    private static long _create(int sampleRate) { return EncoderLibrary.createVad(sampleRate); }

    private static int[] _processing(long handle, short[] frame) { return EncoderLibrary.processVad(handle, frame); }

    private static long _release(long handle) { return EncoderLibrary.releaseVad(handle); }

    /**
     * Loads the native library once per class; an Exception is printed and not rethrown, so class
     * initialization still completes.
     */
    static 
    {
        try
        {
            EncoderLibrary.loadLibrary("Encoder");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public NetEaseVad(int sampleRate, VadListener listener)
    {
        this.audioQueue = new LinkedBlockingQueue();
        this.executor = Executors.newSingleThreadExecutor();
        this.totalSamples = 0;
        this.frameCounter = 0;
        this.speechDetected = false;
        this.bufferSize = ((int)(3.0D * sampleRate));
        this.nativeHandle = _create(sampleRate);
        this.listener = listener;
    }

    public void processAsync(short[] audioData)
    {
        if ((this.executor != null) && (!this.executor.isShutdown()))
            this.executor.execute(new VadTask(this, audioData));
    }

    public void processFrame(short[] frameData)
    {
        if (this.closed.get())
        {
            return;
        }

        // The native call runs on every frame, even after speech start; before that, element 1 of
        // its result is read as the speech start offset, negative while none is found.
        int[] results = _processing(this.nativeHandle, frameData);

        if (!this.speechDetected)
        {
            // Frames are buffered until the native detector reports the sample offset where speech starts
            if (this.audioQueue != null)
            {
                this.audioQueue.add(frameData);
                this.totalSamples += frameData.length;
                int speechStartSample = results[1];

                if (speechStartSample >= 0)
                {
                    // The offset counts from the first sample the detector saw, the queue from the first one kept.
                    speechStartSample = Math.max(0, speechStartSample - this.droppedSamples);
                    this.speechDetected = true;
                    if (this.listener != null)
                    {
                        this.listener.onSpeechStart();
                    }
                    // Example: 320-sample chunks, adjusted start 500, totalSamples 960 gives a
                    // 460-sample array; the first chunk is skipped, 140 samples come from offset
                    // 180 of the second, and the third fills positions 140 to 459.
                    short[] speechChunk = new short[this.totalSamples - speechStartSample];
                    int copiedSamples = 0;

                    for (short[] chunk : (BlockingQueue<short[]>)this.audioQueue)
                    {
                        if (copiedSamples + chunk.length > speechStartSample)
                        {
                            if (copiedSamples < speechStartSample)
                            {
                                System.arraycopy(chunk, speechStartSample - copiedSamples, speechChunk, 0, copiedSamples + chunk.length - speechStartSample);
                            }
                            else
                            {
                                System.arraycopy(chunk, 0, speechChunk, copiedSamples - speechStartSample, chunk.length);
                            }
                        }

                        copiedSamples += chunk.length;
                    }

                    if (this.listener != null)
                        this.listener.onSpeechEnd(speechChunk);
                }
                else
                {
                    // Keep roughly the last three seconds while waiting for speech to start.
                    while ((this.audioQueue.size() > 1) && (this.totalSamples - ((short[])this.audioQueue.peek()).length >= this.bufferSize))
                    {
                        int dropped = ((short[])this.audioQueue.poll()).length;
                        this.totalSamples -= dropped;
                        this.droppedSamples += dropped;
                    }
                }
            }
        }
        else if (this.listener != null)
        {
            this.listener.onSpeechEnd(frameData);
        }
    }

    /**
     * Marks closed first so tasks still queued return early; the listener and queue are dropped,
     * but the native handle stays until finalize.
     */
    public void close()
    {
        this.closed.set(true);
        this.listener = null;

        if ((this.executor != null) && (!this.executor.isShutdown()))
        {
            this.executor.shutdownNow();
            this.executor = null;
        }

        if (this.audioQueue != null)
        {
            this.audioQueue.clear();
            this.audioQueue = null;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        if (this.nativeHandle != 0L)
        {
            _release(this.nativeHandle);
            this.nativeHandle = 0L;
        }
        super.finalize();
    }
}
