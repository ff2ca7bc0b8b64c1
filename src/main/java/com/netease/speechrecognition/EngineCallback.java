/*
 * Turns engine callbacks into client status reports. It sets client.srStatus to 4097 when
 * recording starts and back to 4096 when a final result or an error ends the run; both end paths
 * call onClientStop after their last report.
 */
package com.netease.speechrecognition;

class EngineCallback implements RecognizerCallback2
{
    final SpeechRecognitionClient client;

    EngineCallback(SpeechRecognitionClient client)
    {
        this.client = client;
    }

    @Override
    public void onStart()
    {
        client.srStatus = 4097;
        client.mListener.onClientStatusChange(8192, "Start recording");
    }

    @Override
    public void onRecordHead()
    {
        client.mListener.onClientStatusChange(8193, "Detect record head");
    }

    @Override
    public void onResult(String result, boolean isFinal)
    {
        // Only a final result resets srStatus and stops the client, while partial results are
        // reported as 8196 and leave srStatus unchanged.
        if (isFinal)
        {
            client.mListener.onClientStatusChange(8195, result);
            client.srStatus = 4096;
            client.mListener.onClientStop();
        }
        else
        {
            client.mListener.onClientStatusChange(8196, result);
        }
    }

    @Override
    public void onError(int errorType, int errorCode)
    {
        // Recognition is stopped before anything is reported, so the listener gets onError and
        // then onClientStop.
        client.stopSpeechRecognition();
        client.mListener.onError(errorType, errorCode);
        client.srStatus = 4096;
        client.mListener.onClientStop();
    }

}
