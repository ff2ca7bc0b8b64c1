/*
 * Holds the recording and request settings for one recognition: audio source, sample rate, channel
 * layout, PCM format, optional begin and end sound resources, post count, language and reference
 * text. Most setters store values as given; the sample-rate, ptc and reference setters validate or
 * transform their input. The sample rate follows a wildcard scheme: unless 8000 or 16000 is set
 * explicitly, fitSampleRateInHz picks 16000 on WiFi and 8000 otherwise.
 */
package com.netease.speechrecognition;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 语音识别的配置类
 */
public class SpeechRecognitionConfig {

    /**
     * 通配采样率，对应8k采样率，WiFi下可使用16k采样率
     */
    protected static final int SAMPLE_RATE_DEFAULT = 1;
    /**
     * getRateDiv returns 8 only for this rate.
     */
    protected static final int SAMPLE_RATE_8K = 8000;
    protected static final int SAMPLE_RATE_16K = 16000;

    /**
     * Valid ptc values run from PTC_NUM_1 to PTC_NUM_5 inclusive; setPtc rejects anything outside.
     */
    protected static final int PTC_NUM_1 = 1;
    protected static final int PTC_NUM_2 = 2;
    protected static final int PTC_NUM_3 = 3;
    protected static final int PTC_NUM_4 = 4;
    protected static final int PTC_NUM_5 = 5;

    /**
     * 默认语言为中文
     */
    protected static final String LAN_CN = "zh";

    /* AudioRecord */
    // 是否启用默认的录音机，如果启用则使用系统的AudioRecord，否则使用自定义的AudioRecord
    private boolean useDefaultSource = true;

    // 是否启用默认的开始录音提示
    private boolean isAllowBeginSound = false;
    // 开始录音提示资源ID
    private int beginResId;
    
    // 是否启用默认的结束录音提示
    private boolean isAllowEndSound = false;
    // 结束录音提示资源ID
    private int endResId;

    /**
     * 音频采样质量,AudioRecord.default or AudioRecord.VOICE_RECOGNITION
     */
    private int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    /**
     * 音频采样率(默认为16000，且仅支持16000和8000)
     */
    private int sampleRateInHz = SAMPLE_RATE_16K;
    /**
     * True only after an explicit 8000 or 16000; while false, fitSampleRateInHz may replace the
     * rate. It starts false, so the default 16000 can be replaced too.
     */
    private boolean bCustomRate;
    /**
     * 指定音频通道数
     */
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    /**
     * 指定音频PCM格式
     */
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /* AudioRecord end */

    /**
     * the count of post
     */
    private int ptc = PTC_NUM_1;

    /**
     * the lanuage for recognize.
     */
    private String lan = LAN_CN;

    /**
     * reference text for recognize
     */
    private String ref;

    /**
     * used to inject recorder for tests.
     * 用于测试内部逻辑的辅助方法，释放版本请勿调用此API
     */
    private AudioRecord audioRecord;

    /**
     * 获取音频源设置
     */
    protected int getAudioSource() {
        return audioSource;
    }

    /**
     * 设置音频源目前支持default/voice recognition
     */
    protected void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    /**
     * 获取采样率设置
     */
    protected int getSampleRateInHz() {
        return sampleRateInHz;
    }

    /**
     * 设置采样率目前支持8k/16K
     */
    protected void setSampleRateInHz(int sampleRateInHz) {
        // Example: 1 stores 8000 and leaves the rate open to fitting, 16000 is stored and fixed,
        // and 44100 throws.
        if (1 == sampleRateInHz || 8000 == sampleRateInHz || 16000 == sampleRateInHz) {
            if (1 == sampleRateInHz) {
                /* 通配采样率 */
                this.sampleRateInHz = 8000;
                bCustomRate = false;
            } else {
                this.sampleRateInHz = sampleRateInHz;
                bCustomRate = true;
            }
        } else {
            /* 不合法的值 */
            throw new IllegalArgumentException("Invalid Sample Rate!");
        }
    }

