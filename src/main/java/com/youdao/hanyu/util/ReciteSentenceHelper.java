/*
 * Records microphone speech while a sentence is recited, uploads it as a WAV file to a scoring
 * service, and turns the per-character scores into a colored SpannableString plus a right/wrong
 * verdict. start() opens a 16 kHz mono 16-bit AudioRecord and launches a RecordThread. That thread
 * keeps reading until the recorder leaves the recording state, which stop() causes. It then builds
 * the WAV, posts it with the text set by setText, and reports through OnReciteSentenceListener on
 * the handler's thread. isReciting blocks a second start until the thread's finally block clears
 * it.
 */
package com.youdao.hanyu.util;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.fenridor.basic.TFile;
import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReciteSentenceHelper {

    final int AudioSource = MediaRecorder.AudioSource.MIC;
    final int SampleRateInHz = 16000;
    final int ChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    final int AudioFormater = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum internal buffer for these settings, in bytes; it sizes the recorder and is the basis
     * for RecordThread's read chunk.
     */
    final int BufferSizeInBytes = AudioRecord.getMinBufferSize(SampleRateInHz,
            ChannelConfig, AudioFormater);

    AudioRecord recorder;
    /**
     * Created on the constructing thread, so listener callbacks posted through it run on that
     * thread's looper.
     */
    Handler handler = new Handler();
    OnReciteSentenceListener onReciteSentenceListener;
    RecordThread recordThread;
    /**
     * Set by start and cleared only in RecordThread's finally block, so a new start is refused
     * until the previous upload has finished or failed.
     */
    boolean isReciting;
    String text;
    /**
     * 单字得分达到此值即视为背错
     */
    static final double ValidScore = 0.2;
    /**
     * Created only in test mode; each assessment then gets its own UUID subfolder holding the sent
     * WAV and the reference text with the raw reply.
     */
    File reciteAssessDebugFolder;

    public void setText(String text) {
        this.text = text;
    }

    public void setOnReciteSentenceListener(
            OnReciteSentenceListener onReciteSentenceListener) {
        this.onReciteSentenceListener = onReciteSentenceListener;
    }

    public ReciteSentenceHelper() {
        if (Prop.isTestMode.getBoolean()) {
            reciteAssessDebugFolder = new File(App.debugFolder,
                    "reciteSentenceDebug");
            reciteAssessDebugFolder.mkdirs();
        }
    }

    public void start() {
        if (isReciting)
            return;
        isReciting = true;
        // The recorder is reused across sessions; it is created only on the first start or after a
        // failed initialization set it to null.
        if (null == recorder)
            recorder = new AudioRecord(AudioSource, SampleRateInHz,
                    ChannelConfig, AudioFormater, BufferSizeInBytes);
        int state = recorder.getState();
        // A recorder that did not initialize is released and dropped so the next start tries
        // afresh, and the flag is reset before throwing so callers can retry.
        if (state != AudioRecord.STATE_INITIALIZED) {
            if (null != recorder)
                recorder.release();
            recorder = null;
            isReciting = false;
            throw new IllegalArgumentException(
                    "Failed to initialize Audio recorder.  State = " + state);
        }
        // Recording must begin before the thread starts, since its loop exits as soon as the state
        // is not RECORDSTATE_RECORDING.
        recordThread = new RecordThread();
        recorder.startRecording();
        recordThread.start();
    }

    /**
     * Only stops capture; the thread sees the state change, leaves its read loop and goes on to
     * encode and upload, so results arrive later through the listener.
     */
    public void stop() {
        if (isReciting && null != recorder) {
            recorder.stop();
        }
    }

    public void release() {
        if (null != recorder
                && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            recorder.stop();
        }
        if (null != recorder) {
            recorder.release();
        }
    }

    public boolean isReciting() {
        return isReciting;
    }

    class RecordThread extends Thread {

        /**
         * Read chunk in samples: a quarter of the byte size, which is half the minimum buffer's
         * sample count; a 1280-byte minimum gives 320 shorts per read.
         */
        final int bufSize = BufferSizeInBytes / 4;
        short buf[] = new short[bufSize];
        /**
         * Holds every accepted sample in recording order until capture ends.
         */
        List<Short> maxBuf = new LinkedList<Short>();

        @Override
        public void run() {
            Log.d("k12", "RecordThread rec start");
            while (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    int len = recorder.read(buf, 0, bufSize);
                    final double decibel = decibel(buf, buf.length);
                    // Chunks outside 20 to 90 dB are skipped: all-zero audio gives log10(0),
                    // negative infinity, below 20, while samples all at 32767 give about 90.3 dB.
                    if (decibel < 20 || decibel > 90) {
                        Log.d("k12", "RecordThread 忽略:" + buf.length
                                + "数据，无人说话 分贝:" + decibel);
                        continue;
                    }
                    for (int i = 0; i < len; i++) {
                        maxBuf.add(buf[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("k12", "RecordThread wav start gen");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // DataOutputStream writes each short high byte first; pcm2Wav later swaps each pair
            // into the low-byte-first order WAV PCM uses. remove(0) drains the list in recording
            // order.
            while (maxBuf.size() > 0) {
                try {
                    dos.writeShort(maxBuf.remove(0));
                } catch (IOException e) {
                }
            }
            ByteArrayOutputStream finOut = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());
            CloseableHttpClient httpClient = null;
            try {
                // baos.size() is the PCM byte count, two bytes per sample, used as the data chunk
                // length.
                pcm2Wav(baos.size(), 16000, 1, 16, in, finOut);
                long queryStartTime = System.currentTimeMillis();
                Log.d("k12", "RecordThread wav end gen, start query");
                byte[] entityData = finOut.toByteArray();
                String cuid = "123456";
                String ref = text;
                // Encoding twice turns the percent signs of the first pass into %25, so a byte
                // that first becomes %E4 is sent as %25E4.
                ref = URLEncoder.encode(ref, "utf-8");
                ref = URLEncoder.encode(ref, "utf-8");
                httpClient = HttpClients.createDefault();
                HttpPost httpPost = new HttpPost(Datar.Url.reciteAssess.getUrl()
                        + "?cuid=" + cuid
                        + "&token=YOUR_TOKEN&ref=" + ref);
                ByteArrayEntity entity = new ByteArrayEntity(entityData,
                        ContentType.create("audio"));
                httpPost.setEntity(entity);
                CloseableHttpResponse rsp = httpClient.execute(httpPost);
                StatusLine statusLine = rsp.getStatusLine();
                // On a non-200 reply the method returns without any listener callback; the finally
                // block still closes the client and clears isReciting.
                if (statusLine.getStatusCode() != 200) {
                    Log.d("k12", "voice server error");
                    Stats.log("action", "classical_voice_submit", "duration",
                            "-1000");
                    return;
                }
                final JSONObject rst = new JSONObject(EntityUtils.toString(
                        rsp.getEntity(), "utf8"));
                rsp.close();
                Log.d("k12", "Query online rst:" + rst);
                // The logged duration is the milliseconds from WAV completion to the parsed reply;
                // the -1000 above marks a server error instead.
                Stats.log("action", "classical_voice_submit",
                        "duration",
                        (System.currentTimeMillis() - queryStartTime) + "");
                if (Prop.isTestMode.getBoolean()) {
                    File debugFolder = new File(reciteAssessDebugFolder,
                            UUID.randomUUID().toString());
                    debugFolder.mkdirs();
                    File wavFile = new File(debugFolder, "0.wav");
                    File rstFile = new File(debugFolder, "0.txt");
                    TFile.write(wavFile, entityData);
                    StringBuilder sb = new StringBuilder(text);
                    sb.append('\n').append(rst);
                    TFile.write(rstFile, sb.toString());
                }
                // rst2Txt runs inside the posted Runnable, so onResult fires on the handler thread
                // just before onFinish receives the spannable, which is null when the reply has no
                // result array.
                if (null != onReciteSentenceListener) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onReciteSentenceListener.onFinish(rst2Txt(rst));
                        }
                    });
                }
            } catch (Exception e) {
                // A failed upload or reply is reported as a wrong answer.
                if (null != onReciteSentenceListener) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onReciteSentenceListener.onResult(false);
                        }
                    });
                }
            } finally {
                if (null != httpClient) {
                    try {
                        httpClient.close();
                    } catch (IOException e) {
                    }
                }
                // Cleared on every outcome, including the early return and exceptions, so start
                // can run again.
                isReciting = false;
                Log.d("k12", "RecordThread end");
            }
        }

        /**
         * 返回分贝值，数字越大音量越高
         */
        private double decibel(short[] audioData, int readSize) {
            // Mean square of the samples over readSize, in decibels: constant samples of 100 give
            // 10*log10(10000) = 40 dB. Each square fits in an int since 32768 squared is below
            // 2^31, and the sum is kept in a long.
            long v = 0;
            for (int i = 0; i < audioData.length; i++) {
                v += (audioData[i] * audioData[i]);
            }
            return 10 * Math.log10((double) v / readSize);
        }

        /**
         * @param fileLen
         *            pcm转换成wav的文件大小
         * @param srate
         *            采样率
         * @param channel
         *            声道数
         * @param format
         *            用多少bit表示一个采样点
         */
        private void pcm2Wav(int fileLen, int srate, int channel, int format,
                InputStream in, OutputStream out) throws Exception {
            // The RIFF size counts everything after its own 8 bytes: 56 header bytes minus 8 is
            // 48, plus the PCM data; one second at 16 kHz gives fileLen 32000 and totalLen 32048.
            int totalLen = fileLen + 48;
            // Bytes per second: 16000 × 1 × 16 / 8 = 32000; the block align in the header is 1 ×
            // 16 / 8 = 2 bytes per frame.
            int bitrate = srate * channel * format / 8;
            // Little-endian layout of 56 bytes: a 12-byte RIFF/WAVE head, a 24-byte fmt chunk with
            // format tag 1 (PCM), a 12-byte fact chunk, and the 8-byte data chunk head carrying
            // fileLen.
            byte[] header = {
                    'R', 'I', 'F', 'F', (byte) (totalLen & 0xff),
                    (byte) (totalLen >> 8 & 0xff), (byte) (totalLen >> 16 & 0xff),
                    (byte) (totalLen >> 24 & 0xff), 'W', 'A', 'V', 'E', 'f',
                    'm', 't', ' ', (byte) format, 0, 0, 0, 1, 0, (byte) channel,
                    0, (byte) (srate & 0xff), (byte) (srate >> 8 & 0xff),
                    (byte) (srate >> 16 & 0xff), (byte) (srate >> 24 & 0xff),
                    (byte) (bitrate & 0xff), (byte) (bitrate >> 8 & 0xff),
                    (byte) (bitrate >> 16 & 0xff), (byte) (bitrate >> 24 & 0xff),
                    (byte) (channel * format / 8), 0, 16, 0, 'f', 'a', 'c',
                    't', 4, 0, 0, 0, 0, (byte) 0xbe, 0, 0, 'd', 'a', 't', 'a',
                    (byte) (fileLen & 0xff), (byte) (fileLen >> 8 & 0xff),
                    (byte) (fileLen >> 16 & 0xff), (byte) (fileLen >> 24 & 0xff),
            };
            out.write(header, 0, 56);
            int pre, suf;
            // Reads bytes in pairs and writes them swapped, turning the big-endian shorts from
            // DataOutputStream into little-endian; a trailing odd byte would be dropped.
            while (true) {
                suf = in.read();
                if (suf == -1) {
                    break;
                }
                pre = in.read();
                if (pre == -1) {
                    break;
                }
                out.write(pre);
                out.write(suf);
            }
            in.close();
            // Closing a ByteArrayOutputStream has no effect on its content, so the caller still
            // reads finOut afterwards.
            out.close();
        }

        SpannableString rst2Txt(JSONObject rst) {
            SpannableBuilder builder = new SpannableBuilder();
            boolean isCorrect = true;
            int ret_code = rst.optInt("ret_code");
            // Reply codes -1 and -6 show a red "????" and report a wrong answer without reading
            // any word scores; a missing ret_code reads as 0 and goes on to scoring.
            if(ret_code == -1 || ret_code == -6) {
                builder.append("????", new ForegroundColorSpan(Color.RED));
                onReciteSentenceListener.onResult(false);
                return builder.build();
            }
            JSONArray result = rst.optJSONArray("result");
            // Without a result array no verdict is sent and onFinish gets null.
            if (null == result)
                return null;
            for (int i = 0; i < result.length(); i++) {
                JSONObject wordObj = result.optJSONObject(i);
                if (null != wordObj) {
                    String word = wordObj.optString("word");
                    if (null != word && !word.isEmpty()) {
                        // A missing word_score defaults to 1, so that word counts as wrong. With
                        // scores 0.1 and 0.5, the first character shows in black, the second
                        // becomes a red "?", and the verdict is false.
                        double score = wordObj.optDouble("word_score", 1);
                        if (score >= ValidScore && isCorrect) {
                            isCorrect = false;
                        }
                        if (score < ValidScore) {
                            builder.append(word, new ForegroundColorSpan(Color.BLACK));
                        } else {
                            builder.append("?", new ForegroundColorSpan(Color.RED));
                        }
                    }
                }
            }
            // An empty or all-blank result array still reports correct, with an empty spannable.
            onReciteSentenceListener.onResult(isCorrect);
            return builder.build();
        }

    }

    /**
     * On a scored reply onResult comes first and onFinish second; a failed request brings only
     * onResult(false).
     */
    public interface OnReciteSentenceListener {
        void onFinish(SpannableString spannable);
        void onResult(boolean isCorrect);
    }

}
