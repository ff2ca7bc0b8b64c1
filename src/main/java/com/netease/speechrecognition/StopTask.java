/*
 * Posted by ListenerAdapter to call onClientStop on the handler thread, and skipped when the
 * weakly held listener is gone.
 */
package com.netease.speechrecognition;

import java.lang.ref.WeakReference;

final class StopTask implements Runnable
{
    private final WeakReference listenerRef;

    protected StopTask(OnSpeechClientStatusChangeListener listener)
    {
        this.listenerRef = new WeakReference(listener);
    }

    @Override
    public void run()
    {
        OnSpeechClientStatusChangeListener listener = (OnSpeechClientStatusChangeListener) this.listenerRef.get();
        if (listener != null)
        {
            listener.onClientStop();
        }
    }
}