    /**
     * 获取根据当前网络状况合适的采样率, 仅限SDK内部使用
     */
    protected void fitSampleRateInHz(Context context) {
        if (!bCustomRate) {
            // The context is used only for the WiFi check; an explicitly set rate is left alone.
            sampleRateInHz = NetworkUtils.isWifiConnected(context) ? 16000 : 8000;
        }
    }

    /**
     * 获取通道数
     */
    protected int getChannel() {
        // Any setting other than CHANNEL_IN_STEREO, including CHANNEL_IN_MONO, counts as one
        // channel.
        return AudioFormat.CHANNEL_IN_STEREO == channelConfig ? 2 : 1;
    }

    /**
     * 获取通道设置
     */
    protected int getChannelConfig() {
        return channelConfig;
    }

    /**
     * 设置音频通道目前支持mono/stereo
     */
    protected void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    /**
     * 获取音频PCM格式设置
     */
    protected int getAudioFormat() {
        return audioFormat;
    }

    /**
     * 设置音频PCM格式设置目前支持16bit/ 8bit
     */
    protected void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    /**
     * 是否允许录音前的提示
     *
     * @param resId resource id
     */
    protected void enableBeginSoundEffect(int resId) {
        isAllowBeginSound = true;
        beginResId = resId;
    }

    /**
     * 禁用录音前提示
     */
    protected void disableBeginSoundEffect() {
        // Only the flag is cleared; the stored resource id stays until the next enable call
        // replaces it.
        isAllowBeginSound = false;
    }

    /**
     * 允许录音后的提示
     */
    protected void enableEndSoundEffect(int resId) {
        isAllowEndSound = true;
        endResId = resId;
    }

    /**
     * 禁用录音后的提示
     */
    protected void disableEndSoundEffect() {
        isAllowEndSound = false;
    }

    /**
     * 是否允许录音前的提示
     */
    protected boolean isAllowBeginSound() {
        return isAllowBeginSound;
    }

    protected int getBeginResId() {
        return beginResId;
    }

    /**
     * 是否允许录音后的提示
     */
    protected boolean isAllowEndSound() {
        return isAllowEndSound;
    }

    protected int getEndResId() {
        return endResId;
    }

    /**
     * Injects a recorder for tests; the object is stored and returned as is.
     */
    protected void setMockRecord(AudioRecord record) {
        this.audioRecord = record;
    }

    protected AudioRecord getMockRecord() {
        return audioRecord;
    }

    /**
     * 是否使用默认录音机录音还是自定义的录音机录音
     */
    protected boolean isUseDefaultSource() {
        return useDefaultSource;
    }

    /**
     * 设置录音机
     *
     * @param flag 是否使用系统的录音机，若false则使用自定义的录音机
     */
    protected void setUseDefaultSource(boolean flag) {
        useDefaultSource = flag;
    }

    protected int getPtc() {
        return ptc;
    }

    protected void setPtc(int ptc) {
        // Example: 0 and 6 throw IllegalArgumentException, while 1 to 5 are stored.
        if (ptc > PTC_NUM_5 || ptc < PTC_NUM_1) {
            throw new IllegalArgumentException("Invalid ptc!");
        }
        this.ptc = ptc;
    }

    protected String getLan() {
        return lan;
    }

    protected void setLan(String lan) {
        this.lan = lan;
    }

    protected int getRateDiv() {
        // Derived from the current rate: 8 for 8000 and 16 for every other value, including 16000.
        return SAMPLE_RATE_8K == sampleRateInHz ? 8 : 16;
    }

    protected String getRef() {
        return ref;
    }

    protected void setRef(String ref) {
        try {
            // URL-encodes as UTF-8, so spaces become '+' and non-ASCII characters become
            // percent-escaped bytes; a null ref would throw NullPointerException, which the
            // client's null-ref check prevents.
            this.ref = URLEncoder.encode(ref, "utf-8");
        } catch (UnsupportedEncodingException e) {
            this.ref = null;
        }
    }
}
