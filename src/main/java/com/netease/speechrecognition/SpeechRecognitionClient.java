/*
 * Process-wide entry point that validates a recognition request and drives the recognition engine.
 * getInstance lazily creates one client bound to the application context. startSpeechAssess wraps
 * the caller's listener, then checks context, reference text, config, listener, engine state and
 * network in that order. It starts the engine only when all checks pass and returns WORKING or the
 * first failure code. stopSpeechRecognition stops the engine, and releaseInstance also releases
 * it, clears the handler and drops the singleton so the next getInstance builds a fresh client.
 */
package com.netease.speechrecognition;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

/**
 * <p/>
 * 语音识别的客户端，主要负责和语音识别引擎之间的交互
 */
public class SpeechRecognitionClient {
    /* Start Working, return values */
    // start working: 正在工作中
    public static final int START_WORK_RESULT_WORKING = 4096 * 3;
    // start working failed: 设置了空监听
    public static final int START_WORK_RESULT_NULL_LISTENER = START_WORK_RESULT_WORKING + 3;
    // start working failed: 设置了空参数
    public static final int START_WORK_RESULT_NULL_CONFIG = START_WORK_RESULT_WORKING + 2;
    // start working failed: 语音识别正在工作中
    public static final int START_WORK_RESULT_RECOGNIZING = START_WORK_RESULT_WORKING + 4;
    // start working failed: 网络错误
    public static final int START_WORK_RESULT_NET_DISABLE = START_WORK_RESULT_WORKING + 1;
    // start working failed: 已经释放了
    public static final int START_WORK_RESULT_RELEASED = START_WORK_RESULT_WORKING + 5;
    // start working faild: 设置空的业务参数
    public static final int START_WORK_RESULT_NULL_REF = START_WORK_RESULT_WORKING + 6;

    /* Client Status */
    // The Client Start Recoding
    public static final int CLIENT_STATUS_START_RECORDING = 4096 * 2;
    // Detect speech begin
    public static final int CLIENT_STATUS_SPEECH_START = CLIENT_STATUS_START_RECORDING + 1;
    // The Client Finished
    public static final int CLIENT_STATUS_FINISH = CLIENT_STATUS_START_RECORDING + 3;
    // Update Results
    public static final int CLIENT_STATUS_UPDATE_RESULTS = CLIENT_STATUS_START_RECORDING + 4;

    /* Status */
    private static final int RECOGNITION_ENGINE_WORKING = 4096 + 1;
    /**
     * Only this value lets a new start go ahead; any other srStatus makes checkRecognitionConfig
     * return the recognizing code.
     */
    private static final int RECOGNITION_ENGINE_IDLE = 4096 + 0;

    /* Error Code */
    // Error on Client
    public static final int ERROR_CLIENT = 4096 * 4;
    // 权限错误
    public static final int ERROR_CLIENT_PHONE_PERMISSION_DENIED = ERROR_CLIENT + 1;
    /**
     * Each group's codes are a multiple of 4096 plus a small offset, e.g. ERROR_CLIENT is 16384
     * and this code 16386.
     */
    public static final int ERROR_CLIENT_NO_VOICE_DETECTED = ERROR_CLIENT + 2;
    // Error on Recorder
    public static final int ERROR_RECORDER = 4096 * 5;
    /**
     * Recorder codes start at 20480 (5 x 4096), so this one is 20481.
     */
    public static final int ERROR_RECORDER_UNAVAILABLE = ERROR_RECORDER + 1;
    public static final int ERROR_RECORDER_ILLEGAL_ARGUMENT = ERROR_RECORDER + 2;
    public static final int ERROR_RECORDER_PERMISSION_DENIED = ERROR_RECORDER + 3;
    // Erro on Network on starting
    public static final int ERROR_NETWORK = 4096 * 6;
    // Network Connect Error
    public static final int ERROR_NETWORK_CONNECT_ERROR = ERROR_NETWORK + 1;
    // Error on Server
    public static final int ERROR_SERVER = 4096 * 7;
    // Server Upload Error
    public static final int ERROR_SERVER_UPLOAD_ERROR = ERROR_SERVER + 1;
    // Server Overload Error
    public static final int ERROR_SERVER_OVERLOAD_ERROR = ERROR_SERVER + 2;
    // session error
    public static final int ERROR_SERVER_SESSION_ERROR = ERROR_SERVER + 3;
    // ref invalid
    public static final int ERROR_SERVER_REF_INVALID = ERROR_SERVER + 4;

    /**
     * Singleton, created under the class lock in getInstance and cleared by releaseInstance.
     */
    private static SpeechRecognitionClient mSpeechRecognitionClient;

    /**
     * 语音识别引擎的各种状态
     */
    int srStatus = RECOGNITION_ENGINE_IDLE;

    /**
     * 语音识别配置参数
     */
    private SpeechRecognitionConfig mConfig;

    /**
     * 语音识别输入监听
     */
    OnSpeechClientStatusChangeListener mListener;

    /**
     * Set to null by release, after which any start returns the released code.
     */
    private Context mContext;
    /* 语音识别引擎 */
    private SpeechRecognitionEngine mSpeechRecognitionEngine;

