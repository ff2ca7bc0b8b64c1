/*
 * Runs on the upload's Timer thread and only hands the retry to the session's io pool, so the
 * network call never runs on the timer thread. A missing or shut-down pool drops the retry.
 */
package com.netease.speechrecognition;

import java.util.TimerTask;

class RetryTimerTask extends TimerTask
{
    final HttpRequestTask upload;

    final int attempt;

    RetryTimerTask(HttpRequestTask upload, int attempt)
    {
        this.upload = upload;
        this.attempt = attempt;
    }

    @Override
    public void run()
    {
        // Takes the same session lock as startUpload, so the pool check and execute run as one
        // step.
        synchronized (upload.session)
        {
            if (upload.session.ioPool != null && !upload.session.ioPool.isShutdown())
            {
                upload.session.ioPool.execute(new RetryRunnable(this));
            }
        }
    }
}
