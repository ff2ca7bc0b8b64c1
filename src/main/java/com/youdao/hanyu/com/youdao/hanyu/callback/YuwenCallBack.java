package com.youdao.hanyu.com.youdao.hanyu.callback;

import com.youdao.hanyu.util.CallBack;

/** v3's name for {@link CallBack}. */
public abstract class YuwenCallBack extends CallBack {
}
