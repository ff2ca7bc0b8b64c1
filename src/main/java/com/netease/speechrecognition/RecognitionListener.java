/*
 * Callbacks a recognition session uses to report speech start, results and errors.
 */
package com.netease.speechrecognition;

public interface RecognitionListener
{
    void onRecordHead();

    void onAssessResult(String msg, boolean interMedState);

    void onAssessError(int error, int subCode);
}
