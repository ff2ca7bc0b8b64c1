/*
 * Callbacks a client uses to report status codes with messages, a stop, and errors.
 */
package com.netease.speechrecognition;

public abstract interface OnSpeechClientStatusChangeListener
{
    public abstract void onClientStatusChange(int status, String message);

    public abstract void onClientStop();

    public abstract void onError(int errorType, int errorCode);
}
