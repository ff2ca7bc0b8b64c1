/*
 * Uploads one numbered audio packet of a recognition session as a signed multipart POST and
 * retries it on a timer until it succeeds, gives up, or the session moves past it. startUpload
 * queues a StartUploadTask on the session's worker pool. Each send arms the next RetryTimerTask
 * before making its own request, so a slow or failed request is retried without waiting for it. On
 * success the session's shared activeCount is raised to this packet's idx, which also makes
 * isStopped true for this task. After maxRetries failed sends the error is reported once, unless
 * the task already counts as stopped.
 */
package com.netease.speechrecognition;

import android.net.Uri;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class HttpRequestTask
{
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    final RecognitionSession session;

    protected Timer timer;

    /**
     * Counts sends that ended without success; send gives up when it reaches maxRetries.
     */
    protected AtomicInteger attemptCount;

    protected int maxRetries;

    protected RecognizerParams params;

    HttpRequestTask(RecognitionSession session, RecognizerParams params)
    {
        this.session = session;
        timer = new Timer();
        this.params = params;
        attemptCount = new AtomicInteger(0);

        timer = new Timer();
        initRetryLimit();
    }

    /**
     * 设置最大重试次数
     */
    protected void initRetryLimit()
    {
        // The retry limit is read from getAudioType(); with a value of 0 no retry is ever
        // scheduled.
        maxRetries = params.getAudioType();
    }

    /**
     * 是否需要重试
     * 
     * @return true代表需要重试
     */
    protected boolean shouldRetry(int attempt)
    {
        // With maxRetries 3, attempts 1, 2 and 3 arm a retry and attempt 4 does not.
        return attempt <= maxRetries && !isStopped();
    }

    /**
     * 判断是否已经结束不需要在重试或者已成功完成运行了
     */
    protected boolean isStopped()
    {
        // Stopped if activeCount is -1, or if activeCount is already at or beyond the idx this
        // task sends, so a late answer for an older packet is ignored.
        return -1 == session.activeCount.get() || params.getBufferSize() <= session.activeCount.get();
    }

    /**
     * 开始上传
     */
    public void startUpload()
    {
        // Locks the session so the pool cannot be swapped or shut down between the check and
        // execute; if no pool is usable, the upload is dropped without any error callback.
        synchronized (session)
        {
            // 连接过程有可能关闭了
            if (session.workerPool == null || session.workerPool.isShutdown())
            {
                return;
            }
            session.workerPool.execute(new StartUploadTask(this));
        }
    }

    /**
     * 安排重试定时任务
     */
    protected void scheduleRetry(int attempt)
    {
        if (shouldRetry(attempt))
        {
            // 第一次重试间隔1500ms，之后随次数递增
            long delay = 1 == attempt ? 1500 : 1000 + attempt * 500;
            timer.schedule(new RetryTimerTask(this, attempt), delay);
        }
    }

    /**
     * 创建HttpPost请求
     */
    protected HttpPost createPost(String host)
    {
        // 构造Uri串
        Uri.Builder ub = new Uri.Builder();
        ub.scheme("http").encodedAuthority(host).path("/stream_assess_api");
        // 填充url中的参数，比如appkey等
        ub.appendQueryParameter("appkey", params.getApiKey());
        ub.appendQueryParameter("channel", String.valueOf(params.getMaxDuration()));
        ub.appendQueryParameter("lan", params.getUserId());
        // 创建HttpPost对象
        return new HttpPost(ub.toString());
    }

    /**
     * 构造上传数据的body,得到一个Entity对象
     */
    protected HttpEntity buildBody()
    {
        // 产生nonce
        String nonce = String.valueOf(100 + NONCE_RANDOM.nextInt(Integer.MAX_VALUE - 100));
        // 产生curTime
        String curTime = String.valueOf(System.currentTimeMillis() / 1000L);
        // 根据nonce和curTime产生checksum
        String checkSum = ChecksumUtil.generateChecksum(params.getAppSecret(), nonce, curTime);
        // The nonce is a random number in 100 .. Integer.MAX_VALUE - 1, and curtime is in whole
        // seconds; both are sent next to the checksum built from them.
        MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
        multipartBuilder.addTextBody("nonce", nonce);
        multipartBuilder.addTextBody("curtime", curTime);
        multipartBuilder.addTextBody("checksum", checkSum);
        // 当前包的序号
        multipartBuilder.addTextBody("idx", String.valueOf(params.getBufferSize()));
        multipartBuilder.addTextBody("sessionid", params.getSessionId());
        multipartBuilder.addTextBody("ref", params.getExtra());
        byte[] voice = params.getAudioData();
        // 若参数中的语音数据不为空
        if (voice != null)
        {
            multipartBuilder.addBinaryBody("upload_audio", voice);
        }
        HttpEntity entity = multipartBuilder.build();
        return entity;
    }

    /**
     * 给将上传的数据添加cookie
     */
    protected void addCookie(HttpPost post)
    {
        // resultText holds the cookie that SessionConfig saved from the first session request.
        post.addHeader("Cookie", session.resultText);
    }

    /**
     * 上传网络流,ptc为重试次数
     */
    public void send(int ptc)
    {
        // 重试次数 +1
        int attempt = ptc + 1;
        // attempt is ptc + 1, so a first call with ptc 0 is attempt 1, and scheduleRetry arms the
        // next attempt before this request runs.
        HttpClient client = null;

        try
        {
            // 安排下一次重试
            scheduleRetry(attempt);
            // 创建client对象
            client = session.createHttpClient(session.sampleRate);
            // 创建HttpPost对象
            HttpPost post = createPost("api.assess.example");
            // 添加cookie到请求的header中
            addCookie(post);
            // 创建entity，包含上传的数据
            HttpEntity entity = buildBody();
            post.setEntity(entity);
            // 通过http clinet执行请求
            HttpResponse response = client.execute(post);
            int returnCode = response.getStatusLine().getStatusCode();

            // Another attempt or a later packet may have finished while this request was pending;
            // then this response is dropped and retries end.
            if (isStopped())
            {
                timer.cancel();
                return;
            }

            if (HttpStatus.SC_OK == returnCode)
            {
                // Success needs HTTP 200 and a handled ret_code; activeCount is only ever raised
                // here, never lowered.
                if (handleResponse(response))
                {
                    // 执行成功则取消定时器以及修改状态
                    if (params.getBufferSize() > session.activeCount.get())
                    {
                        // 只在序号增加的时候设置
                        session.activeCount.set(params.getBufferSize());
                    }
                    timer.cancel();
                    return;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Also runs on the early returns; the cast requires createHttpClient to return a
            // ProxyHttpClient.
            if (client != null)
            {
                ((ProxyHttpClient) client).close();
            }
        }

        // 失败后的处理：若已到达最大重试次数，则认为失败并进行处理
        if (attemptCount.incrementAndGet() >= maxRetries)
        {
            // Reached by a non-200 status, an unhandled ret_code or any exception; with maxRetries
            // 3 the third failed send gives up.
            timer.cancel();
            if (!isStopped())
            {
                session.dispatcher.onAssessError(session, 24576, 24577);
            }
        }
    }

    /**
     * 处理服务器响应结果，返回true代表运行成功
     */
    protected boolean handleResponse(HttpResponse response) throws Exception
    {
        // 获取服务器返回的结果，返回的是JSON格式的字符串
        String result = EntityUtils.toString(response.getEntity(), "UTF-8");
        // A body that is not JSON, or lacks ret_code, throws here; send catches it and counts a
        // failure.
        JSONObject jsobj = new JSONObject(result);
        int retCode = jsobj.getInt("ret_code");
        switch (retCode)
        {
        case 1000:
            session.dispatcher.onAssessResult(session, jsobj.getString("result"), false);
            break;
        // 1001 is reported as an error yet returns true, so send treats it as final and stops
        // retrying.
        case 1001:
            session.dispatcher.onAssessError(session, 28672, 28673);
            break;
        default:
            // Any other code is no success: the packet is sent again
            return false;
        }
        return true;
    }
}
