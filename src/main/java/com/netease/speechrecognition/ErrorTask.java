/*
 * Delivers an error type and sub-code pair to a listener when ListenerAdapter posts it to the
 * client's handler. The listener is held weakly, so a listener collected before the task runs
 * receives nothing.
 */
package com.netease.speechrecognition;

import java.lang.ref.WeakReference;

final class ErrorTask implements Runnable
{
    private final WeakReference listenerRef;

    private int errorCode;

    private int subCode;

    protected ErrorTask(OnSpeechClientStatusChangeListener listener, int errorCode, int subCode)
    {
        this.listenerRef = new WeakReference(listener);
        this.errorCode = errorCode;
        this.subCode = subCode;
    }

    @Override
    public void run()
    {
        OnSpeechClientStatusChangeListener listener = (OnSpeechClientStatusChangeListener) this.listenerRef.get();
        if (listener != null)
        {
            listener.onError(errorCode, subCode);
        }
    }
}
