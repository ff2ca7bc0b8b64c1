/*
 * Lazily created process-wide holder for an app key and secret. getInstance ignores its context
 * argument, and both getters return null until setApis is called.
 */
package com.netease.speechrecognition;

import android.content.Context;

/**
 * ACCESS KEY 存储类
 */
class TokenStore
{
    private String appKey;

    private String appSecret;

    private static TokenStore instance;

    private TokenStore()
    {
    }

    public static TokenStore getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new TokenStore();
        }
        return instance;
    }

    public String getApiKey()
    {
        return appKey;
    }

    public String getApiSecret()
    {
        return appSecret;
    }

    public void setApis(String appKey, String appSecret)
    {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
