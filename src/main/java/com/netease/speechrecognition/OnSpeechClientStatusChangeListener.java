package com.netease.speechrecognition;

/**
 * Callbacks reporting client status, stop and error codes.
 */
public abstract interface OnSpeechClientStatusChangeListener
{
    public abstract void onClientStatusChange(int paramInt, String paramString);

    public abstract void onClientStop();

    public abstract void onError(int paramInt1, int paramInt2);
}
