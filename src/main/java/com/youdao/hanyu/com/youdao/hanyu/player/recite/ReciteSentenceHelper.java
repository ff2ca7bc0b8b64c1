/*
 * Records spoken audio for one recited sentence, drops chunks whose level falls outside a speech
 * range, wraps the kept samples in a WAV container and posts it to the recite-assessment server,
 * then reports the scored result to a listener. start() opens an AudioRecord and launches a
 * RecordThread, which reads for as long as the recorder is recording. stop() halts capture, which
 * lets that thread leave its read loop and go on to encoding and upload. The isReciting flag is
 * shared by the caller and that thread: start() sets it, and the thread clears it when it
 * finishes, so a new recitation can begin only after the previous upload has ended. Listener
 * callbacks are posted through a Handler to the thread that built the helper.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.recite;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenServerUrl;
import com.youdao.hanyu.com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import cz.msebera.android.httpclient.HttpStatus;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ReciteSentenceHelper {

    public static final String RECITE_TOKEN = "RECITE_TOKEN_PLACEHOLDER";
    /**
     * Per-word threshold used by rst2Txt: a word counts as recited correctly only when its
     * word_score is strictly below this value.
     */
    static final double ValidScore = 0.2;

    final int AudioSource = MediaRecorder.AudioSource.MIC;
    final int SampleRateInHz = 16000;
    final int ChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    final int AudioFormater = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum AudioRecord buffer in bytes for 16 kHz mono 16-bit PCM; RecordThread reads a quarter
     * of this many shorts per call, which is half this many bytes.
     */
    final int BufferSizeInBytes = AudioRecord.getMinBufferSize(SampleRateInHz, ChannelConfig, AudioFormater);
    AudioRecord recorder;

    String text;
    File reciteAssessDebugFolder;
    /**
     * Set by start() and cleared only when start() fails or RecordThread exits, so it stays true
     * through encoding and upload after stop().
     */
    boolean isReciting;
    RecordThread recordThread;
    OnReciteSentenceListener onReciteSentenceListener;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the helper; that thread must have a Looper or construction throws.
     */
    Handler handler = new Handler();

    /**
     * For a successful reply both callbacks run on the Handler thread, and onResult comes first
     * because rst2Txt calls it while building the text that is then passed to onFinish.
     */
    public interface OnReciteSentenceListener {
        void onResult(boolean isPass);

        void onFinish(SpannableString spannableString);
    }

    public ReciteSentenceHelper() {
        if (LocalStorage.isTestMode.getBoolean()) {
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOnReciteSentenceListener(OnReciteSentenceListener onReciteSentenceListener) {
        this.onReciteSentenceListener = onReciteSentenceListener;
    }

    /**
     * Ignored while a recitation is in progress. The recorder is created lazily and reused across
     * calls; if it is not in STATE_INITIALIZED it is released, the flag is reset and
     * IllegalArgumentException is thrown, so a later call can try again.
     */
    public void start() {
        if (isReciting) return;
        isReciting = true;
        if (recorder == null)
            recorder = new AudioRecord(AudioSource, SampleRateInHz, ChannelConfig, AudioFormater, BufferSizeInBytes);
        int iRet = recorder.getState();
        if (iRet != AudioRecord.STATE_INITIALIZED) {
            if (recorder != null)
                recorder.release();
            recorder = null;
            isReciting = false;
            throw new IllegalArgumentException("Failed to initialize Audio recorder.  State = " + iRet);
        }
        // The thread is created before recording starts but started after it, so its loop
        // condition sees RECORDSTATE_RECORDING on the first check.
        recordThread = new RecordThread();
        recorder.startRecording();
        recordThread.start();
    }

    /**
     * Only halts capture; isReciting stays true until RecordThread has finished encoding and
     * uploading the audio.
     */
    public void stop() {
        if (!isReciting) return;
        if (recorder == null) return;
        recorder.stop();
    }

    /**
     * Stops an active recording before the native recorder is freed.
     */
    public void release() {
        if (recorder != null) {
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
            recorder.release();
        }
    }

    public boolean isReciting() {
        return isReciting;
    }

    /**
     * Runs one recitation end to end off the calling thread: capture until the recorder stops,
     * convert to WAV, upload, then post the results.
     */
    class RecordThread extends Thread {

        /**
         * Read size in shorts, a quarter of the minimum byte buffer; for example, a 1280-byte
         * minimum gives 320 samples per read.
         */
        final int bufSize = BufferSizeInBytes / 4;
        short[] buf = new short[bufSize];
        /**
         * Collects every kept sample across all reads; it is emptied as the samples are written
         * out for the WAV.
         */
        List<Short> maxBuf = new LinkedList<>();

        @Override
        public void run() {
            Log.d("k12", "RecordThread rec start");
            // Leaves the loop once stop() or release() stops the recorder.
            while (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    int len = recorder.read(buf, 0, bufSize);
                    // The level is taken over the whole buffer, so each chunk is kept or dropped
                    // as a unit.
                    double decibel = decibel(buf, buf.length);
                    // Chunks below 20 dB or above 90 dB are dropped; an all-zero chunk gives
                    // -Infinity and is dropped as well.
                    if (decibel < 20 || decibel > 90) {
                        Log.d("k12", "RecordThread 忽略:" + buf.length + "数据，无人说话 分贝:" + decibel);
                        continue;//低于20的分贝数 属于无人说话
                    }
                    // Only the len samples the read returned are kept, not the rest of buf.
                    for (int i = 0; i < len; i++) {
                        maxBuf.add(buf[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Gen audio sound
            Log.d("k12", "RecordThread wav start gen");
            // DataOutputStream.writeShort writes each sample big-endian, high byte first; pcm2Wav
            // swaps each pair back to the little-endian order that WAV uses.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // remove(0) on a LinkedList takes constant time, so draining from the front stays
            // linear in the number of samples.
            while(maxBuf.size()>0){
                try {
                    dos.writeShort(maxBuf.remove(0));
                } catch (IOException e) {
                }
            }

            ByteArrayOutputStream baos_wav = new ByteArrayOutputStream();
            ByteArrayInputStream bais_pcm = new ByteArrayInputStream(baos.toByteArray());
            try {
                // baos.size() is the PCM byte count, two bytes per sample; one second at 16 kHz
                // gives 32000.
                pcm2Wav(baos.size(), SampleRateInHz, 1, 16, bais_pcm, baos_wav);
            } catch (Exception e) {
                // If building the WAV fails, nothing is uploaded and no listener call is made;
                // only the flag is cleared.
                isReciting = false;
                Log.d("k12", "RecordThread end");
                return;
            }

            // query online
            long queryStartTime = System.currentTimeMillis();
            Log.d("k12", "RecordThread wav end gen, start query");
            byte[] postData = baos_wav.toByteArray();
            CloseableHttpClient httpclient = HttpClients.createDefault();
            String cuid = "123456";
            String refText=text;
            try {
                // The reference text is URL-encoded twice, so the percent signs from the first
                // pass become %25 in the query string.
                refText = URLEncoder.encode(text, "utf-8");
                refText = URLEncoder.encode(refText, "utf-8");
                HttpPost httpPost = new HttpPost(YuwenServerUrl.reciteAssess.getUrl() + "?cuid=" + cuid + "&token=" + RECITE_TOKEN + "&ref=" + refText);
                ByteArrayEntity requestEntity = new ByteArrayEntity(postData, ContentType.create("audio"));
                httpPost.setEntity(requestEntity);
                CloseableHttpResponse response = httpclient.execute(httpPost);
                int responseCode = response.getStatusLine().getStatusCode();
                // On a status other than 200 the method returns without calling the listener; the
                // finally block still runs.
                if (responseCode != HttpStatus.SC_OK) {
                    Log.d("k12", "voice server error");
                    // On a server error the statistics log gets a duration of -1000, where success
                    // logs the round-trip time in milliseconds.
                    Stats.log("action", "classical_voice_submit", "duration", "-1000");
                    return;
                }
                final JSONObject rst = new JSONObject(EntityUtils.toString(response.getEntity(), "utf8"));
                response.close();
                Log.d("k12", "Query online rst:" + rst);
                Stats.log("action", "classical_voice_submit", "duration", "" + (System.currentTimeMillis() - queryStartTime));
                if (onReciteSentenceListener != null) {
                    // rst2Txt runs inside the posted Runnable, so both of its listener calls
                    // happen on the Handler thread rather than on this one.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onReciteSentenceListener.onFinish(rst2Txt(rst));
                        }
                    });
                }
            } catch (Exception e) {
                // A failed upload or reply is reported as a wrong answer.
                if (onReciteSentenceListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onReciteSentenceListener.onResult(false);
                        }
                    });
                }
            } finally {
                // This runs on every exit path after the WAV was built, including the early
                // non-200 return and failed uploads, so start() can be called again.
                try {
                    httpclient.close();
                } catch (IOException e) {
                }
                isReciting = false;
                Log.d("k12", "RecordThread end");
            }
        }

        /**
         * Mean-square level in decibels: the sum of squared samples divided by len, then 10 times
         * log10. If every sample is 100, the mean square is 10000 and the result is 40 dB; each
         * square fits in an int and the sum in a long.
         */
        private double decibel(short[] audioData, int len) {
            long l = 0;
            for (int i = 0; i < audioData.length; i++) {
                l += audioData[i] * audioData[i];
            }
            double sum = (double) l / len;
            double db = 10 * Math.log10(sum);
            return db;
        }


        /**
         * 在pcm数据前填写wav头，从而支持系统播放器播放
         *
         * @param pcmSize    PCM音频数据总长度
         * @param sampleRate 采样率
         * @param channel    通道数
         * @param encoding   每个采样的位数
         * @param in         pcm数据输入流
         * @param out        wav输出流
         * @throws Exception
         */
        private void pcm2Wav(int pcmSize, int sampleRate, int channel, int encoding, InputStream in, OutputStream out) throws Exception {

            //获取PCM文件的大小
            int totalDataLen = pcmSize + 48;//不包含前8个字节的WAV文件总长度
            // totalDataLen is the file size minus the 8-byte RIFF id and size fields, that is 56 -
            // 8 = 48 plus the PCM bytes. byteRate is bytes per second: 16000 * 1 * 16 / 8 = 32000.
            int byteRate = sampleRate * channel * encoding / 8;

            byte[] h = new byte[56]; // WAV 头（含 fact 块）共 56 个字节
            h[0] = 'R'; // RIFF
            h[1] = 'I';
            h[2] = 'F';
            h[3] = 'F';
            // Multi-byte fields are written little-endian, low byte first.
            h[4] = (byte) (totalDataLen & 0xff);//数据大小
            h[5] = (byte) ((totalDataLen >> 8) & 0xff);
            h[6] = (byte) ((totalDataLen >> 16) & 0xff);
            h[7] = (byte) ((totalDataLen >> 24) & 0xff);
            h[8] = 'W';//WAVE
            h[9] = 'A';
            h[10] = 'V';
            h[11] = 'E';
            h[12] = 'f';//'fmt '
            h[13] = 'm';
            h[14] = 't';
            h[15] = ' ';
            h[16] = (byte) encoding;  // 4 bytes: size of 'fmt ' chunk
            h[17] = 0;
            h[18] = 0;
            h[19] = 0;
            h[20] = 1;  // format = 1
            h[21] = 0;
            h[22] = (byte) channel;
            h[23] = 0;
            // For example, a sample rate of 16000 (0x3E80) is stored as 0x80, 0x3E, 0, 0.
            h[24] = (byte) (sampleRate & 0xff);
            h[25] = (byte) ((sampleRate >> 8) & 0xff);
            h[26] = (byte) ((sampleRate >> 16) & 0xff);
            h[27] = (byte) ((sampleRate >> 24) & 0xff);
            h[28] = (byte) (byteRate & 0xff);
            h[29] = (byte) ((byteRate >> 8) & 0xff);
            h[30] = (byte) ((byteRate >> 16) & 0xff);
            h[31] = (byte) ((byteRate >> 24) & 0xff);
            // Block align: bytes per sample frame, which is 2 for 16-bit mono.
            h[32] = (byte) (channel * encoding / 8);
            h[33] = 0;
            h[34] = 16;  // bits per sample
            h[35] = 0;
            // A fact chunk with a 4-byte body follows fmt, which is why the data chunk header
            // starts at byte 48.
            h[36] = 'f';//'fact'
            h[37] = 'a';
            h[38] = 'c';
            h[39] = 't';
            h[40] = 4;
            h[41] = 0;
            h[42] = 0;
            h[43] = 0;
            h[44] = 0;
            h[45] = (byte) 0xbe;
            h[46] = 0;
            h[47] = 0;
            h[48] = 'd';//'data'
            h[49] = 'a';
            h[50] = 't';
            h[51] = 'a';
            // The data chunk size is the raw PCM byte count, with no header bytes.
            h[52] = (byte) (pcmSize & 0xff);//数据大小
            h[53] = (byte) ((pcmSize >> 8) & 0xff);
            h[54] = (byte) ((pcmSize >> 16) & 0xff);
            h[55] = (byte) ((pcmSize >> 24) & 0xff);

            out.write(h, 0, h.length);
            // 大端序的采样数据逐个转为小端序写出
            int high, lower;
            // Each input pair arrives high byte first and is written low byte first; a trailing
            // odd byte is dropped.
            while (true) {
                high = in.read();
                if (high == -1) break;
                lower = in.read();
                if (lower == -1) break;
                out.write(lower);
                out.write(high);
            }

            in.close();
            out.close();
        }

        // 将评测结果转为文本：得分低于 ValidScore 的字原样显示，其余显示为红色问号
        SpannableString rst2Txt(JSONObject rst) {
            boolean isCorrect = true;
            SpannableBuilder txt = new SpannableBuilder();
            int ret_code = rst.optInt("ret_code");
            // A ret_code of -1 or -6 gives four red question marks and a failed result without
            // reading the word list.
            if (ret_code == -1 || ret_code == -6) {
                txt.append("????", new ForegroundColorSpan(Color.RED));
                onReciteSentenceListener.onResult(false);
                return txt.build();
            }
            JSONArray result = rst.optJSONArray("result");
            // With no result array, null is returned and onResult is not called, so onFinish
            // receives null.
            if (result == null) {
                return null;
            }
            for (int i = 0; i < result.length(); i++) {
                JSONObject wordObj = result.optJSONObject(i);
                if (wordObj == null) continue;
                String word = wordObj.optString("word");
                if (word == null || word.isEmpty()) continue;
                // A missing word_score defaults to 1, which is not below the threshold, so that
                // word shows as a red question mark and fails the sentence.
                double score = wordObj.optDouble("word_score", 1d);
                // The sentence passes only if every non-empty word scored below ValidScore; an
                // empty array therefore passes with empty text.
                isCorrect = isCorrect && score < ValidScore;
                if (score < ValidScore) {
                    txt.append(word, new ForegroundColorSpan(Color.BLACK));
                } else {
                    txt.append("?", new ForegroundColorSpan(Color.RED));
                }
            }
            onReciteSentenceListener.onResult(isCorrect);
            return txt.build();
        }

    }

}
