/*
 * Runs one VoiceRecorder's capture loop on its own thread. It uses a mock AudioRecord or builds a
 * real one, reports start, and reads buffers until the recording flag is cleared or a read returns
 * nothing, then reports end. Setup failures are reported as error 20480 with a sub-code for each
 * cause. The finally block always stops and releases any AudioRecord and clears recorder.listener,
 * so nothing is reported through that recorder after this task ends.
 */
package com.netease.speechrecognition;

import android.media.AudioRecord;

class RecordingTask implements Runnable
{
    final VoiceRecorder recorder;

    RecordingTask(VoiceRecorder recorder)
    {
        this.recorder = recorder;
    }

    @Override
    public void run()
    {
        try
        {
            // Runs the read loop at audio thread priority so it is scheduled ahead of normal work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            int sampleRateInHz = recorder.config.getSampleRateInHz();
            int channelConfig = recorder.config.getChannelConfig();
            int audioFormat = recorder.config.getAudioFormat();
            int audioSource = recorder.config.getAudioSource();

            /**
             * {@link AudioRecord#getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat)}
             * ：检索音频记录硬件的本地最小缓冲区大小
             */
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

            // A mock record takes precedence; otherwise a real AudioRecord is built only when
            // isUseDefaultSource is set, sized at the minimum buffer in bytes. If getMinBufferSize
            // returns a negative error code, the constructor rejects it and the 20482 path below
            // reports it.
            if (recorder.config.getMockRecord() != null)
            {
                recorder.audioRecord = recorder.config.getMockRecord();
            }
            else if (recorder.config.isUseDefaultSource())
            {
                recorder.audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, minBufferSize);
            }

            // With neither source available, no start is reported and the finally block only
            // clears the listener.
            if (recorder.audioRecord == null)
            {
                // 没有可用的AudioRecord
                recorder.listener.onRecordError(20480, 20481);
                return;
            }

            // onRecordStart fires before startRecording, so the engine's start status and begin
            // sound come before capture starts.
            recorder.listener.onRecordStart();
            recorder.audioRecord.startRecording();

            // Keep reading while recording is on.
            while (recorder.recording)
            {
                // If no data was read, stop reading.
                if (recorder.readAudioData(minBufferSize) <= 0)
                {
                    // A zero or negative read ends the loop just as clearing recorder.recording
                    // does, and onRecordEnd still follows.
                    break;
                }
            }
            // Reached only when the loop exits normally; exceptions report an error instead of an
            // end.
            recorder.listener.onRecordEnd();
        }
        catch (IllegalArgumentException e)
        {
            recorder.listener.onRecordError(20480, 20482);
        }
        catch (IllegalStateException e2)
        {
            // AudioRecord.startRecording方法必须在AudioRecord处于INITIALIZED状态时调用。
            recorder.listener.onRecordError(20480, 20483);
        }
        finally
        {
            // stop can throw when the record never started, so it is caught on its own and release
            // still runs.
            if (recorder.audioRecord != null)
            {
                try
                {
                    recorder.audioRecord.stop();
                }
                catch (IllegalStateException e)
                {
                    // AudioRecord.stop方法必须在AudioRecord处于INITIALIZED状态时调用。
                    e.printStackTrace();
                }
                recorder.audioRecord.release();
                recorder.audioRecord = null;
            }

            recorder.listener = null;
        }
    }
}
