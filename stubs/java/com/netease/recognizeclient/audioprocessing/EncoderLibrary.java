// Stands in for the speech SDK's native library libEncoder: 20 ms PCM frames as 16-bit little-endian bytes, an energy VAD.
package com.netease.recognizeclient.audioprocessing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class EncoderLibrary
{
    /** Mean absolute amplitude of a 10 ms window from which it counts as speech. */
    static final int SPEECH_LEVEL = 500;

    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** Per VAD handle: sample rate, samples seen, speech start (-1 before speech). */
    private static final Map<Long, long[]> vads = new ConcurrentHashMap<Long, long[]>();

    static void loadLibrary(String name)
    {
        // Nothing to load: the work is done in Java.
    }

    static long createEncoder(int sampleRate)
    {
        return sampleRate;
    }

    static int getFrameSize(long handle)
    {
        return (int) handle / 50;
    }

    static byte[] encodeFrame(long handle, short[] samples)
    {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++)
        {
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    static void closeEncoder(long handle)
    {
    }

    static long createVad(int sampleRate)
    {
        long handle = nextHandle.getAndIncrement();
        vads.put(handle, new long[] {sampleRate, 0, -1});
        return handle;
    }

    /** Returns {1 if this frame holds speech else 0, sample offset where speech starts or -1}. */
    static int[] processVad(long handle, short[] frame)
    {
        long[] vad = vads.get(handle);
        int window = Math.max(1, (int) vad[0] / 100);
        int speech = 0;
        for (int start = 0; start < frame.length; start += window)
        {
            int end = Math.min(frame.length, start + window);
            long sum = 0;
            for (int i = start; i < end; i++)
            {
                sum += Math.abs(frame[i]);
            }
            if (sum / (end - start) >= SPEECH_LEVEL)
            {
                speech = 1;
                if (vad[2] < 0)
                {
                    vad[2] = vad[1] + start;
                }
                break;
            }
        }
        vad[1] += frame.length;
        return new int[] {speech, (int) vad[2]};
    }

    static long releaseVad(long handle)
    {
        vads.remove(handle);
        return 0;
    }
}
