/*
 * Holds the session's current recognizer state, starting at IdleState, and forwards stop, audio,
 * result and error events to it. The forwarding methods lock the dispatcher so that events run one
 * at a time, while setState takes no lock.
 */
package com.netease.speechrecognition;

class StateDispatcher {

    final RecognitionSession recognizer;

    RecognizerState state;

    StateDispatcher(RecognitionSession sessionManager) {
        this.recognizer = sessionManager;
        this.state = RecognizerState.IdleState;
    }

    void setState(RecognizerState recognizerState){
        this.state = recognizerState;
    }

    public synchronized void handleStop(RecognitionSession recognizer) {
        this.state.handleStop(recognizer);
    }

    public synchronized void dispatchAudio(RecognitionSession recognizer, short[] data) {
        this.state.handleAudio(recognizer, data);
    }

    public synchronized void onAssessResult(RecognitionSession recognizer, String result, boolean last) {
        this.state.handleResult(recognizer, result, last);
    }

    public synchronized void onAssessError(RecognitionSession recognizer, int src, int dst) {
        this.state.handleError(recognizer, src, dst);
    }
}
