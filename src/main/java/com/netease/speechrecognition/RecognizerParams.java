/*
 * Mutable holder of settings for one recognition session, filled through setters and read by
 * request tasks; SessionRequest, for instance, signs its body with the app secret and names the
 * session by sessionId. Fields start at Java defaults: null, 0 and false.
 */
package com.netease.speechrecognition;

class RecognizerParams {
    /**
     * api key
     */
    private String apiKey;

    /**
     * app ＳＥＣＲＥＴ
     */
    private String appSecret;

    /**
     * user id
     */
    private String userId;

    private int maxDuration;

    private String token;

    private byte[] audioData;

    private int bufferSize;

    private boolean vadEnabled;

    private String sessionId;

    /**
     * getAudioType derives its type code from this value.
     */
    private int sampleRate;

    private int retryCount;

    private String extra;

    public RecognizerParams() {

    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public byte[] getAudioData() {
        return audioData;
    }

    /**
     * Keeps the caller's array as is, so later changes to that array are seen through
     * getAudioData.
     */
    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setVadEnabled(boolean vadEnabled) {
        this.vadEnabled = vadEnabled;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * 采样率为8000时返回1，否则返回2
     */
    public int getAudioType() {
        // Only exactly 8000 gives 1; 16000, or an unset rate of 0, gives 2.
        if (8000 == this.sampleRate) {
            return 1;
        }
        else {
            return 2;
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
