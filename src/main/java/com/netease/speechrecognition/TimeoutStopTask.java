/*
 * Timer task that, when it fires, sends a stop through the session's dispatcher and then cancels
 * the timer so that it runs nothing further.
 */
package com.netease.speechrecognition;

import java.util.Timer;
import java.util.TimerTask;

class TimeoutStopTask extends TimerTask {
    final RecognitionSession recognizer;
    final RecognitionSession owner;
    final Timer timer;

    TimeoutStopTask(RecognitionSession sessionManager, RecognitionSession recognitionSession, Timer timer) {
        this.owner = sessionManager;
        this.recognizer = recognitionSession;
        this.timer = timer;
    }

    @Override
    public void run() {
        this.recognizer.dispatcher.handleStop(this.recognizer);
        this.timer.cancel();
    }
}
