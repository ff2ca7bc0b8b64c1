/*
 * Callers pass an OnWeixinLoginData listener to login and must cope with it never being called.
 */
package com.youdao.hanyu.wxapi;

import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

/**
 * WeChat sign-in: the WeChat SDK is not part of this build, so login tells the user that WeChat
 * sign-in is not available and never calls back with sign-in data.
 */
public class WXLoginManager {

    public interface OnWeixinLoginData {
        void onWeixinLoginData(String openid, String accessToken);
    }

    /**
     * The listener is neither stored nor invoked.
     */
    public void login(OnWeixinLoginData onWeixinLoginData) {
        ToastUtils.showToast("微信登录暂不可用");
    }
}
