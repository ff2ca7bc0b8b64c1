/*
 * Encodes 16-bit audio through a native encoder on a single background thread and hands out the
 * encoded bytes in batches. encode counts the input and queues an EncodeTask. That task cuts the
 * samples, plus any leftover, into whole frames of the native frame size, carries the remainder
 * forward in leftover and adds the encoded output to outputQueue. flush drains that queue into one
 * array and resets both counters. Fields without access modifiers are shared with EncodeTask,
 * which reads and updates them on the worker thread.
 */
package com.netease.recognizeclient.audioprocessing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class NeteaseEncoder
    implements AudioEncoder
{
    long nativeHandle;
    /**
     * Samples per native frame, read from the encoder at construction; EncodeTask encodes only
     * multiples of it.
     */
    int frameSize;
    /**
     * Samples that did not fill a frame yet; read and replaced only on the single worker thread.
     */
    short[] leftover;
    AtomicBoolean closed;
    AtomicLong encodedBytes;
    private AtomicLong inputSamples;
    private ExecutorService executor;
    /**
     * Encoded chunks in completion order; null after close, which makes EncodeTask discard its
     * output.
     */
    BlockingQueue outputQueue;

    private long _createEncoder(int sampleRate) { return EncoderLibrary.createEncoder(sampleRate); }

    private void _closeEncoder(long handle) { EncoderLibrary.closeEncoder(handle); }

    final byte[] _encodeFrame(long handle, short[] samples) { return EncoderLibrary.encodeFrame(handle, samples); }

    private int _getFrameSize(long handle) { return EncoderLibrary.getFrameSize(handle); }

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

    public NeteaseEncoder(int sampleRate)
    {
        this.nativeHandle = 0L;
        this.frameSize = 0;
        this.leftover = new short[0];
        this.closed = new AtomicBoolean(false);
        this.encodedBytes = new AtomicLong(0L);
        this.inputSamples = new AtomicLong(0L);
        this.executor = Executors.newSingleThreadExecutor();
        this.nativeHandle = _createEncoder(sampleRate);
        this.frameSize = _getFrameSize(this.nativeHandle);
        this.outputQueue = new LinkedBlockingQueue();
    }

    @Override
    public void encode(short[] audioData)
    {
        // Input is counted at submission, before encoding, and even when the executor no longer
        // accepts tasks, so this count can exceed what has been encoded.
        this.inputSamples.getAndAdd(audioData.length);

        if ((this.executor != null) && (!this.executor.isShutdown()))
            this.executor.execute(new EncodeTask(this, audioData));
    }

    @Override
    public byte[] flush(boolean reset)
    {
        List mergeList = new ArrayList();
        // The last flush (reset true) first lets the pending tasks finish, so their output is
        // included; otherwise it drains only what has finished encoding, and tasks still pending
        // stay queued for a later flush.
        if (reset)
        {
            // After this shutdown the executor takes no more tasks, so later encode calls only
            // count samples; the wait for pending tasks is capped at five seconds.
            this.executor.shutdown();
            try
            {
                this.executor.awaitTermination(5, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        this.outputQueue.drainTo(mergeList);
        int totalLength = 0;
        for (byte[] chunk : (List<byte[]>)mergeList)
        {
            totalLength += chunk.length;
        }

        byte[] mergedData = new byte[totalLength];
        int position = 0;

        for (byte[] chunk : (List<byte[]>)mergeList)
        {
            System.arraycopy(chunk, 0, mergedData, position, chunk.length);
            position += chunk.length;
        }

        // Both counters restart on every flush, so they describe the interval since the previous
        // flush.
        this.encodedBytes.set(0L);
        this.inputSamples.set(0L);

        return mergedData;
    }

    @Override
    public long getEncodedBytes()
    {
        return this.encodedBytes.get();
    }

    @Override
    public long getInputSamples()
    {
        return this.inputSamples.get();
    }

    @Override
    public void close()
    {
        this.closed.set(true);
        // shutdownNow drops queued tasks, so samples not yet encoded and any leftover are lost;
        // the native encoder itself is released only in finalize.
        if ((this.executor != null) && (!this.executor.isShutdown()))
        {
            this.executor.shutdownNow();
            this.executor = null;
        }

        if (this.outputQueue != null)
        {
            this.outputQueue.clear();
            this.outputQueue = null;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        _closeEncoder(this.nativeHandle);
        super.finalize();
    }
}
