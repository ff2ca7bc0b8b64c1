/*
 * Contract for encoders that take 16-bit sample arrays, return the encoded bytes gathered so far
 * on flush, and report counters.
 */
package com.netease.recognizeclient.audioprocessing;

public abstract interface AudioEncoder
{
    public abstract void encode(short[] audioData);

    public abstract byte[] flush(boolean reset);

    public abstract long getEncodedBytes();

    public abstract long getInputSamples();

    public abstract void close();
}
