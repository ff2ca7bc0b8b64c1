/*
 * Sends the closing chunk of a session. It keeps HttpRequestTask's retry, stop and response
 * handling, but its body carries islast=1 in place of the ref field and still uses the chunk's own
 * index. Its session and NONCE_RANDOM fields hide the parent's fields of the same names; code in
 * the parent keeps using its own copies.
 */
package com.netease.speechrecognition;

import java.security.SecureRandom;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

class LastChunkRequest extends HttpRequestTask
{
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    final RecognitionSession session;

    LastChunkRequest(RecognitionSession session, RecognizerParams uploadParams)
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
        multipartBuilder.addTextBody("idx", String.valueOf(params.getBufferSize()));
        multipartBuilder.addTextBody("sessionid", params.getSessionId());
        // islast is the only new field. The body is otherwise signed the same way, with a fresh
        // nonce, curtime and checksum on every send.
        multipartBuilder.addTextBody("islast", "1");
        byte[] voice = params.getAudioData();
        if (voice != null)
        {
            multipartBuilder.addBinaryBody("upload_audio", voice);
        }
        // 构造Entity对象
        HttpEntity entity = multipartBuilder.build();
        return entity;
    }
}
