/*
 * Makes an upload's first attempt on the session's worker pool, with the retry count starting at
 * zero.
 */
package com.netease.speechrecognition;

class StartUploadTask implements Runnable
{
    final HttpRequestTask task;

    StartUploadTask(HttpRequestTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        // 执行上传任务
        task.send(0);
    }
}
