package com.netease.recognizeclient.audioprocessing;

/**
 * Encodes one input block on the encoder's single executor thread.
 */
class EncodeTask
    implements Runnable
{
    final NeteaseEncoder encoder;
    final short[] samples;

    EncodeTask(NeteaseEncoder encoder, short[] samples)
    {
        this.encoder = encoder;
        this.samples = samples;
    }

    @Override
    public void run()
    {
        // Skips work queued before close so the native encoder is not used afterwards.
        if (this.encoder.closed.get()) {
            return;
        }

        // Only whole frames are encoded; the remainder is kept for the next call
        int totalLength = this.samples.length + this.encoder.leftover.length;
        // Example: frame 320, leftover 100 and 700 new samples gives 800, remainder 160 and 640
        // encoded.
        int remaining = totalLength % this.encoder.frameSize;
        int usedLength = totalLength - remaining;

        // When the input is shorter than one frame nothing is encoded and the samples are
        // appended to the leftover for the next call.
        if (usedLength <= 0) {
            short[] extended = new short[totalLength];
            System.arraycopy(this.encoder.leftover, 0, extended, 0, this.encoder.leftover.length);
            System.arraycopy(this.samples, 0, extended, this.encoder.leftover.length, this.samples.length);
            this.encoder.leftover = extended;
            return;
        }

        short[] encodeInput = new short[usedLength];
        System.arraycopy(this.encoder.leftover, 0, encodeInput, 0, this.encoder.leftover.length);
        // Leftover samples go first to keep the stream in order.
        System.arraycopy(this.samples, 0, encodeInput, this.encoder.leftover.length, usedLength - this.encoder.leftover.length);

        short[] remainingData = new short[remaining];
        // The remainder always comes from the tail of the new samples.
        System.arraycopy(this.samples, this.samples.length - remaining, remainingData, 0, remainingData.length);
        this.encoder.leftover = remainingData;

        byte[] encoded = this.encoder._encodeFrame(this.encoder.nativeHandle, encodeInput);

        // The queue is null after close; the encoded bytes are then discarded.
        if (this.encoder.outputQueue != null)
        {
            this.encoder.outputQueue.add(encoded);
            this.encoder.encodedBytes.getAndAdd(encoded.length);
        }
    }
}
