/*
 * Engine-to-client callbacks: SpeechRecognitionEngine calls them on recorder and session events,
 * and EngineCallback turns them into client status codes.
 */
package com.netease.speechrecognition;

public interface RecognizerCallback2
{
    /**
     * 录音机开始录音回调函数
     */
    void onStart();

    /**
     * 检测到有效语音录入开始
     */
    void onRecordHead();

    /**
     * 识别结果回调函数
     * @param result recognized result
     * @param isFinal if last result response
     */
    void onResult(String result, boolean isFinal);

    /**
     * 错误回调函数
     * @param errorType error of result;  <br/>
     * @param errorCode error of result; <br/>
     */
    void onError(int errorType, int errorCode);
}
