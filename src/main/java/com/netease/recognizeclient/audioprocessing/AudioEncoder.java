package com.netease.recognizeclient.audioprocessing;

/**
 * Contract for encoders fed with 16-bit PCM samples.
 */
public abstract interface AudioEncoder
{
    public abstract void encode(short[] paramArrayOfShort);

    public abstract byte[] flush(boolean paramBoolean);

    public abstract long getEncodedBytes();

    public abstract long getInputSamples();

    public abstract void close();
}
