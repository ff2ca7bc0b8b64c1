/*
 * Runs one retry on the io pool, passing the attempt number that scheduled it so send continues
 * the count.
 */
package com.netease.speechrecognition;

class RetryRunnable implements Runnable
{
    final RetryTimerTask task;

    RetryRunnable(RetryTimerTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.upload.send(task.attempt);
    }
}
