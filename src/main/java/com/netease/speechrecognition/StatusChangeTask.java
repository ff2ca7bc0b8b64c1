/*
 * Delivers one status code and message to the listener when the client's handler runs it. Because
 * the reference is weak, a listener collected before then receives nothing.
 */
package com.netease.speechrecognition;

import java.lang.ref.WeakReference;

final class StatusChangeTask implements Runnable
{
    private final WeakReference listenerRef;

    private int status;

    private String message;

    protected StatusChangeTask(OnSpeechClientStatusChangeListener listener, int status, String message)
    {
        this.listenerRef = new WeakReference(listener);
        this.status = status;
        this.message = message;
    }

    @Override
    public void run()
    {
        OnSpeechClientStatusChangeListener listener = (OnSpeechClientStatusChangeListener) this.listenerRef.get();
        if (listener != null)
        {
            listener.onClientStatusChange(status, message);
        }
    }
}
