/*
 * Sends the opening request of a recognition session: a signed multipart POST with idx 0 that
 * carries device, rate and retry fields, using the same timer-driven retries as the packet upload.
 * Because attempts overlap, the succeeded flag replaces activeCount as the stop test and lets only
 * one response be handled. A handled ret_code 1000 stores the session id and the first Set-Cookie
 * value in the shared session. Later packet uploads send that value as their Cookie header.
 */
package com.netease.speechrecognition;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class SessionConfig extends HttpRequestTask
{
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Holds the same session object as the inherited field.
     */
    final RecognitionSession session;

    /**
     * Set by the first attempt that handles a 200 response; reset if that handling fails.
     */
    AtomicBoolean succeeded = new AtomicBoolean(false);

    SessionConfig(RecognitionSession session, RecognizerParams uploadParams)
    {
        super(session, uploadParams);
        this.session = session;
    }

    @Override
    protected HttpEntity buildBody()
    {
        // 产生nonce
        String nonce = String.valueOf(100 + NONCE_RANDOM.nextInt(Integer.MAX_VALUE - 100));
        // 产生curTime
        String curTime = String.valueOf(System.currentTimeMillis() / 1000L);
        // 根据nonce和curTime产生checksum
        String checkSum = ChecksumUtil.generateChecksum(params.getAppSecret(), nonce, curTime);
        MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
        multipartBuilder.addTextBody("nonce", nonce);
        multipartBuilder.addTextBody("curtime", curTime);
        multipartBuilder.addTextBody("checksum", checkSum);
        // The opening request always uses idx 0, and it sends no sessionid field.
        multipartBuilder.addTextBody("idx", "0");
        multipartBuilder.addTextBody("cuid", params.getToken());
        multipartBuilder.addTextBody("ptc", String.valueOf(params.getRetryCount()));
        multipartBuilder.addTextBody("rate", String.valueOf(params.getSampleRate()));
        multipartBuilder.addTextBody("ref", params.getExtra());
        byte[] voice = params.getAudioData();
        if (voice != null)
        {
            multipartBuilder.addBinaryBody("upload_audio", voice);
        }
        // 构造Entity对象
        HttpEntity entity = multipartBuilder.build();
        return entity;
    }

    @Override
    protected boolean isStopped()
    {
        // Only a handled response stops this task; activeCount plays no part here.
        return succeeded.get();
    }

    @Override
    public void send(int ptc)
    {
        // 重试次数 +1
        int attempt = ptc + 1;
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

            if (isStopped())
            {
                timer.cancel();
                return;
            }

            // a retry still in flight may be answered too: only the first answer is handled
            if (HttpStatus.SC_OK == returnCode && succeeded.compareAndSet(false, true))
            {
                boolean handled = false;
                try
                {
                    handled = handleResponse(response);
                }
                finally
                {
                    // A thrown exception or an unknown ret_code resets the flag, so a later retry
                    // can still succeed.
                    if (!handled)
                    {
                        succeeded.set(false);
                    }
                }
                if (handled)
                {
                    // 执行成功则取消定时器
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
            if (client != null)
            {
                ((ProxyHttpClient) client).close();
            }
        }

        // 失败后的处理：若已到达最大重试次数，则认为失败并进行处理
        if (attemptCount.incrementAndGet() >= maxRetries)
        {
            // With the flag reset, the error is reported only when no attempt has handled a
            // response.
            timer.cancel();
            if (!isStopped())
            {
                session.dispatcher.onAssessError(session, 24576, 24577);
            }
        }
    }

    @Override
    protected boolean handleResponse(HttpResponse response) throws Exception
    {
        // 获取服务器返回的结果，返回的是JSON格式的字符串
        String result = EntityUtils.toString(response.getEntity(), "UTF-8");
        JSONObject jsobj = new JSONObject(result);
        int retCode = jsobj.getInt("ret_code");
        switch (retCode)
        {
        case 1000:
            // getString throws if sessionid is missing; send then counts a failure.
            session.setSessionId(jsobj.getString("sessionid"));
            Header responseHeader = response.getFirstHeader("Set-Cookie");
            if (responseHeader != null && responseHeader.getValue() != null)
            {
                // The same lock as startUpload; only the first cookie is kept, so a second handled
                // response cannot overwrite it.
                synchronized (session)
                {
                    if (session.resultText == null)
                    {
                        // 记录cookie
                        session.resultText = responseHeader.getValue();
                    }
                }
            }
            else
            {
                // A missing cookie is reported as an error, yet the result is still delivered and
                // the request counts as done.
                session.dispatcher.onAssessError(session, 28672, 28673);
            }
            session.dispatcher.onAssessResult(session, jsobj.getString("result"), false);
            break;
        case 1001:
            session.dispatcher.onAssessError(session, 28672, 28673);
            break;
        // 5001 and 5002 are reported with their own second codes; like 1001 they end retries.
        case 5001:
            session.dispatcher.onAssessError(session, 28672, 28674);
            break;
        case 5002:
            session.dispatcher.onAssessError(session, 28672, 28676);
            break;
        default:
            // Any other code is no success: the request is sent again
            return false;
        }
        // Each ret_code listed above returns true, so only an unknown code leads to a resend.
        return true;
    }
}