    /**
     * Built in the constructor with no arguments, so it binds to the looper of the thread that
     * first calls getInstance, and that thread must have one.
     */
    Handler mHandler;

    /**
     * AudioManager to Monitor Audio Focus Change.
     */
    AudioManager mAudioManager;

    /**
     * AudioFocus Change Listener for AudioManager.
     */
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;

    private static final String TAG = SpeechRecognitionClient.class.getSimpleName();

    private SpeechRecognitionClient(Context context) {
        mContext = context;
        mHandler = new Handler();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mOnAudioFocusChangeListener = new AudioFocusListener(this);
        mSpeechRecognitionEngine = new SpeechRecognitionEngine();
    }

    /**
     * 获取SpeechRecognitionClient 的实例
     */
    public static synchronized SpeechRecognitionClient getInstance(Context context) {
        if (null == context) {
            /* context是必须传入的 */
            throw new IllegalArgumentException("context SHOULD NOT be null");
        }
        if (null == mSpeechRecognitionClient) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to a shorter-lived context such as an Activity.
            mSpeechRecognitionClient = new SpeechRecognitionClient(context.getApplicationContext());
        }
        return mSpeechRecognitionClient;
    }

    /**
     * 设置语音识别所需的APIS
     *
     * @param apiKey    语音识别所需的服务Key
     * @param apisecret 语音识别所需的服务密令Key
     */
    public void setTokenApis(String apiKey, String apisecret) {
        // Both values go into the shared TokenStore, which sessions read when building request
        // parameters.
        if (null == apiKey) {
            throw new IllegalArgumentException("apiKey SHOULD NOT be null");
        }
        if (null == apisecret) {
            throw new IllegalArgumentException("apiSecret SHOULD NOT be null");
        }
        TokenStore.getInstance(mContext).setApis(apiKey, apisecret);

    }

    /**
     * 开启语音识别，客户端将调用Android系统的麦克风开始录音
     *
     * @param ref      语音识别的文本参考
     * @param config   语音识别的相关配置参数
     * @param listener 语音识别的输入监听
     * @return 失败时返回代码参考例如SpeechRecognitionClient#START_WORK_RESULT_WORKING
     */
    public int startSpeechAssess(String ref, SpeechRecognitionConfig config, OnSpeechClientStatusChangeListener listener) {
        // The caller's listener is wrapped before validation, so all later callbacks go through
        // the adapter.
        listener = new ListenerAdapter(this, listener);
        return checkRecognitionConfig(ref, config, listener);
    }

    /**
     * 检查语音识别参数配置信息并且开启语音识别
     */
    private int checkRecognitionConfig(String ref, SpeechRecognitionConfig config, OnSpeechClientStatusChangeListener listener) {
        // Checks run in a fixed order and the first one that fails decides the code, e.g. a null
        // ref together with a null config yields the null-ref code.
        int runStatus = START_WORK_RESULT_WORKING;

        if (null == mContext) {
            runStatus = START_WORK_RESULT_RELEASED;
        } else if (null == ref) {
            runStatus = START_WORK_RESULT_NULL_REF;
        } else if (null == config) {
            runStatus = START_WORK_RESULT_NULL_CONFIG;
        } else if (null == listener) {
            runStatus = START_WORK_RESULT_NULL_LISTENER;
        } else if (RECOGNITION_ENGINE_IDLE != srStatus) {
            runStatus = START_WORK_RESULT_RECOGNIZING;
        } else if (!NetworkUtils.isNetworkAvailable(mContext)) {
            runStatus = START_WORK_RESULT_NET_DISABLE;
        } else {
            // The caller's config object is changed here: setRef stores the reference URL-encoded.
            mConfig = config;
            mConfig.setRef(ref);
            mListener = listener;

            // Recreates the engine if it is missing; a released client never gets here because its
            // context is null.
            if (null == mSpeechRecognitionEngine) {
                mSpeechRecognitionEngine = new SpeechRecognitionEngine();
            }
            mSpeechRecognitionEngine.setListener(new EngineCallback(this));
            // WORKING is returned right after this call, so the return value says nothing about
            // how the engine's start turns out.
            mSpeechRecognitionEngine.start(mContext, mConfig);
        }
        return runStatus;
    }

    /**
     * 停止语音识别录音
     */
    public void stopSpeechRecognition() {
        if (null != mSpeechRecognitionEngine) {
            mSpeechRecognitionEngine.stop();
        }
    }

    /**
     * 释放语音识别引擎
     */
    private void release() {
        // Context is cleared first so any start attempted after release returns the released code.
        mContext = null;
        if (null != mSpeechRecognitionEngine) {
            mSpeechRecognitionEngine.stop();
            mSpeechRecognitionEngine.release();
            mSpeechRecognitionEngine = null;
        }
    }


    /**
     * 释放实例
     */
    public void releaseInstance() {
        // Pending handler messages are removed so none run after the release.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Acts on the static instance, so the next getInstance creates a new client with a new
        // engine.
        if (null != mSpeechRecognitionClient) {
            mSpeechRecognitionClient.stopSpeechRecognition();
            mSpeechRecognitionClient.release();
            mSpeechRecognitionClient = null;
        }
    }
}
