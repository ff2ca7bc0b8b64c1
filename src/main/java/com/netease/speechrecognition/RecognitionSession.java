/*
 * Holds the per-recognition state that turns recorded audio into request parameters. The
 * constructor reads the config and stored API keys, then builds a bounded worker pool, a cached
 * I/O pool, a dispatcher, an encoder and a voice detector whose callbacks point back at this
 * session. Audio arriving through onAudioData goes to the dispatcher, while buildRequest and
 * buildPacket drain the encoder's output into RecognizerParams objects and number each audio
 * packet. onEnd tears everything down, after which the pool, encoder and detector fields are null.
 */
package com.netease.speechrecognition;

import android.content.Context;

import com.netease.recognizeclient.audioprocessing.AudioEncoder;
import com.netease.recognizeclient.audioprocessing.NetEaseVad;
import com.netease.recognizeclient.audioprocessing.NeteaseEncoder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.params.HttpConnectionParams;

class RecognitionSession extends RecognizerCallback {
    private static final String TAG = RecognitionSession.class.getSimpleName();
    protected RecognitionListener listener;
    protected AudioEncoder encoder;
    protected NetEaseVad vad;
    AtomicInteger activeCount;
    /**
     * Capacity 64; once it is full and all threads are busy, the pool's default policy rejects new
     * tasks with RejectedExecutionException.
     */
    LinkedBlockingQueue taskQueue;
    ExecutorService workerPool;
    ExecutorService ioPool;
    StateDispatcher dispatcher;
    String resultText = null;
    int sampleRate;
    private String sessionId;
    /**
     * Next packet index, starting at 1; taken only for audio packets that are actually built.
     */
    private AtomicInteger packetIndex;
    private int ptc;
    private int channel;
    private String ref;
    private String deviceId;
    private String language;
    private NetworkUtils networkUtils;
    private int rateDiv;
    private TokenStore tokenStore;

    protected RecognitionSession(Context context, SpeechRecognitionConfig recognitionConfig, RecognitionListener recognitionListener) {
        this.packetIndex = new AtomicInteger(1);
        this.activeCount = new AtomicInteger(0);
        this.taskQueue = new LinkedBlockingQueue(64);

        this.deviceId = DeviceIdProvider.getDeviceId(context);
        this.ref = recognitionConfig.getRef();
        this.ptc = recognitionConfig.getPtc();
        this.sampleRate = recognitionConfig.getSampleRateInHz();
        this.channel = recognitionConfig.getChannel();
        this.language = recognitionConfig.getLan();
        this.rateDiv = recognitionConfig.getRateDiv();
        this.tokenStore = TokenStore.getInstance(context);
        this.listener = recognitionListener;
        this.networkUtils = new NetworkUtils(context);

        // At most three threads, fewer on devices with fewer cores; core and maximum are equal, so
        // the pool never grows.
        int poolSize = Math.min(3, Runtime.getRuntime().availableProcessors() * 1);
        this.workerPool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, this.taskQueue);
        this.ioPool = Executors.newCachedThreadPool();
        this.dispatcher = new StateDispatcher(this);
        this.encoder = new NeteaseEncoder(this.sampleRate);
        this.vad = new NetEaseVad(this.sampleRate, new VadCallback(this));
    }

    public RecognizerParams buildRequest() {
        RecognizerParams parameters = new RecognizerParams();
        // Takes only what has finished encoding, without waiting for pending frames, because flush
        // is called with false.
        parameters.setAudioData(this.encoder.flush(false));
        parameters.setToken(this.deviceId);
        parameters.setApiKey(this.tokenStore.getApiKey());
        parameters.setAppSecret(this.tokenStore.getApiSecret());
        parameters.setUserId(this.language);
        parameters.setMaxDuration(this.channel);
        parameters.setExtra(this.ref);
        parameters.setVadEnabled(false);
        parameters.setSessionId(this.sessionId);
        parameters.setRetryCount(this.ptc);
        parameters.setSampleRate(this.sampleRate);
        return parameters;
    }

    public RecognizerParams buildPacket(boolean includeAudio, boolean isLast) {
        return buildPacketOptional(includeAudio, isLast, false);
    }

    public RecognizerParams buildPacketOptional(boolean includeAudio, boolean isLast, boolean skipEmptyAudio) {
        RecognizerParams parameters = new RecognizerParams();
        if (!isLast) {
            // includeAudio doubles as the flush reset flag: true waits for pending encoding and
            // stops the encoder from accepting more input.
            byte[] audioData = this.encoder != null ? this.encoder.flush(includeAudio) : null;
            // Returning null here happens before an index is taken, so skipped packets leave no
            // gap in the numbering.
            if ((skipEmptyAudio) && ((audioData == null) || (audioData.length == 0))) {
                return null;
            }
            parameters.setBufferSize(this.packetIndex.getAndIncrement());
            parameters.setAudioData(audioData);
        } else {
            // The final packet carries index -1 and no audio and does not consume an index.
            parameters.setBufferSize(-1);
            parameters.setAudioData((byte[]) null);
        }
        parameters.setApiKey(this.tokenStore.getApiKey());
        parameters.setAppSecret(this.tokenStore.getApiSecret());
        parameters.setUserId(this.language);
        parameters.setMaxDuration(this.channel);
        parameters.setExtra(this.ref);
        parameters.setVadEnabled(includeAudio);
        parameters.setSessionId(this.sessionId);
        parameters.setRetryCount(this.ptc);
        parameters.setSampleRate(this.sampleRate);
        return parameters;
    }

    @Override
    public void onAudioData(short[] samples) {
        if (this.dispatcher != null) {
            this.dispatcher.dispatchAudio(this, samples);
        }
    }

    @Override
    public void onBegin() {
        if (this.dispatcher != null) {
            this.dispatcher.handleStop(this);
        }
    }

    @Override
    public void onEnd() {
        // Each resource is shut down once and its field nulled, so a repeated call does nothing.
        if ((this.workerPool != null) && (!this.workerPool.isShutdown())) {
            this.workerPool.shutdownNow();
            this.workerPool = null;
        }
        if ((this.ioPool != null) && (!this.ioPool.isShutdown())) {
            this.ioPool.shutdownNow();
            this.ioPool = null;
        }
        if (this.encoder != null) {
            this.encoder.close();
            this.encoder = null;
        }
        if (this.vad != null) {
            this.vad.close();
            this.vad = null;
        }
    }

    /**
     * Stops both pools the same way onEnd does but leaves the encoder and detector open.
     */
    protected void shutdownPools() {
        if ((this.workerPool != null) && (!this.workerPool.isShutdown())) {
            this.workerPool.shutdownNow();
            this.workerPool = null;
        }
        if ((this.ioPool != null) && (!this.ioPool.isShutdown())) {
            this.ioPool.shutdownNow();
            this.ioPool = null;
        }
    }

    /**
     * Captured from the config at construction, so later changes to the config's rate do not
     * affect it.
     */
    public int getRateDiv() {
        return this.rateDiv;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Timeouts are in milliseconds: 8000 Hz gets 10000 to connect and 20000 for reads, and any
     * other rate gets 5000 and 10000.
     */
    ProxyHttpClient createHttpClient(int sampleRate) {
        ProxyHttpClient client = new ProxyHttpClient(networkUtils);
        int connectionTimeout = sampleRate == 8000 ? 10000 : 5000;
        int soTimeout = connectionTimeout * 2;
        HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTimeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), soTimeout);
        return client;
    }
}
