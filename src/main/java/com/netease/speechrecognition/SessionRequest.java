/*
 * Asks the recognition service over HTTP for a session's result. Each attempt builds a signed
 * multipart body. handleResponse reads the JSON ret_code and passes partial text, final text or an
 * error to the session's current state. Its return value tells the base task whether to stop.
 */
package com.netease.speechrecognition;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class SessionRequest extends HttpRequestTask {
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    final RecognitionSession engine;
    /**
     * Set once code 2000 arrives; isStopped reports it to the base task.
     */
    AtomicBoolean succeeded = new AtomicBoolean(false);

    SessionRequest(RecognitionSession engine, RecognizerParams params) {
        super(engine, params);
        this.engine = engine;
    }

    @Override
    protected void initRetryLimit() {
        this.maxRetries = 5;
    }

    @Override
    protected boolean isStopped() {
        return this.succeeded.get();
    }

    @Override
    protected HttpEntity buildBody() {
        // The bound is exclusive, so the nonce runs from 0 to 2147483646 and is never negative.
        int nonce = NONCE_RANDOM.nextInt(Integer.MAX_VALUE);
        String nonceStr = String.valueOf(nonce);
        // Whole seconds, e.g. 12345678 ms gives "12345".
        String curtime = String.valueOf(System.currentTimeMillis() / 1000);
        String checksum = ChecksumUtil.generateChecksum(params.getAppSecret(), nonceStr, curtime);
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create()
                .addTextBody("nonce", nonceStr)
                .addTextBody("curtime", curtime)
                .addTextBody("checksum", checksum)
                .addTextBody("idx", "-1")
                .addTextBody("sessionid", params.getSessionId());
        return entityBuilder.build();
    }

    @Override
    protected boolean handleResponse(HttpResponse response) {
        String content = null;
        try {
            // Any failure here, such as a missing ret_code, reaches the catch and is rethrown
            // unchanged.
            content = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject jsonObject = new JSONObject(content);
            int retCode = jsonObject.getInt("ret_code");
            String result = null;
            switch (retCode) {
                case 2000:
                    result = jsonObject.getString("result");
                    // Marked before the state handles the result, so isStopped is already true
                    // when the final text is delivered.
                    this.succeeded.set(true);
                    this.engine.activeCount.getAndSet(-1);
                    //执行相应的状态
                    this.engine.dispatcher.state.handleResult(this.engine, result, true);
                    return true;
                // Partial text goes to the state with last set to false, and returning false keeps
                // the request repeating.
                case 1000:
                case 2003:
                    result = jsonObject.getString("result");
                    this.engine.dispatcher.state.handleResult(this.engine, result, false);
                    return false;
                case 2001:
                case 2002:
                    // Reports an error to the state and ends the attempts without a result.
                    this.engine.dispatcher.state.handleError(this.engine, 28672, 28675);
                    return true;
            }

            // Any other code is no final result: the request is sent again.
            return false;
        } catch (Throwable t) {
            // 异常原样抛出，不做包装
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
